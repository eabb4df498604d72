/*
 * Loads TrueType fonts from assets as fonts/<name>.ttf and keeps one Typeface per name in a static
 * map shared by all callers, so later requests reuse it.
 */
package in.lanmenia.wgt.smoothdaterangepicker;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {


    /**
     * Simple helper to save little bit of memory per font.
     */
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    public static Typeface get(final Context context, final String typeface) {
        // The lock spans the check and the insert, so two threads asking for a new name don't both
        // load it.
        synchronized (cache) {
            if (!cache.containsKey(typeface)) {
                final Typeface t =
                        Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", typeface));
                cache.put(typeface, t);
            }
            return cache.get(typeface);
        }
    }
}
