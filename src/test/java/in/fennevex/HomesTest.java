/*
 * Drives the homes screens end to end under Robolectric. Each test signs a user in and opens
 * PlaceListActivity from a home page button. It then polls through TestServer for rows, markers or
 * snackbars before checking what the list, map, search results and place picker show. A shadowed
 * Geocoder returns whatever Address a test sets with finds, so lookups by coordinates and by name
 * land on that one place. GPS fixes go through the LocationManager shadow only after the expected
 * number of listeners has registered.
 */
package in.fennevex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import in.fennevex.Config.SessionManager;
import in.fennevex.Model.MyHomes;
import in.fennevex.Service.LocationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homes near the saved place: PlaceListActivity's list and map, search, place picking, LocationService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomesTest.DeviceGeocoder.class)
public class HomesTest {

    /**
     * Rule around each test. Its static helpers waitFor, snackbar, nextStarted and cartTotals are
     * used throughout. failWith(500) is called before the last search in
     * searchWithoutMatchTextOrAnswerOpensNothing, which then expects the error snackbar.
     */
    @Rule
    public final TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes the same session the app reads and updates, so setHomeCity here decides the point the
     * list is fetched around, and getHomeCity shows what the app saved.
     */
    private final SessionManager session = new SessionManager(app);
    /**
     * Its shadow toggles providers, counts location listeners and delivers the simulated fixes
     * sent by gpsFix.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * The device's geocoder. Robolectric's own answers only on the shadow of an instance the test
     * holds, and the app makes a new Geocoder each time; this one finds the place a test sets.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because the app makes a fresh Geocoder for each lookup. It is reset to null
         * before each test, so a lookup finds nothing until finds is called.
         */
        static Address place;

