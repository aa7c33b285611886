/*
 * Drives MyFirebaseMessagingService directly under Robolectric, as FCM would. A new token has to
 * end up in the app's preferences and on the server for the logged-in user. Data messages have to
 * become either a notification whose tap opens the login or home screen, or no notification at
 * all. Messages are built from plain data bundles, and each receive first clears the notification
 * manager, so only that message's notification is inspected.
 */
package in.fennevex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Service.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MyFirebaseMessagingService as FCM drives it: a new token, and data messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final TestServer server = new TestServer();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric, so the test can read back the notifications the service posts.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void newTokenIsStoredAndSentForTheSessionUser() throws Exception {
        // A real registration gives a uid the server knows, so the token update can be matched to
        // that user's device id.
        String uid = ApiClient.getApiClient().create(ApiInterface.class)
                .Register("Asha", "9876543210", "asha@example.com", "secret1", "", "").execute()
                .body().getAsJsonArray().get(1).getAsJsonObject().get("uid").getAsString();
        new SessionManager(app).createLoginSession(uid, "Asha", "asha@example.com", "9876543210", "", "registered");

        TestServer.fcmToken("fcm-token-2");

        // The preference is checked at once, while the server's copy is waited for. The local
        // write is expected by the time fcmToken returns, and the server update some time after.
        assertEquals("fcm-token-2", app.getSharedPreferences("firebase_sh", Context.MODE_PRIVATE).getString("firebase_token", ""));
        TestServer.waitFor(() -> "fcm-token-2".equals(server.api.deviceId(uid)));
    }

    @Test
    public void loggedOutUserGetsANotificationOpeningLogin() {
        // The bundle values hold a literal backslash before n and t. The expected title and text
        // show the service turning those pairs into a real newline and tab.
        Notification n = receive(message("Donations\\nthis week", "Thank you,\\tdonors", null));

        assertEquals("Donations\nthis week", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Thank you,\tdonors", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void loggedInUserGetsANotificationOpeningHome() {
        logIn();

        // open_type post opens home with no from extra.
        Intent tap = opens(receive(message("Hi", "A new post", "{\"open_type\":\"post\"}")));
        assertEquals(HomePageActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(tap.getStringExtra("from"));

        tap = opens(receive(message("Hi", "No data to open", null)));
        assertEquals(HomePageActivity.class.getName(), tap.getComponent().getClassName());

        tap = opens(receive(message("Hi", "News", "{\"open_type\":\"notification\"}")));
        assertEquals(HomePageActivity.class.getName(), tap.getComponent().getClassName());
        // Only open_type notification adds the from extra, with the value notification.
        assertEquals("notification", tap.getStringExtra("from"));
    }

    @Test
    public void nothingShowsForTurnedOffPostsEmptyDataOrOpenDataWithoutType() {
        logIn();
        // commit writes synchronously, so the flag is stored before the service reads it. False
        // turns off notifications for posts.
        app.getSharedPreferences("fennevex_session", Context.MODE_PRIVATE).edit().putBoolean("unotipost", false).commit();

        assertNull(receive(message("Hi", "A new post", "{\"open_type\":\"post\"}")));
        // An empty data bundle posts nothing.
        assertNull(receive(new RemoteMessage(new Bundle())));
        // open_data without an open_type posts nothing, even for a logged-in user.
        assertNull(receive(message("Hi", "Open what?", "{\"post_id\":\"1\"}")));
    }

    // ---- helpers ----

    private void logIn() {
        new SessionManager(app).createLoginSession("1", "Asha", "asha@example.com", "9876543210", "", "registered");
    }

    private static RemoteMessage message(String title, String text, String openData) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", text);
        // When not given, open_data is left out of the bundle entirely rather than stored as null.
        if (openData != null) data.putString("open_data", openData);
        return new RemoteMessage(data);
    }

    /** Hands the message to the service as FCM would; returns the one notification it posted, or null. */
    private Notification receive(RemoteMessage message) {
        // Clears notifications left by earlier receives in the same test, so posted[0] can only
        // come from this message.
        notifications.cancelAll();
        // A fresh service goes through onCreate for each message before handling it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        Notification[] posted = shadowOf(notifications).getAllNotifications().toArray(new Notification[0]);
        return posted.length == 0 ? null : posted[0];
    }

    private static Intent opens(Notification n) {
        // The intent the notification's content PendingIntent was built with, which is what a tap
        // would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}
