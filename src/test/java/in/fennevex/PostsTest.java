/*
 * Exercises the posts screens under Robolectric, with the TestServer rule answering the app's API
 * calls. Before each test a freshly registered user is logged in and the default time zone is set
 * to India. Several tests open the feed the way a user would, from the home page's posts button,
 * and wait until every row is both loaded and laid out. Rows are reached by adapter position and
 * checked through their text and visibility, and clicks are traced to the intents they start. The
 * server is stopped, brought back or made to answer with an error to drive the failure paths.
 */
package in.fennevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The posts feed (from the home page), one post, likes and the row's links, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")   // tall enough for all three seed posts to be laid out
public class PostsTest {

    /**
     * JUnit applies the rule around every test. The tests reach into it to make replies fail with
     * a status, to stop its API or to bring it back.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Read when JUnit builds the instance for a test, before logIn changes the default, so
     * restoreZone puts back the zone the JVM had. TimeZone.setDefault is JVM-wide, so without the
     * restore the India zone would carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ApiInterface api;

    @Before
    public void logIn() throws Exception {
        // The feed prints times in the default zone, so fixing it to India (UTC+5:30) makes the
        // expected times hold on any machine that runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        api = ApiClient.getApiClient().create(ApiInterface.class);
        // Stores a session for a user the server has just registered, so the screens run as a
        // logged-in registered user.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(register("asha@example.com"), "Asha", "asha@example.com", "", "", "registered");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void feedShowsEachPostNewestFirst() throws Exception {
        Activity feed = openFeed();

        View text = row(feed, 0);   // seed post 3: text only, its description holding an escaped \n
        assertEquals("Thank you", text(text, R.id.tvTitle));
        assertEquals("The new library shelves are full,\nthanks to our donors.", text(text, R.id.tvDesc));
        assertEquals("05 Jan 2025, 05:30 PM", text(text, R.id.tvTime));   // 12:00 UTC in India
        assertEquals("Asha Children's Home", text(text, R.id.tvUName));
        // With no likes the count reads in the singular; the heart test shows the plural for two.
        assertEquals("0 Like", text(text, R.id.tvLike));
        assertEquals(View.GONE, text.findViewById(R.id.rImagePost).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.rlLocation).getVisibility());

        // Position 1 is the video post: both the media block and the thumbnail overlay show, and
        // it has no place.
        View video = row(feed, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.rImagePost).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageMediaThumb).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.rlLocation).getVisibility());

        // Position 2 is the oldest post, an image with a place. The thumbnail overlay stays hidden
        // and the address row shows.
        View image = row(feed, 2);
        assertEquals("Diwali at Snehālaya", text(image, R.id.tvTitle));
        assertEquals(View.VISIBLE, image.findViewById(R.id.rImagePost).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.imageMediaThumb).getVisibility());
        assertEquals(View.VISIBLE, image.findViewById(R.id.rlLocation).getVisibility());
        assertEquals("14 Kanakapura Road, Jayanagar, Bengaluru", text(image, R.id.tvLocation));
    }

    @Test
    public void heartLikesAndUnlikesWithTheServersTotal() throws Exception {
        // A second user likes post 1 before the feed opens. Its row, at position 2, therefore
        // starts at one like, and the test's own like takes it to two.
        api.AddPostLike("1", register("ravi@example.com")).execute();
        Activity feed = openFeed();
        assertEquals("1 Like", text(row(feed, 2), R.id.tvLike));

        row(feed, 2).findViewById(R.id.imgLike).performClick();
        // The label and the snackbar are waited for together because the like goes through the
        // server, and the row changes only once the reply arrives.
        TestServer.waitFor(() -> "2 Likes".equals(text(row(feed, 2), R.id.tvLike)) && "Liked".equals(TestServer.snackbar(feed)));
        ImageView heart = (ImageView) row(feed, 2).findViewById(R.id.imgLike);
        // The heart's drawable is identified by the resource it was created from, which the
        // Robolectric shadow records.
        assertEquals(R.drawable.img_heart_pink, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A second tap on the same heart unlikes, and the count falls back to the other user's
        // single like.
        row(feed, 2).findViewById(R.id.imgLike).performClick();
        TestServer.waitFor(() -> "1 Like".equals(text(row(feed, 2), R.id.tvLike)) && "UnLiked".equals(TestServer.snackbar(feed)));

        // A like the server answers with an error status and no body changes nothing.
        server.failWith(500);
        row(feed, 2).findViewById(R.id.imgLike).performClick();
        // A log under tag "response" reading "null" shows that the empty reply has been handled.
        // Only after that does the unchanged label prove anything.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(l -> "null".equals(l.msg)));
        assertEquals("1 Like", text(row(feed, 2), R.id.tvLike));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        Activity feed = openFeed();
        // The like is added after the feed has loaded, so the row still shows none until the pull
        // fetches the list again.
        api.AddPostLike("3", register("ravi@example.com")).execute();

        pull(feed);
        // Post 3 sits at position 0, so its label reaching one like proves the reload. The count
        // check also requires that all three rows were laid out again.
        TestServer.waitFor(() -> count(feed) == 3 && "1 Like".equals(text(row(feed, 0), R.id.tvLike)));
    }

    @Test
    public void rowPartsOpenTheirScreens() throws Exception {
        Activity feed = openFeed();
        // Media links are built on the API client's base URL, so the expected values follow it
        // rather than a fixed host.
        String base = ApiClient.BASE_URL;

        row(feed, 2).findViewById(R.id.imageMedia).performClick();
        // Tapping the image of post 1 opens the photo viewer with the full media URL.
        Intent photo = started(feed, PhotoViewActivity.class);
        assertEquals(base + "media/post1.jpg", photo.getStringExtra("img_uri"));
        // The viewer is built from that same intent, so the picture it loads comes from the URL
        // the feed passed.
        ImageView shown = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get().findViewById(R.id.imgPhoto);
        TestServer.waitFor(() -> shown.getDrawable() != null);
        // The stand-in's square picture, fitted to the view's width.
        assertEquals(shown.getWidth(), shown.getDrawable().getIntrinsicWidth());
        assertEquals(shown.getWidth(), shown.getDrawable().getIntrinsicHeight());
        // On the video row the same media view starts the player instead, with the video's URL.
        row(feed, 1).findViewById(R.id.imageMedia).performClick();
        assertEquals(base + "media/post2.mp4", started(feed, PlayerActivity.class).getStringExtra("media_url"));

        row(feed, 2).findViewById(R.id.rlLocation).performClick();
        // The address row starts a plain view intent whose URI carries the coordinates and the
        // place name.
        Intent map = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:12.9250,77.5938 (Snehālaya Old Age Home)", map.getData().toString());

        row(feed, 2).findViewById(R.id.rlShare).performClick();
        Intent share = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The check uses contains, so text around the post link, which ends in a newline, can
        // change without breaking it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://care-app.example/posts/view?id=1\n"));

        // The like count row opens the screen listing who liked the post.
        row(feed, 2).findViewById(R.id.rlLike).performClick();
        started(feed, PostLikesActivity.class);

        // The author (a home) opens its page by the home's id.
        row(feed, 2).findViewById(R.id.tvUName).performClick();
        assertEquals("1", started(feed, PlaceViewActivity.class).getStringExtra("home_id"));
        // The author's picture acts like the name. Post 3 belongs to a different home, with id 4.
        row(feed, 0).findViewById(R.id.imgUser).performClick();
        assertEquals("4", started(feed, PlaceViewActivity.class).getStringExtra("home_id"));
    }

    @Test
    public void postViewShowsTheOnePostOrNoPostYet() throws Exception {
        // The single-post screen is built straight from an intent naming post 2, without going
        // through the feed.
        Activity one = Robolectric.buildActivity(PostViewActivity.class,
                new Intent().putExtra("post_id", "2")).setup().get();
        TestServer.waitFor(() -> count(one) == 1);
        assertEquals("Sports day", text(row(one, 0), R.id.tvTitle));
        assertEquals(View.VISIBLE, row(one, 0).findViewById(R.id.imageMediaThumb).getVisibility());

        // For an id the server has no post for, the list stays empty and the empty message shows
        // instead.
        Activity gone = Robolectric.buildActivity(PostViewActivity.class,
                new Intent().putExtra("post_id", "99")).setup().get();
        TextView empty = gone.findViewById(R.id.tvEmpty);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No post yet.", empty.getText().toString());
        assertEquals(0, count(gone));
    }

    @Test
    public void unreachableServerWithoutInternetOffersCloseAppAndRetry() throws Exception {
        // Stopping the server's API makes every call fail. The hosts file then decides whether the
        // app also believes the internet is gone.
        server.api.stop();
        // The JVM resolves names from the file named by the jdk.net.hosts.file property. It is
        // saved first, then rewritten to know only localhost so that the connectivity probe's
        // lookup fails.
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        byte[] saved = Files.readAllBytes(hosts);
        Files.write(hosts, "127.0.0.1 localhost\n".getBytes(StandardCharsets.US_ASCII));   // the probe fails
        Activity closed, feed;
        Dialog dialog;
        // The finally restores the hosts file even when an assertion or wait throws, so later
        // tests resolve names again. The assertions that follow run after the restore.
        try {
            closed = Robolectric.buildActivity(PostListActivity.class).setup().get();
            dialog = noInternetDialog();
            assertEquals("Close App", text(dialog.getWindow().getDecorView(), R.id.tvClose));
            dialog.findViewById(R.id.tvClose).performClick();

            // Clearing Robolectric's dialog record makes noInternetDialog wait for the second
            // activity's own dialog instead of returning the first one.
            ShadowDialog.reset();
            feed = Robolectric.buildActivity(PostListActivity.class).setup().get();
            dialog = noInternetDialog();
        } finally {
            Files.write(hosts, saved);
        }
        assertTrue(closed.isFinishing());
        // The feed behind the dialog has loaded nothing, so count gives 0, with both the adapter
        // and the list empty.
        assertEquals(0, count(feed));

        server.comeBack();
        assertEquals("  Retry  ", text(dialog.getWindow().getDecorView(), R.id.tvReload));
        // With the server back, Retry reloads all three posts, closes the dialog and leaves the
        // activity open.
        dialog.findViewById(R.id.tvReload).performClick();
        TestServer.waitFor(() -> count(feed) == 3);
        assertTrue(!dialog.isShowing() && !feed.isFinishing());
    }

    @Test
    public void unreachableServerWithInternetSaysSoOnceAndAPullReloads() throws Exception {
        // The hosts file is left untouched here, so the probe finds the internet and the app
        // reports a server error by snackbar, not with the dialog.
        server.api.stop();
        Activity feed = Robolectric.buildActivity(PostListActivity.class).setup().get();
        TestServer.waitFor(() -> "Server Connection Error".equals(TestServer.snackbar(feed)));
        Activity one = Robolectric.buildActivity(PostViewActivity.class,
                new Intent().putExtra("post_id", "2")).setup().get();
        TestServer.waitFor(() -> "Server Connection Error".equals(TestServer.snackbar(one)));
        assertEquals(2, ShadowLog.getLogsForTag("netcheck").size());   // one probe each, not asked again
        // No dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());

        server.comeBack();
        // Each screen reloads on its own pull: the feed back to three rows, the single post to
        // one.
        pull(feed);
        pull(one);
        TestServer.waitFor(() -> count(feed) == 3 && count(one) == 1);
    }

    // ---- helpers ----

    private String register(String email) throws Exception {
        // Registers through the API and returns the uid from the second element of the reply's
        // JSON array. The first four characters of the email are passed as the mobile number.
        return api.Register("User", email.substring(0, 4), email, "secret1", "", "").execute()
                .body().getAsJsonArray().get(1).getAsJsonObject().get("uid").getAsString();
    }

    private static Dialog noInternetDialog() throws Exception {
        // Waits for a dialog that is showing, not merely created, so the caller can click its
        // buttons at once.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the feed through the home page's posts button and builds it from the intent that
     * button started, so it gets whatever extras the home page adds. It returns once three rows
     * are laid out.
     */
    private static Activity openFeed() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.btnPosts).performClick();
        Activity feed = Robolectric.buildActivity(PostListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> count(feed) == 3);
        return feed;
    }

    /** Rows laid out on screen. */
    private static int count(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvPosts);
        // Gives -1 until every adapter item has a laid-out row, so waiting on 3 covers both the
        // load and the layout. For example, 3 items with 2 children give -1, and an empty list
        // gives 0.
        return rv.getAdapter().getItemCount() == rv.getChildCount() ? rv.getChildCount() : -1;
    }

    private static View row(Activity a, int position) {
        // The position must already have a laid-out row, since the view holder lookup returns null
        // for one without. The tests wait on count before calling this.
        return ((RecyclerView) a.findViewById(R.id.rvPosts)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes one intent off the activity's record of started intents, so successive calls
     * see successive screens. The check fails if a different screen was started.
     */
    private static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A pull on the list, as SwipeRefreshLayout reports it to its listener. */
    private static void pull(Activity a) throws Exception {
        SwipeRefreshLayout layout = a.findViewById(R.id.swipeRefreshLayout);
        // The listener is read reflectively and called directly, which needs no touch events.
        // getDeclaredField throws NoSuchFieldException if the field's name differs, and
        // setAccessible lets the read go through whatever the field's access.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