        /**
         * Sets the single Address that every later lookup returns, in the default locale.
         */
        static void finds(String city, double lat, double lng) {
            place = new Address(Locale.getDefault());
            place.setLocality(city);
            place.setLatitude(lat);
            place.setLongitude(lng);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // A null place gives an empty list, not null. max is not used, so at most one address
            // comes back.
            return place == null ? new ArrayList<>() : Collections.singletonList(place);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // The name is not used: a search by any name returns the set place. That is how the
            // picker's search for Mysuru resolves to 12.3052, 76.6552.
            return getFromLocation(0, 0, max);
        }
    }

    @Before
    public void logIn() {
        // Clears the previous test's place, since the static field outlives each test instance.
        DeviceGeocoder.place = null;
        // Fine location is granted by default; the denial test revokes it itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without a session the home page opens login instead of its buttons' screens, as
        // LauncherTest checks.
        session.createLoginSession("u1", "Asha Rao", "asha@example.com", "9876543210", "", "registered");
    }

    /** Opens the homes behind a home page button, as the user does. */
    private PlaceListActivity open(int button) {
        // setup runs create, start and resume. The click only records the started intent on the
        // home activity's shadow; nothing is launched.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(button).performClick();
        // Building PlaceListActivity from that recorded intent carries the button's extras, such
        // as category_id, into the list screen.
        return Robolectric.buildActivity(PlaceListActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    private PlaceListActivity openAroundJayanagar(int button) throws Exception {
        // Coordinates are passed as strings, the form the session stores. With a city saved, the
        // list loads without waiting for a GPS fix.
        session.setHomeCity("Bengaluru", "12.9193500", "77.5933320");
        PlaceListActivity a = open(button);
        // Returns only once a row is laid out, so callers can read child views straight away.
        rows(a, R.id.rvNotifications);
        return a;
    }

    private static RecyclerView rows(Activity a, int id) throws Exception {
        RecyclerView rv = a.findViewById(id);
        // Child count rather than adapter count: rows must be bound and attached before their text
        // can be read.
        TestServer.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity a) throws Exception {
        // Polls until some snackbar text appears, then reads it again, returning whichever
        // snackbar is current at that moment.
        TestServer.waitFor(() -> TestServer.snackbar(a) != null);
        return TestServer.snackbar(a);
    }

    /** The map's markers: the homes' (tagged with their MyHomes) or the others. */
    private static List<View> markers(PlaceListActivity a, boolean homes) {
        // The map fragment's view holds one child per marker. Each child is tagged with its
        // Marker, whose own tag is the MyHomes for a home marker.
        ViewGroup map = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.fragmentMapView).getView();
        // Comparing the instanceof result with homes splits markers in two. true keeps only
        // MyHomes-tagged markers; false keeps every other marker, such as the one labelled with
        // the signed-in user's name in the map test.
        List<View> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++)
            if (((Marker) map.getChildAt(i).getTag()).getTag() instanceof MyHomes == homes) found.add(map.getChildAt(i));
        return found;
    }

    /** Whether a marker's bitmap shows the colour of the given icon (each is one solid colour). */
    private boolean shows(View marker, int icon) {
        // Pixel (0, 0) of the decoded icon is taken as its colour.
        int colour = BitmapFactory.decodeResource(app.getResources(), icon).getPixel(0, 0);
        // Scans every pixel and returns on the first match, so the icon's colour counts even with
        // other pixels around it. false means no pixel matches.
        Bitmap b = ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == colour) return true;
        return false;
    }

    /** A GPS fix, once that many listeners wait for one. */
    private void gpsFix(double lat, double lng, int listeners) throws Exception {
        // Waiting for the listener count first keeps the fix from being sent before the activity,
        // and in the service test also LocationService, has registered. A fix sent earlier would
        // reach no listener.
        TestServer.waitFor(() -> shadowOf(locationManager).getLocationUpdateListeners().size() >= listeners);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current elapsed realtime, so the fix is as fresh as a real one just
        // received.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    @Test
    public void oldAgeHomesAroundTheSavedPointAreListedAndMarked() throws Exception {
        // Two old age homes come back for the saved Jayanagar point, in reply order.
        PlaceListActivity a = openAroundJayanagar(R.id.btnOldAgeHomes);
        RecyclerView rv = a.findViewById(R.id.rvNotifications);

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Snehālaya Old Age Home", text(rv.getChildAt(0), R.id.tvName));
        assertEquals("Care and company for forty elders.", text(rv.getChildAt(0), R.id.tvDetails));
        assertEquals("Opens From :09:00 AM to 06:00 PM", text(rv.getChildAt(0), R.id.tvTiming));
        assertEquals("Green Meadows Senior Care", text(rv.getChildAt(1), R.id.tvName));
        assertEquals("Bengaluru", text(a.findViewById(R.id.topHeader), R.id.tvTLocation));
        // A dialog was shown while loading and is closed by the time rows appear.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<View> homes = markers(a, true);
        assertEquals(2, homes.size());
        // Home markers in this category use the old-age icon, not the orphanage one.
        assertTrue(shows(homes.get(0), R.drawable.img_marker_old));
        assertFalse(shows(homes.get(0), R.drawable.img_marker_orphan));

        // no location yet: the panel's Go opens nothing
        homes.get(0).performClick();
        a.findViewById(R.id.imgGo).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noHomeInReachSaysSo() throws Exception {
        session.setHomeCity("Delhi", "28.6139", "77.2090");
        // With a saved point whose reply has no homes, the screen shows the empty view and a
        // snackbar and leaves the adapter empty.
        PlaceListActivity a = open(R.id.btnOrphanages);

        assertEquals("No Home found.", snackbar(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rvNotifications)).getAdapter().getItemCount());
    }

    @Test
    public void withoutASavedCityTheFirstLocationGivesCityAndList() throws Exception {
        PlaceListActivity a = open(R.id.btnOrphanages);
        // Without a saved city the location icon hides while the screen waits, and the latest
        // dialog is the fetching one.
        TestServer.waitFor(() -> a.findViewById(R.id.imgTLocation).getVisibility() == View.GONE);
        ProgressDialog fetching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fetching Location...", shadowOf(fetching).getMessage().toString());

        // The place must be set before the fix arrives, since the city is looked up from the fix's
        // coordinates.
        DeviceGeocoder.finds("Bengaluru", 12.93, 77.62);
        // One listener, the activity's own.
        gpsFix(12.93, 77.62, 1);
        RecyclerView rv = rows(a, R.id.rvNotifications);

        assertEquals("Little Stars Orphanage", text(rv.getChildAt(0), R.id.tvName));
        assertFalse(fetching.isShowing());
        assertEquals("Bengaluru", session.getHomeCity());
        // The fix's latitude is saved as its plain string, 12.93.
        assertEquals("12.93", session.getHomeLatitude());
        assertEquals("Bengaluru", text(a.findViewById(R.id.topHeader), R.id.tvTLocation));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgTLocation).getVisibility());
        // the network provider is off: no location service
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void locationSwitchedOnWhenAskedGivesCityAndList() throws Exception {
        // With GPS off, the screen asks for the location settings instead of waiting for a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PlaceListActivity a = open(R.id.btnOrphanages);
        Dialog fetching = ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult ask = settingsAsked(a);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_OK after GPS is back on resumes the wait, and the fix then completes it as in the
        // previous test.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        DeviceGeocoder.finds("Bengaluru", 12.93, 77.62);
        gpsFix(12.93, 77.62, 1);
        assertEquals("Little Stars Orphanage", text(rows(a, R.id.rvNotifications).getChildAt(0), R.id.tvName));
        assertFalse(fetching.isShowing());
    }

    private static ShadowActivity.IntentForResult settingsAsked(Activity a) throws Exception {
        // peek leaves the request queued while polling; get then takes it off the queue.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ask.intent.getAction());
        // receiveResult later finds this request by its intent, so the test needs the intent as
        // well as the code.
        assertEquals(1000, ask.requestCode);
        return ask;
    }

    @Test
    public void locationDeniedOrLeftOffEndsTheWaitSoAPlaceCanBePicked() throws Exception {
        // Denied up front, so opening the screen asks for permissions with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlaceListActivity a = open(R.id.btnOrphanages);
        Dialog fetching = ShadowDialog.getLatestDialog();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // Answered with a denial. The fetching dialog must close, and the city label must still
        // open the place picker with code 400.
        a.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(fetching.isShowing());
        a.findViewById(R.id.tvTLocation).performClick();
        assertEquals(400, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Second case: permission granted but GPS off, and the settings request cancelled. This
        // too must close the fetching dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PlaceListActivity refused = open(R.id.btnOrphanages);
        fetching = ShadowDialog.getLatestDialog();
        shadowOf(refused).receiveResult(settingsAsked(refused).intent, Activity.RESULT_CANCELED, null);
        assertFalse(fetching.isShowing());
    }

    @Test
    public void mapTabShowsMarkersAndTheirDetails() throws Exception {
        PlaceListActivity a = openAroundJayanagar(R.id.btnOrphanages);
        // The user's fix adds one non-home marker, which is awaited before the tab switch.
        gpsFix(12.92, 77.59, 1);
        TestServer.waitFor(() -> markers(a, false).size() == 1);

        // The map tab shows rlMap and hides rlList; llList switches back at the end.
        a.findViewById(R.id.llMap).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlMap).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlList).getVisibility());
        assertEquals("Asha Rao", markers(a, false).get(0).getContentDescription());
        List<View> homes = markers(a, true);
        assertEquals(1, homes.size());
        assertTrue(shows(homes.get(0), R.drawable.img_marker_orphan));

        // Clicking a home marker fills the details panel from that home. Direction opens
        // PlaceViewActivity with home_id 2.
        homes.get(0).performClick();
        View panel = a.findViewById(R.id.rPlaceDetails);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Little Stars Orphanage", text(panel, R.id.tvPlaceTitle));
        assertEquals("3 Hosur Road, Koramangala", text(panel, R.id.tvPlaceDesc));
        a.findViewById(R.id.rPlaceDirection).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaceViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("home_id"));
        // Go works here, unlike in the first test, because a fix has arrived. It opens a maps URI
        // built from the home's coordinates and name.
        a.findViewById(R.id.imgGo).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?q=loc:12.9352,77.6245 (Little Stars Orphanage)", go.getData().toString());
        a.findViewById(R.id.rPlaceCancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        a.findViewById(R.id.llList).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlList).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlMap).getVisibility());
    }

    @Test
    public void rowMoreOpensTheHomeAndGoOpensDirections() throws Exception {
        PlaceListActivity a = openAroundJayanagar(R.id.btnOldAgeHomes);
        // The second row, whose home_id is 3.
        View row = ((RecyclerView) a.findViewById(R.id.rvNotifications)).getChildAt(1);

        row.findViewById(R.id.tvMore).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaceViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("home_id"));
        row.findViewById(R.id.imgGo).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        // The directions intent is bound to the maps app's package and uses the same loc: URI form
        // as the map panel.
        assertEquals("com.google.android.apps.maps", go.getPackage());
        assertEquals("http://maps.google.com/maps?q=loc:13.0358,77.5970 (Green Meadows Senior Care)", go.getData().toString());
    }

    @Test
    public void aClosedHomeScreenTakesNoMoreCartTotals() throws Exception {
        // Home 1's detail screen shows a cart total, captured before the activity goes through
        // pause, stop and destroy.
        ActivityController<PlaceViewActivity> home = Robolectric.buildActivity(PlaceViewActivity.class,
                new Intent().putExtra("home_id", "1")).setup();
        TextView total = home.get().findViewById(R.id.tvFinalTotal);
        String shown = total.getText().toString();
        home.pause().stop().destroy();
        // Cart totals are delivered after destroy. The old view keeping its text shows the closed
        // screen no longer takes them.
        TestServer.cartTotals(app);
        assertEquals(shown, total.getText().toString());
    }

    @Test
    public void rowWithoutCoordinatesHasNoDirection() throws Exception {
        JSONObject home = new JSONObject();
        // All sixteen keys start as empty strings; then id and name are filled, leaving latitude
        // and longitude blank.
        for (String key : "id name description address city state pincode email phone website open_from open_till latitude longitude created photo".split(" "))
            home.put(key, "");
        home.put("id", "9").put("name", "Hidden Home");
        // A one-element array holding a success object with data: the shape passed to
        // SearchResultViewActivity in its search_result extra.
        String reply = new JSONArray().put(new JSONObject().put("status", "success")
                .put("data", new JSONArray().put(home))).toString();
        Activity r = Robolectric.buildActivity(SearchResultViewActivity.class,
                new Intent().putExtra("search_result", reply)).setup().get();

        // Go on a home with blank coordinates shows a snackbar and starts no activity.
        rows(r, R.id.rvConnections).getChildAt(0).findViewById(R.id.imgGo).performClick();
        assertEquals("Direction not available.", snackbar(r));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void searchOpensTheResultsScreenWithTheFoundHomes() throws Exception {
        PlaceListActivity a = openAroundJayanagar(R.id.btnOldAgeHomes);
        EditText search = a.findViewById(R.id.etSearch);
        search.setText("mysuru");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key does. The started
        // intent is then used to build the results screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = TestServer.nextStarted(a);
        assertEquals(SearchResultViewActivity.class.getName(), results.getComponent().getClassName());

        // the results are read once the screen is up, as on a slow phone
        List<Runnable> later = new ArrayList<>();
        // Background tasks are queued instead of run, so the results are read only after the
        // activity is fully set up.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        Activity r = Robolectric.buildActivity(SearchResultViewActivity.class, results).setup().get();
        // Runs the queued task on a real thread and joins it before polling for rows.
        Thread reader = new Thread(later.get(0));
        reader.start();
        reader.join();
        RecyclerView rv = rows(r, R.id.rvConnections);

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Asha Children's Home", text(rv.getChildAt(0), R.id.tvName));
        assertEquals("Shanti Elders Home", text(rv.getChildAt(1), R.id.tvName));
    }

    @Test
    public void searchWithoutMatchTextOrAnswerOpensNothing() throws Exception {
        PlaceListActivity a = openAroundJayanagar(R.id.btnOldAgeHomes);
        EditText search = a.findViewById(R.id.etSearch);
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Whitespace-only text leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        search.setText("Chennai");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match gives the no-result snackbar.
        assertEquals("No result found.", snackbar(a));

        // After failWith(500), a query that matched before ends in the error snackbar and opens no
        // results screen.
        server.failWith(500);
        search.setText("mysuru");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for that exact text, since the earlier no-result snackbar may still be the current
        // one.
        TestServer.waitFor(() -> "Sorry, something went wrong".equals(TestServer.snackbar(a)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pickedPlaceBecomesTheHomeAndTheListReloads() throws Exception {
        PlaceListActivity a = openAroundJayanagar(R.id.btnOldAgeHomes);
        // Both the location icon and the city label open the picker with request code 400. Only
        // the second request is answered.
        a.findViewById(R.id.imgTLocation).performClick();
        assertEquals(400, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.findViewById(R.id.tvTLocation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(400, pick.requestCode);

        // Set before the picker opens, so its search finds Mysuru.
        DeviceGeocoder.finds("Mysuru", 12.3052, 76.6552);
        Activity l = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ((EditText) l.findViewById(R.id.etSearch)).setText("Mysuru");
        l.findViewById(R.id.imgsearch).performClick();
        // The picker finishes itself after a successful search. Its result code and intent are
        // then handed back to the list screen.
        TestServer.waitFor(l::isFinishing);
        shadowOf(a).receiveResult(pick.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());

        RecyclerView rv = a.findViewById(R.id.rvNotifications);
        // Waits for exactly one row named for the new area, as the old rows may still show until
        // the reload replaces them.
        TestServer.waitFor(() -> rv.getChildCount() == 1 && text(rv.getChildAt(0), R.id.tvName).equals("Shanti Elders Home"));
        assertEquals("Mysuru", session.getHomeCity());
        assertEquals("12.3052", session.getHomeLatitude());
        assertEquals("Mysuru", text(a.findViewById(R.id.topHeader), R.id.tvTLocation));
    }

    @Test
    public void locationServiceBroadcastsEachLocation() throws Exception {
        // With the network provider on, the list screen also starts LocationService.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openAroundJayanagar(R.id.btnOldAgeHomes);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());

        // Robolectric only records startService, so the service is built by hand from the recorded
        // intent.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("LocationService"));
        // Waits for two listeners, the activity's and the service's.
        gpsFix(12.95, 77.60, 2);
        TestServer.waitFor(() -> heard.size() == 1);
        // Forty seconds of main-looper time pass before the second fix is sent.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        gpsFix(12.96, 77.61, 2);
        TestServer.waitFor(() -> heard.size() == 2);

        // The second broadcast carries the second fix's coordinates and the name Me.
        assertEquals(12.96, heard.get(1).getDoubleExtra("lat", 0), 1e-9);
        assertEquals(77.61, heard.get(1).getDoubleExtra("lng", 0), 1e-9);
        assertEquals("Me", heard.get(1).getStringExtra("name"));
    }
}
