package in.fennevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import in.fennevex.Config.ApiClient;
import in.fennevex.Service.MyFirebaseMessagingService;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test's own server stand-in (stubs/server): started before each test, with ApiClient pointed
 * at it and an FCM token handed to the app; stopped after.
 */
public class TestServer extends ExternalResource {

    public static final String TOKEN = "fcm-token-1";

    public ApiServer api;

    private HttpServer broken;

    @Override
    protected void before() throws Throwable {
        api = new ApiServer();
        ApiClient.BASE_URL = api.start();
        fcmToken(TOKEN);
    }

    @Override
    protected void after() {
        api.stop();
        if (broken != null) broken.stop(0);
    }

    /** The stopped stand-in serves again, afresh, at the same address (stopped after the test). */
    public void comeBack() throws Exception {
        if (broken != null) broken.stop(0);
        broken = null;
        api = new ApiServer(Uri.parse(ApiClient.BASE_URL).getPort());
        api.start();
    }

    /** The stand-in stops; one at the same address answers every request with this status, no body. */
    public void failWith(int status) throws Exception {
        api.stop();
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(ApiClient.BASE_URL).getPort()), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        broken.start();
    }

    /** Broadcasts new cart totals the way the cart's rows do, delivered at once. */
    public static void cartTotals(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("item-message")
                .putExtra("total_item_amount", "100").putExtra("total_tax", "5").putExtra("total_amount", "105"));
    }

    /** Hands the app a token the way FCM does. */
    public static void fcmToken(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    /**
     * Idles the main looper until the condition holds, so that AsyncTask results and Retrofit
     * replies (posted to the main looper from their threads) get delivered; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply within 10 s");
            Thread.sleep(10);
        }
    }

    /** The text of the snack bar shown on the activity, or null while none shows. */
    public static String snackbar(Activity activity) {
        return snackText(activity.getWindow().getDecorView());
    }

    private static String snackText(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
