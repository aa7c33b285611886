/*
 * Robolectric tests that drive the account screens through their views against the TestServer
 * rule's server: logging in, guest entry, the forgot-password OTP dialog, password reset,
 * registration, password change, and what happens when the network or the server fails. Each test
 * builds screens with Robolectric, types into their EditTexts, clicks their buttons, then waits
 * through TestServer.waitFor or the shows helper for the snack bar, toast, dialog or started
 * activity the screen produces, because replies arrive off the main thread. Server-side results
 * are checked by calling the same Retrofit interface the app uses, through api(), and by reading
 * the OTP messages the server records in its outbox. The session kept by SessionManager is shared
 * between the screens and the assertions.
 */
package in.fennevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, guest entry, forgot password with OTP, reset, register, password change, no connection. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The rule gives each test its own server, whose api records users, device tokens and the OTP
     * messages sent, which the tests read back.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * The one account registerUser creates; PASS is six characters long, meeting the minimum
     * length the screens' messages state.
     */
    private static final String EMAIL = "meera@example.com", MOBILE = "9123456780", PASS = "first1";
    /**
     * assertHome masks the intent's flags with this value, so extra flags are allowed but both of
     * these must be present.
     */
    private static final int CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void loginFromLauncherChecksFieldsKeepsEmailOnWrongPasswordThenOpensHome() throws Exception {
        String uid = registerUser();
        // Built without a session, the home page starts the login screen, and the login screen is
        // then built from that very intent.
        Activity launcher = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        logIn(login, "", "");
        snack(login, "Please enter Email");
        logIn(login, EMAIL, "");
        snack(login, "Please enter password");
        // A wrong password must keep the typed email but empty the password field, as the next two
        // asserts check.
        logIn(login, EMAIL, "wrong1");
        snack(login, "Invalid credentials");
        assertEquals(EMAIL, text(login, R.id.etUserName));
        assertEquals("", text(login, R.id.etPassword));
        logIn(login, EMAIL, PASS);
        assertHome(TestServer.nextStarted(login));
        SessionManager session = new SessionManager(login);
        assertEquals(uid, session.getId());
        assertEquals("registered", session.getUserType());
        // The device token may reach the server after the screen has already moved on, so the test
        // polls for it instead of checking once.
        TestServer.waitFor(() -> TestServer.TOKEN.equals(server.api.deviceId(uid)));
    }

    @Test
    public void guestEntryStoresAnUnregisteredUserAndOpensHome() throws Exception {
        // is_from splash is the ordinary entry, where the guest link is shown.
        Activity login = build(LoginActivity.class, "splash");
        click(login, R.id.tvTempRegister);
        assertHome(TestServer.nextStarted(login));
        SessionManager session = new SessionManager(login);
        assertEquals("un-registered", session.getUserType());
        assertEquals("User", session.getUserName());
        // The guest id stored in the session is the same id the server tied the device token to.
        assertEquals(TestServer.TOKEN, server.api.deviceId(session.getId()));
    }

    @Test
    public void forgotPasswordSendsAnOtpAndOnlyTheRightOneOpensReset() throws Exception {
        registerUser();
        Activity login = build(LoginActivity.class, "splash");
        Dialog dialog = forgotPassword(login);
        TextView verify = dialog.findViewById(R.id.btnVerify);
        EditText etEmail = dialog.findViewById(R.id.etEmail);
        EditText etOtp = dialog.findViewById(R.id.etOTP);

        // With the field empty the button only complains; it serves as both the Send OTP and the
        // Verify button, its label telling which.
        verify.performClick();
        toast("Please enter Email/ mobile number");
        etEmail.setText("nobody@example.com");
        verify.performClick();
        toast("Email/ mobile does not exist");
        etEmail.setText(MOBILE);
        verify.performClick();
        // Sending is asynchronous; the label turning to Verify marks that the OTP went out and the
        // OTP field is shown.
        TestServer.waitFor(() -> verify.getText().toString().equals("Verify"));
        assertEquals(MOBILE, ((TextView) dialog.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals(View.VISIBLE, etOtp.getVisibility());

        // Change returns to address entry and the Send OTP label, so the next click sends a second
        // OTP.
        dialog.findViewById(R.id.tvChange).performClick();
        assertEquals(View.VISIBLE, etEmail.getVisibility());
        assertEquals("Send OTP", verify.getText().toString());
        verify.performClick();
        TestServer.waitFor(() -> verify.getText().toString().equals("Verify"));
        dialog.findViewById(R.id.tvResend).performClick();
        toast("OTP Resent");
        // Three messages to the mobile number: the first send, the send after Change, and the
        // resend.
        assertEquals(3, server.api.outbox.get(MOBILE).size());

        verify.performClick();
        toast("Please enter OTP");
        // A five-digit code can never match, since otp() reads six characters.
        etOtp.setText("12345");
        verify.performClick();
        toast("Invalid OTP");
        // otp() takes the latest message, so only the code from the resend is accepted here.
        etOtp.setText(otp(MOBILE));
        verify.performClick();
        Intent reset = TestServer.nextStarted(login);
        assertEquals(PasswordResetActivity.class.getName(), name(reset));
        assertEquals(MOBILE, reset.getStringExtra("user_name"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedOtpRequestsOnlySaySoAndCanBeRepeated() throws Exception {
        registerUser();
        Activity login = build(LoginActivity.class, "splash");
        Dialog dialog = forgotPassword(login);
        TextView verify = dialog.findViewById(R.id.btnVerify);
        EditText etOtp = dialog.findViewById(R.id.etOTP);
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(MOBILE);

        // With the server stopped, the Send OTP request fails; the same number stays typed for the
        // retries.
        server.api.stop();
        verify.performClick();
        failsThenServerComesBack(login);
        // The server comes back without the account, so it is registered again before retrying.
        registerUser();
        verify.performClick();
        TestServer.waitFor(() -> verify.getText().toString().equals("Verify"));

        // Second failure case: this time it is the Verify request, carrying a correct OTP, that
        // fails.
        etOtp.setText(otp(MOBILE));
        server.api.stop();
        verify.performClick();
        failsThenServerComesBack(login);
        registerUser();
        // The earlier OTP belonged to the server before it was stopped, so a fresh one is
        // requested and read.
        dialog.findViewById(R.id.tvResend).performClick();
        toast("OTP Resent");
        etOtp.setText(otp(MOBILE));
        verify.performClick();
        assertEquals(PasswordResetActivity.class.getName(), name(TestServer.nextStarted(login)));
        // Reaching the reset screen by OTP does not log anyone in.
        assertNull(new SessionManager(login).getId());
    }

    /** Taps "forgot password" and returns the dialog it opens. */
    private static Dialog forgotPassword(Activity login) {
        click(login, R.id.tvForgotPassword);
        // Runs the posted work so the dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The request in flight fails; the server is back before the screen could go on with anything. */
    private void failsThenServerComesBack(Activity login) throws Exception {
        // The count taken before the failure lets a newly shown toast be told apart from older
        // ones.
        int toasts = ShadowToast.shownToastCount();
        Dialog processing = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks that the request was answered with a failure while the
        // server was still stopped; only then is it brought back.
        TestServer.waitFor(() -> !processing.isShowing());
        server.comeBack();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Server Connection Error", ShadowToast.getTextOfLatestToast());
        // Even with the server back, the screen must not have moved on by itself.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordResetChecksThenOnlyTheNewPasswordLogsIn() throws Exception {
        registerUser();
        // verifiedOtp leaves a matched OTP for EMAIL on the server before the reset screen is
        // opened.
        verifiedOtp();
        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                new Intent().putExtra("user_name", EMAIL)).setup().get();
        // Each row holds the new password, its confirmation and the expected message, in the order
        // the screen checks them.
        String[][] cases = {{"", "", "Please enter password"}, {"abc", "", "Please re-enter password"},
                {"abc", "abc", "Password must be at least 6 character long"},
                {"second2", "second3", "Both password not match"}};
        for (String[] c : cases) {
            changePassword(reset, null, c[0], c[1]);
            snack(reset, c[2]);
        }
        changePassword(reset, null, "second2", "second2");
        assertEquals(LoginActivity.class.getName(), name(TestServer.nextStarted(reset)));
        // The new password must succeed and the old one be refused.
        assertLogins("second2", PASS);
    }

    @Test
    public void fromDonationRegisterAndLoginOnlyFinishAndTheGuestKeepsTheirId() throws Exception {
        // The guest is created straight through the API and put into the session, as if the user
        // had entered as a guest earlier.
        String guest = uid(api().TempRegister("guest-device").execute().body());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(guest, "User", "", "", "", "un-registered");
        Activity login = build(LoginActivity.class, "donation");
        // Opened from donation, the guest entry and its separator are hidden.
        assertEquals(View.GONE, login.findViewById(R.id.llOr).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tvTempRegister).getVisibility());
        click(login, R.id.tvRegister);
        // Tapping Register from donation finishes the login screen as it starts registration.
        assertTrue(login.isFinishing());
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        fill(register, "Meera Nair", EMAIL, MOBILE, PASS, PASS);
        click(register, R.id.btnRegister);
        TestServer.waitFor(register::isFinishing);
        // Registering from donation finishes without opening home; the session turns registered
        // but keeps the guest's id.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("registered", session.getUserType());
        assertEquals(guest, session.getId());

        // A new login screen opened from donation likewise only finishes after a good login.
        login = build(LoginActivity.class, "donation");
        logIn(login, EMAIL, PASS);
        TestServer.waitFor(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerChecksInOrderAndTakenEmailOrMobileClearOnlyTheConfirmation() throws Exception {
        registerUser();
        Activity register = build(RegisterActivity.class, "splash");
        String e = "r@ex.in", m = "9000000009", p = "ravi12";
        // Each row fills name, email, mobile, password and confirmation and names the message
        // expected; the rows follow the order the screen checks its fields, each row making one
        // more field valid than the one before.
        String[][] cases = {{"", "", "", "", "", "Please enter name"},
                {"Ravi", "", "", "", "", "Please enter Email"},
                {"Ravi", "r@ex", "", "", "", "Invalid email address"},
                {"Ravi", e, "", "", "", "Please enter Mobile"},
                {"Ravi", e, "98765", "", "", "Invalid mobile number"},
                {"Ravi", e, m, "", "", "Please enter password"},
                {"Ravi", e, m, "abc", "", "Password must be at least 6 character long"},
                {"Ravi", e, m, p, "", "Please enter password Again"},
                {"Ravi", e, m, p, "ravi13", "Please enter same password"},
                {"Ravi", EMAIL, m, p, p, "Email Id already exists"},
                {"Ravi", e, MOBILE, p, p, "Mobile number already exists"}};
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3], c[4]);
            click(register, R.id.btnRegister);
            snack(register, c[5]);
        }
        // After the last row, the taken-mobile case, only the confirmation has been emptied; the
        // other fields keep what was typed.
        assertEquals(p, text(register, R.id.etPassword));
        assertEquals(MOBILE, text(register, R.id.etMobile));
        assertEquals("", text(register, R.id.etCPassword));
        // The login link only finishes the register screen.
        click(register, R.id.tvLogin);
        assertTrue(register.isFinishing());
    }

    @Test
    public void passwordChangeFromHomeChecksThenTheNewPasswordLogsIn() throws Exception {
        String uid = registerUser();
        // With a registered session, the home page opens instead of starting login, so the next
        // started activity is the one the button opens.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(uid, "Meera Nair", EMAIL, MOBILE, "", "registered");
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        click(home, R.id.btnPassword);
        Activity update = Robolectric.buildActivity(PasswordUpdateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Each row holds the current, new and confirmation passwords and the message expected;
        // reusing the current password as the new one is refused.
        String[][] cases = {{"", "", "", "Please enter current password"},
                {PASS, "", "", "Please enter password"}, {PASS, "abc", "", "Please re-enter password"},
                {PASS, "abc", "abc", "Password must be at least 6 character long"},
                {PASS, "second2", "second3", "Both password not match"},
                {"wrong1", "second2", "second2", "Wrong Old Password"},
                {PASS, PASS, PASS, "You can't use new password same as old"}};
        for (String[] c : cases) {
            changePassword(update, c[0], c[1], c[2]);
            snack(update, c[3]);
        }
        changePassword(update, PASS, "second2", "second2");
        // A successful change finishes the screen once the asynchronous reply arrives, hence the
        // wait.
        TestServer.waitFor(update::isFinishing);
        assertLogins("second2", PASS);
    }

    @Test
    public void withoutConnectionSubmitsOfferReloadWhichRepeatsTheClick() throws Exception {
        String uid = registerUser();
        // The matched OTP lets the reset screen's submit go through once the network is back.
        verifiedOtp();
        Activity login = build(LoginActivity.class, "splash");
        // A second login screen is used for the guest button, so each screen has exactly one
        // button to press.
        Activity guest = build(LoginActivity.class, "splash");
        Activity register = build(RegisterActivity.class, "splash");
        fill(register, "Ravi", "r@ex.in", "9000000009", "ravi12", "ravi12");
        type(login, R.id.etUserName, EMAIL);
        type(login, R.id.etPassword, PASS);
        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                new Intent().putExtra("user_name", EMAIL)).setup().get();
        type(reset, R.id.etPassword, "second2");
        type(reset, R.id.etConfPassword, "second2");
        // screens[i] is submitted with buttons[i].
        Activity[] screens = {login, guest, register, reset};
        int[] buttons = {R.id.btnLogin, R.id.tvTempRegister, R.id.btnRegister, R.id.btnUpdate};
        Dialog[] dialogs = new Dialog[4];

        // The JDK resolves host names through the file named by jdk.net.hosts.file; while it lists
        // only localhost, every other name fails to resolve.
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        byte[] saved = Files.readAllBytes(hosts);
        Files.write(hosts, "127.0.0.1 localhost\n".getBytes(StandardCharsets.US_ASCII));
        try {
            for (int i = 0; i < 4; i++) {
                // The dialog shown before the click lets the wait spot the new no-connection
                // dialog.
                Dialog before = ShadowDialog.getLatestDialog();
                click(screens[i], buttons[i]);
                TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
                dialogs[i] = ShadowDialog.getLatestDialog();
                // The dialog offers reload and the screen stays where it was.
                assertTrue(dialogs[i].isShowing() && dialogs[i].findViewById(R.id.tvReload) != null);
                assertNull(shadowOf(screens[i]).getNextStartedActivity());
            }
        } finally {
            // The hosts file is restored even if an assertion fails, so later requests resolve
            // names again.
            Files.write(hosts, saved);
        }
        for (int i = 0; i < 4; i++) {
            // Reload runs the same action again with the network back: login, guest and register
            // open home, while reset opens login.
            dialogs[i].findViewById(R.id.tvReload).performClick();
            assertFalse(dialogs[i].isShowing());
            assertEquals((i < 3 ? HomePageActivity.class : LoginActivity.class).getName(),
                    name(TestServer.nextStarted(screens[i])));
        }

        // A password change goes out first; only when the server can't be reached is the probe made.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(uid, "Meera Nair", EMAIL, MOBILE, "", "registered");
        Activity update = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
        // Stopping the server makes the change request fail first; name resolution then fails as
        // well, so the screen shows both the error snack bar and the reload dialog.
        server.api.stop();
        Files.write(hosts, "127.0.0.1 localhost\n".getBytes(StandardCharsets.US_ASCII));
        Dialog dialog;
        try {
            changePassword(update, PASS, "third3", "third3");
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvReload) != null);
            dialog = ShadowDialog.getLatestDialog();
        } finally {
            Files.write(hosts, saved);
        }
        snack(update, "Server Connection Error");
        server.comeBack();
        assertEquals(uid, registerUser());   // the stand-in came back afresh: the same user again
        // Reload resubmits the change now that the server is back and knows the user.
        dialog.findViewById(R.id.tvReload).performClick();
        TestServer.waitFor(update::isFinishing);
        // third3 now logs in and the original password is refused.
        assertLogins("third3", PASS);
    }

    @Test
    public void anErrorStatusFromTheServerShowsTheErrorMessage() throws Exception {
        Activity login = build(LoginActivity.class, "splash");
        Activity register = build(RegisterActivity.class, "splash");
        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                new Intent().putExtra("user_name", EMAIL)).setup().get();
        Activity update = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
        // Every later reply carries status 500, and each screen answers with the same generic
        // message.
        server.failWith(500);
        logIn(login, EMAIL, PASS);
        snack(login, "Sorry, something went wrong");
        click(login, R.id.tvTempRegister);
        snack(login, "Sorry, something went wrong");
        fill(register, "Ravi", "r@ex.in", "9000000009", "ravi12", "ravi12");
        click(register, R.id.btnRegister);
        snack(register, "Sorry, something went wrong");
        changePassword(reset, null, "second2", "second2");
        snack(reset, "Sorry, something went wrong");
        changePassword(update, PASS, "second2", "second2");
        snack(update, "Sorry, something went wrong");
        Dialog dialog = forgotPassword(login);
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(EMAIL);
        dialog.findViewById(R.id.btnVerify).performClick();
        toast("Sorry, something went wrong");
        // No screen moves on after an error status.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void screensOpenedWithoutExtrasActAsFromTheLauncher() throws Exception {
        // Without an is_from extra, the login screen shows guest entry and registration opens
        // home.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvTempRegister).getVisibility());
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "Meera Nair", EMAIL, MOBILE, PASS, PASS);
        click(register, R.id.btnRegister);
        assertHome(TestServer.nextStarted(register));
    }

    private static ApiInterface api() {
        // The same Retrofit interface the app builds, used here to set up and check server state
        // directly.
        return ApiClient.getApiClient().create(ApiInterface.class);
    }

    private static String registerUser() throws Exception {
        // Registers the shared account with device token old-device and returns its uid; after
        // comeBack it gives the same uid again.
        return uid(api().Register("Meera Nair", MOBILE, EMAIL, PASS, "old-device", "0").execute().body());
    }

    private static String uid(JsonElement reply) {
        // Replies are JSON arrays: element 0 holds the status and element 1 holds user fields such
        // as uid.
        return reply.getAsJsonArray().get(1).getAsJsonObject().get("uid").getAsString();
    }

    /** A matched OTP for EMAIL; a registered user's device token is "old-device". */
    private void verifiedOtp() throws Exception {
        api().ForgotPassword(EMAIL).execute();
        // Sends an OTP to EMAIL and verifies it, so a reset for EMAIL can go through.
        assertEquals("otp_matched", status(api().VerifyOTP(EMAIL, otp(EMAIL)).execute().body()));
    }

    private String otp(String to) {
        List<String> sent = server.api.outbox.get(to);
        // The latest message for that recipient ends with the code, so its last six characters are
        // returned.
        String last = sent.get(sent.size() - 1);
        return last.substring(last.length() - 6);
    }

    private static String status(JsonElement reply) {
        return reply.getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString();
    }

    private static void assertLogins(String password, String notPassword) throws Exception {
        assertEquals("success", status(api().Login(EMAIL, password, "0").execute().body()));
        // The same EMAIL must log in with the given password and be refused with the other one.
        assertEquals("invalid", status(api().Login(EMAIL, notPassword, "0").execute().body()));
    }

    private static Activity build(Class<? extends Activity> screen, String isFrom) {
        // is_from tells a screen where it was opened from; these tests use splash or donation.
        return Robolectric.buildActivity(screen, new Intent().putExtra("is_from", isFrom)).setup().get();
    }

    private static void fill(Activity register, String... values) {
        int[] ids = {R.id.etName, R.id.etEmail, R.id.etMobile, R.id.etPassword, R.id.etCPassword};
        // Values are typed in the order of ids, so callers must pass at least five.
        for (int i = 0; i < ids.length; i++) type(register, ids[i], values[i]);
    }

    /** Fills and sends the password change (old != null) or reset screen. */
    private static void changePassword(Activity update, String old, String password, String again) {
        // The reset screen has no old-password field, so callers pass null for old there.
        if (old != null) type(update, R.id.etOldPassword, old);
        type(update, R.id.etPassword, password);
        type(update, R.id.etConfPassword, again);
        click(update, R.id.btnUpdate);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void logIn(Activity login, String user, String password) {
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
    }

    private static void assertHome(Intent intent) {
        assertEquals(HomePageActivity.class.getName(), name(intent));
        assertEquals(CLEARED_TASK, intent.getFlags() & CLEARED_TASK);
    }

    private static void toast(String expected) throws Exception {
        shows(expected, ShadowToast::getTextOfLatestToast);
    }

    private static void snack(Activity activity, String expected) throws Exception {
        shows(expected, () -> TestServer.snackbar(activity));
    }

    /** Waits, letting time (and snack bar animations) run, until shown() gives the text. */
    private static void shows(String expected, Callable<String> shown) throws Exception {
        // Holds the last non-null text seen, kept across polls.
        String[] seen = {null};
        try {
            TestServer.waitFor(() -> {
                // Each poll advances the main looper 200 ms, so snack bar animations and toast
                // timers move on.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                String now = shown.call();
                // A null read keeps the earlier text, so a snack bar that has already gone still
                // reports what it said.
                seen[0] = now == null ? seen[0] : now;
                return expected.equals(now);
            });
        } catch (AssertionError e) {
            // If waiting gives up, the comparison uses the last text seen, so a failure names what
            // was shown and a text that matched briefly and then vanished still passes.
            assertEquals(expected, seen[0]);
        }
    }

}
