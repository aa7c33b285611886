/*
 * Tests the store screen, which lists requirements from homes near the session's saved place,
 * filters them by a search, and keeps a cart whose totals carry a 5% charge. Most tests log in,
 * open the store from the home page and wait until no dialog is showing. The row helpers lay the
 * list out at a fixed width so every row has a view. Row clicks wait for the dialog again, since
 * each cart change goes through the server before the totals bar changes.
 */
package in.fennevex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store (issue 7), opened from the home page against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Rule
    public final TestServer server = new TestServer();

    private SessionManager session() {
        // Each call builds a new manager on the application context, so reads reflect whatever the
        // screens have saved.
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** A user the stand-in knows, logged in as the given type. */
    private void logIn(String type) throws Exception {
        ApiInterface api = ApiClient.getApiClient().create(ApiInterface.class);
        // A registered user comes from Register and any other type from TempRegister. Either
        // reply's JSON array holds the new uid in its second element, and that uid goes into the
        // session with the requested type.
        JSONArray reply = new JSONArray((type.equals("registered")
                ? api.Register("Asha", "9876543210", "asha@example.com", "secret1", "t", "")
                : api.TempRegister("t")).execute().body().toString());
        session().createLoginSession(reply.getJSONObject(1).getString("uid"), "Asha", "", "", "", type);
    }

    /** Opens the store from the home page and waits for its first load. */
    private StoreRequirementsActivity openStore() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.btnStore).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        StoreRequirementsActivity store = Robolectric.buildActivity(StoreRequirementsActivity.class, intent).setup().get();
        // Passes as soon as the latest dialog is gone or hidden, which the tests take as the end
        // of the first load.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return store;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rvNotifications);
        // A 480-pixel width and an unspecified height let the list grow to fit every row, so each
        // adapter position gets a laid-out view holder. Without this, positions off screen would
        // have none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv;
    }

    private static String rows(Activity a) {
        RecyclerView rv = list(a);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Names are joined by | in adapter order so a whole list compares as one string, e.g.
            // "School bags|Notebooks (dozen)".
            sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tvName)).getText());
        }
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int row, int id) throws Exception {
        list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        // Waits until the latest dialog stops showing, so the server's answer to the click has
        // been applied before the caller checks anything.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withoutSavedPlaceTheStoreSavesBengaluruAndListsTheRequirementsAroundIt() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();

        // The coordinates are stored as strings exactly as written, e.g. "12.91935".
        assertEquals("Bengaluru", session().getHomeCity());
        assertEquals("12.91935", session().getHomeLatitude());
        assertEquals("77.593332", session().getHomeLongitude());
        assertEquals("Bengaluru", text(store, R.id.tvTLocation));
        // the items of the three homes within 30 km, the two in Mysuru left out
        assertEquals("Rice (25 kg)|Blankets|Medicine kit|School bags|Notebooks (dozen)|Wheelchair", rows(store));
        assertFalse(shown(store, R.id.tvEmpty));
        // With an empty cart, the totals bar and the continue button stay hidden.
        assertFalse(shown(store, R.id.llTotal));
        assertFalse(shown(store, R.id.llContinue));
    }

    @Test
    public void aSavedPlaceIsKeptAndWithNoHomeInReachNothingIsFound() throws Exception {
        logIn("registered");
        // A place saved before the store opens is used as it is, and no home lies within reach of
        // it.
        session().setHomeCity("Delhi", "28.6139", "77.2090");
        StoreRequirementsActivity store = openStore();

        assertEquals("Delhi", text(store, R.id.tvTLocation));
        assertEquals("28.6139", session().getHomeLatitude());
        assertEquals(0, list(store).getAdapter().getItemCount());
        assertTrue(shown(store, R.id.tvEmpty));
        assertEquals("No Requirements found.", TestServer.snackbar(store));
    }

    @Test
    public void searchFiltersTheRowsAndClearingRestoresThem() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();
        EditText search = store.findViewById(R.id.etSearch);
        // Blankets, at position 1, gets one in the cart before the search, so its counter can be
        // checked on the filtered row.
        click(store, 1, R.id.tvAdd);

        search.setText("blank");
        TestServer.waitFor(() -> list(store).getAdapter().getItemCount() == 1);
        assertEquals("Blankets", rows(store));
        assertTrue(shown(store, R.id.imgClear));
        // the row found again shows the quantity just added
        View blankets = list(store).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) blankets.findViewById(R.id.tvCounter)).getText().toString());
        // The row's llAdd part is visible once it has a quantity.
        assertTrue(blankets.findViewById(R.id.llAdd).getVisibility() == View.VISIBLE);

        // a home's name matches its rows; each keystroke searches the full list again
        search.setText("little stars");
        TestServer.waitFor(() -> list(store).getAdapter().getItemCount() == 2);
        assertEquals("School bags|Notebooks (dozen)", rows(store));

        // Clearing hides the clear icon and brings all six rows back.
        store.findViewById(R.id.imgClear).performClick();
        TestServer.waitFor(() -> list(store).getAdapter().getItemCount() == 6);
        assertFalse(shown(store, R.id.imgClear));

        // the keyboard's search action
        search.setText("MEDICINE");
        // The action is fired after the text is set. Matching ignores case, since "MEDICINE" finds
        // "Medicine kit".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> list(store).getAdapter().getItemCount() == 1);
        assertEquals("Medicine kit", rows(store));
    }

    @Test
    public void theCartSendsEachRowWithItsHomeToTheStoreCartAndTheBarFollowsTheTotal() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();

        click(store, 1, R.id.tvAdd);          // Blankets, 450, home 1
        assertTrue(shown(store, R.id.llTotal));
        assertTrue(shown(store, R.id.llContinue));
        // A whole total prints with no decimals, while fractional amounts keep two, as below.
        assertEquals("₹ 450", text(store, R.id.tvTotal));
        click(store, 3, R.id.tvAdd);          // School bags, 350, home 2
        click(store, 3, R.id.tvPlus);
        // 450 for the blankets plus 2 × 350 for the school bags gives 1150. The charge is 5% of
        // that, 57.50, making the final total 1207.50.
        assertEquals("₹ 1150", text(store, R.id.tvTotal));
        assertEquals("₹ 57.50", text(store, R.id.tvCharge));
        assertEquals("₹ 1207.50", text(store, R.id.tvFinalTotal));

        // the store cart is what the store shows when opened again
        StoreRequirementsActivity again = openStore();
        assertEquals("₹ 1207.50", text(again, R.id.tvFinalTotal));
        assertTrue(shown(again, R.id.llContinue));
        // School bags, at position 3, keeps its quantity of two on the new screen.
        assertEquals("2", ((TextView) list(again).findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tvCounter)).getText().toString());

        click(again, 3, R.id.tvMinus);
        click(again, 3, R.id.tvMinus);
        // Two minuses take school bags from 2 to 0 and one takes blankets from 1 to 0. That
        // empties the cart and hides the bar again.
        click(again, 1, R.id.tvMinus);
        assertEquals("₹ 0", text(again, R.id.tvFinalTotal));
        assertFalse(shown(again, R.id.llTotal));
        assertFalse(shown(again, R.id.llContinue));

        // a change the server answers with an error status and no body
        server.failWith(500);
        click(again, 0, R.id.tvAdd);
        // The failed change is reported by a toast.
        assertEquals("Sorry, something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueTakesARegisteredUserToTheDonationOfTheStoreCart() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();
        click(store, 0, R.id.tvAdd);          // Rice, 1200

        store.findViewById(R.id.llContinue).performClick();
        Intent details = shadowOf(store).getNextStartedActivity();
        assertEquals(AddUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("store", details.getStringExtra("is_from"));
        // The amounts go as whole-number strings: 1200, 5% of it as 60, and 1260 in all.
        assertEquals("1200", details.getStringExtra("donation_amount"));
        assertEquals("60", details.getStringExtra("tax_amount"));
        assertEquals("1260", details.getStringExtra("total_amount"));

        // The details screen is built from the same intent the store started, and its donate
        // button leads to the thank-you screen.
        Activity donate = Robolectric.buildActivity(AddUserDetailsActivity.class, details).setup().get();
        donate.findViewById(R.id.btnDonate).performClick();
        assertEquals(ThankYouActivity.class.getName(), TestServer.nextStarted(donate).getComponent().getClassName());
        // the store cart became the donation
        assertFalse(shown(openStore(), R.id.llContinue));
    }

    @Test
    public void continueSendsAnyoneElseToLogin() throws Exception {
        // Any type other than registered takes the TempRegister path in logIn.
        logIn("un-registered");
        StoreRequirementsActivity store = openStore();
        click(store, 0, R.id.tvAdd);

        store.findViewById(R.id.llContinue).performClick();
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // is_from tells the login screen the user came to donate.
        assertEquals("donation", login.getStringExtra("is_from"));
    }

    /** A geocoder whose address names no locality, as for a place outside any town. */
    @Implements(Geocoder.class)
    public static class NoLocalityGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for tests that name this shadow in their config. The
         * single address has only a locale, so its locality is null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(new Address(Locale.getDefault()));
        }
    }

    @Test
    @Config(shadows = NoLocalityGeocoder.class)
    public void aPickedPlaceIsSavedAndTheStoreReloadsAroundIt() throws Exception {
        logIn("registered");
        // Built directly instead of through the home page, and the controller is kept so the
        // screen can be paused, stopped and destroyed at the end.
        ActivityController<StoreRequirementsActivity> screen = Robolectric.buildActivity(StoreRequirementsActivity.class).setup();
        StoreRequirementsActivity store = screen.get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult pick = null;
        // Both the pin icon and the place name start LocationActivity with request code 400. pick
        // keeps the last one, and the results below are delivered against it.
        for (int id : new int[]{R.id.imgTLocation, R.id.tvTLocation}) {
            store.findViewById(id).performClick();
            pick = shadowOf(store).getNextStartedActivityForResult();
            assertEquals(LocationActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(400, pick.requestCode);
        }

        // what LocationActivity hands back for Mysuru
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", "12.2958").putExtra("longitude", "76.6394").putExtra("place_name", "Mysuru"));
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("12.2958", session().getHomeLatitude());
        assertEquals("76.6394", session().getHomeLongitude());
        assertEquals("Bengaluru", session().getHomeCity());   // no locality: the city stays
        assertEquals("Bengaluru", text(store, R.id.tvTLocation));
        // Around the Mysuru coordinates only one requirement lies in reach.
        assertEquals("Milk powder", rows(store));

        // a place with no home in reach: the rows go, also from the search
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", "28.6139").putExtra("longitude", "77.2090"));
        // This result carries only coordinates, with no place name extra.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) store.findViewById(R.id.etSearch)).setText("milk");
        assertEquals(0, list(store).getAdapter().getItemCount());

        // closed, the store no longer takes the cart's totals
        screen.pause().stop().destroy();
        TestServer.cartTotals(store);
        assertFalse(shown(store, R.id.llContinue));
    }

    @Test
    public void theTaxIconExplainsTheChargesUntilOk() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();

        // The tax icon opens a dialog that cannot be cancelled, so only its OK button closes it.
        store.findViewById(R.id.imgImage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("GST and Bank Transaction tax are applicable.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal that the button click posts, before the dialog
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theToolbarShowsItsTitleOnlyWhenCollapsed() throws Exception {
        logIn("registered");
        StoreRequirementsActivity store = openStore();
        AppBarLayout appBar = store.findViewById(R.id.appbar);
        CollapsingToolbarLayout toolbar = store.findViewById(R.id.collapsing_toolbar);
        CoordinatorLayout parent = (CoordinatorLayout) appBar.getParent();
        // The app bar's behavior is driven with nested scroll calls, as the list would send while
        // scrolling, so no touch events are needed.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        View content = store.findViewById(R.id.swipeRefreshLayout);
        // While expanded, the collapsing title is a single space, so no title text shows.
        assertEquals(" ", toolbar.getTitle().toString());

        // the list scrolled up fully, then back down
        behavior.onNestedPreScroll(parent, appBar, content, 0, 10000, new int[2], 0);
        // A pre-scroll of 10000 pixels exceeds the scroll range, so the bar stops fully collapsed
        // at minus its total range.
        assertEquals(-appBar.getTotalScrollRange(), appBar.getTop());
        assertEquals("Exclusive Store", toolbar.getTitle().toString());
        // An unconsumed scroll of -10000 pulls the bar all the way back to the top, and the title
        // goes blank again.
        behavior.onNestedScroll(parent, appBar, content, 0, 0, 0, -10000, 0);
        assertEquals(0, appBar.getTop());
        assertEquals(" ", toolbar.getTitle().toString());
    }

}
