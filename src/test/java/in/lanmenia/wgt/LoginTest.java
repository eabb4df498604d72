package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
    }

    @Test
    public void loginThroughTheStandInFillsHome() throws Exception {
        Intent next = ErpStandIn.login("S1001", "asha@123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView dues = main.findViewById(R.id.upcomingPaymentDues);
        ErpStandIn.waitFor(() -> !"0".equals(dues.getText().toString()));
        // I3 (10500.75) and I5 (9000) are the student's unpaid installments in the data file.
        assertEquals("19500.75", dues.getText().toString());
        // L5 and L6 are today's lectures, so the count from today on holds at least them.
        TextView lectures = main.findViewById(R.id.upcomingLectureCnt);
        assertTrue(Integer.parseInt(lectures.getText().toString()) >= 2);
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.tvDrawerName)).getText().toString());
    }
}
