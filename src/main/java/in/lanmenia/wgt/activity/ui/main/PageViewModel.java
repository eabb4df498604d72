/*
 * Keeps a page index in LiveData and derives from it a text that becomes the current date as day,
 * short month name and year; the mapping runs only while getText has an active observer.
 */
package in.lanmenia.wgt.activity.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function1;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private final LiveData<String> mText = Transformations.map(mIndex, new Function1<Integer, String>() {
        @Override
        public String invoke(Integer input) {
            // The input index is ignored, so every index set yields the same date text.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd MMM yyyy");
            return simpleDateFormat.format(new Date());
        }
    });

    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public LiveData<String> getText() {
        return mText;
    }
}
