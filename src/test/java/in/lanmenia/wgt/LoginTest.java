package in.lanmenia.wgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import in.lanmenia.wgt.account.AuthenticatorLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        ErpStandIn.reset();
    }

    @Test
    public void loginThroughTheStandInFillsHome() throws Exception {
        AuthenticatorLogin login = Robolectric.buildActivity(AuthenticatorLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText("S1001");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("asha@123");
        login.findViewById(R.id.btnLoginLogin).performClick();
        ShadowActivity shadow = shadowOf(login);
        ErpStandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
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
