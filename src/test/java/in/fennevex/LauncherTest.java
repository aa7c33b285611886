/*
 * Checks the launcher's routing. With no session, HomePageActivity sends the user to login and
 * finishes. With a session, each home page button starts its own screen, and the two place-list
 * buttons differ only by category_id.
 */
package in.fennevex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.fennevex.Config.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, as the README's start command opens it against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void withoutSessionTheLauncherOpensLoginAndFinishes() {
        // setup runs through resume, and by then the missing session has already caused the
        // redirect.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told through is_from that it was reached from the launcher.
        assertEquals("splash", next.getStringExtra("is_from"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withSessionEachEntryOpensItsScreen() {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("1", "Asha", "asha@example.com", "9876543210", "", "registered");
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        // Old age homes and orphanages share PlaceListActivity and are told apart by category_id 1
        // and 2.
        assertEquals("1", open(home, R.id.btnOldAgeHomes, PlaceListActivity.class).getStringExtra("category_id"));
        assertEquals("2", open(home, R.id.btnOrphanages, PlaceListActivity.class).getStringExtra("category_id"));
        open(home, R.id.btnStore, StoreRequirementsActivity.class);
        open(home, R.id.btnPosts, PostListActivity.class);
        open(home, R.id.btnTransactions, TransactionsActivity.class);
        open(home, R.id.btnPassword, PasswordUpdateActivity.class);
    }

    private static Intent open(Activity home, int entry, Class<?> screen) {
        // Each click's intent is taken off the shadow's queue, so the next call sees only its own.
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
