/*
 * Runs the sign-up and sign-in screens against the TestServer. A user registered through
 * RegisterActivity's form then logs in through LoginActivity with the same email and password, and
 * both screens move on to the home page. The login half passes only if the server kept the account
 * created by the first half.
 */
package in.fennevex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void userRegisteredInTheAppLogsInAndReachesHome() throws Exception {
        // Both screens start as if opened from the splash screen, through the is_from extra.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("is_from", "splash")).setup().get();
        type(register, R.id.etName, "Asha Rao");
        type(register, R.id.etEmail, "asha@example.com");
        type(register, R.id.etMobile, "9876543210");
        type(register, R.id.etPassword, "secret1");
        type(register, R.id.etCPassword, "secret1");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(HomePageActivity.class.getName(),
                TestServer.nextStarted(register).getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("is_from", "splash")).setup().get();
        type(login, R.id.etUserName, "asha@example.com");
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(HomePageActivity.class.getName(),
                TestServer.nextStarted(login).getComponent().getClassName());
    }

    /**
     * Sets the field's text directly; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
