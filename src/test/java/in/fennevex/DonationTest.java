/*
 * Robolectric tests that walk a user through a home's profile, its requirements cart, the donation
 * form and the transactions list, against the TestServer rule's server. Screens are built as the
 * app would open them. After each tap, the helpers wait for the progress dialog the request showed
 * to close, then run the main looper briefly so posted broadcasts run and the RecyclerView rows
 * exist. Cart totals are read from the screen's three total fields; the expected figures keep the
 * charge at 5 percent of the items, for example 1200 gives 60 and a total of 1260. Users are made
 * by driving the register or guest screens, which leave the session that the later screens use.
 */
package in.fennevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import in.fennevex.Config.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A home's profile, its requirements cart, donating and the transactions list (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    @Rule
    public final TestServer server = new TestServer();

    private static final String SNEHALAYA = "Snehālaya Old Age Home";

    @Test
    public void profileShowsTheHomeItsDocumentDirectionAndTax() throws Exception {
        // Home 1 has every profile detail, a document, coordinates and requirements.
        Activity a = place("1");
        assertEquals(SNEHALAYA, text(a, R.id.tvName));
        assertEquals("Care and company for forty elders.", text(a, R.id.tvDetails));
        assertEquals("14 Kanakapura Road, Jayanagar , Bengaluru , Karnataka , 560041", text(a, R.id.tvAddress));
        assertEquals("Opens from 09:00 AM to 06:00 PM", text(a, R.id.tvTiming));
        assertEquals("Phone number : 0801234567", text(a, R.id.tvPhone));

        a.findViewById(R.id.llWebsite).performClick();
        Intent doc = shadowOf(a).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), doc.getComponent().getClassName());
        // The document link is the server base URL plus the home's media path.
        assertEquals(ApiClient.BASE_URL + "media/home1.pdf", doc.getStringExtra("media_url"));

        a.findViewById(R.id.llDirection).performClick();
        // Direction opens a map query with the home's coordinates and its name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:12.9250,77.5938 (" + SNEHALAYA + ")",
                shadowOf(a).getNextStartedActivity().getData().toString());

        a.findViewById(R.id.imgImage).performClick();
        AlertDialog tax = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GST and Bank Transaction tax are applicable.",
                ((TextView) tax.findViewById(android.R.id.message)).getText().toString());
        tax.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal is posted, so the looper must run before the dialog reports itself hidden.
        settle();
        assertFalse(tax.isShowing());
    }

    @Test
    public void profileWithoutDocumentDirectionOrRequirements() throws Exception {
        // Home 2 has no document; 99 is not a home at all, so its profile is empty and has no
        // position.
        Activity noDoc = place("2");
        noDoc.findViewById(R.id.llWebsite).performClick();
        settle();
        assertTrue(snack(noDoc, "Document not available."));

        Activity unknown = place("99");
        assertTrue(snack(unknown, "No Home found."));
        unknown.findViewById(R.id.llDirection).performClick();
        settle();
        assertTrue(snack(unknown, "Direction not available."));
        // Without a position, no map intent is started.
        assertNull(shadowOf(unknown).getNextStartedActivity());

        guest();
        // Home 5 has a profile but no requirement items.
        Activity noItems = requirements(place("5"));
        assertTrue(snack(noItems, "No Requirements found."));
        assertEquals(View.VISIBLE, noItems.findViewById(R.id.tvEmpty).getVisibility());
        // With nothing to donate, continue stays hidden.
        assertEquals(View.GONE, noItems.findViewById(R.id.llContinue).getVisibility());
    }

    @Test
    public void cartButtonsSendTheItemsAndTheBroadcastTotalsShow() throws Exception {
        guest();
        Activity a = requirements(place("1"));
        // Home 1 lists three items; with an empty cart, continue is hidden.
        assertEquals(3, rows(a).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.llContinue).getVisibility());

        click(a, 0, R.id.tvAdd);
        // Item 0 costs 1200; the charge is 5 percent, 60, for a total of 1260.
        assertTotals(a, "1200", "60", "1260");
        assertEquals(View.VISIBLE, a.findViewById(R.id.llContinue).getVisibility());
        click(a, 0, R.id.tvPlus);
        assertEquals("2", text(row(a, 0), R.id.tvCounter));
        // Item 0 at 2 × 1200 plus item 1 at 450 gives 2850; 5 percent of that is 142.50.
        click(a, 1, R.id.tvAdd);
        assertTotals(a, "2850", "142.50", "2992.50");

        click(a, 0, R.id.tvMinus);
        // Back to one of item 0: 1200 + 450 = 1650, with a charge of 82.50.
        assertTotals(a, "1650", "82.50", "1732.50");
        click(a, 0, R.id.tvMinus);
        // At zero, the counter row gives way to the Add button again.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tvAdd).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.llAdd).getVisibility());
        click(a, 1, R.id.tvMinus);
        // An empty cart zeroes the totals and hides the total and continue bars.
        assertTotals(a, "0", "0", "0");
        assertEquals(View.GONE, a.findViewById(R.id.llContinue).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llTotal).getVisibility());

        // The server kept the cart as the buttons left it: reopening shows it empty.
        Activity again = requirements(place("1"));
        assertEquals("0", text(row(again, 1), R.id.tvCounter));
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.tvAdd).getVisibility());
    }

    @Test
    public void guestContinueLogsInAndComesBackToTheHome() throws Exception {
        // The account is registered first so the later login can succeed; guest() then replaces
        // the session with a guest.
        register("ravi@example.com", "9876500001");
        guest();
        Activity a = requirements(place("1"));
        click(a, 1, R.id.tvAdd);
        a.findViewById(R.id.llContinue).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // A guest is sent to login, tagged donation, rather than to the form.
        assertEquals("donation", toLogin.getStringExtra("is_from"));

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.etUserName, "ravi@example.com");
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Login from donation just finishes, returning to the profile that is still open.
        TestServer.waitFor(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());

        // Now registered, the same button opens the form for item 1 alone: 450 + 22.50 = 472.50.
        a.findViewById(R.id.llContinue).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(AddUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("472.50", details.getStringExtra("total_amount"));
    }

    @Test
    public void registeredUserDonatesAndTheCartEmpties() throws Exception {
        // Registering leaves a registered session, so continue goes straight to the form.
        register("ravi@example.com", "9876500001");
        Activity a = requirements(place("1"));
        click(a, 0, R.id.tvAdd);
        a.findViewById(R.id.llContinue).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(AddUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The form receives the home, the total and its two parts as string extras.
        assertEquals("1", details.getStringExtra("home_id"));
        assertEquals(SNEHALAYA, details.getStringExtra("home_name"));
        assertEquals("1260", details.getStringExtra("total_amount"));
        assertEquals("1200", details.getStringExtra("donation_amount"));
        assertEquals("60", details.getStringExtra("tax_amount"));

        Activity form = Robolectric.buildActivity(AddUserDetailsActivity.class, details).setup().get();
        assertEquals(SNEHALAYA, text(form, R.id.tvHomeName));
        assertEquals("₹ 1260", text(form, R.id.tvFinalTotal));
        type(form, R.id.etMessage, "For the kitchen");
        form.findViewById(R.id.btnDonate).performClick();
        // Donating opens the thank-you screen.
        assertEquals(ThankYouActivity.class.getName(), TestServer.nextStarted(form).getComponent().getClassName());

        // Reopened after the donation, the cart is empty again.
        Activity after = requirements(place("1"));
        assertEquals(View.GONE, after.findViewById(R.id.llContinue).getVisibility());
        assertEquals(View.VISIBLE, row(after, 0).findViewById(R.id.tvAdd).getVisibility());
    }

    @Test
    public void requirementsScreenDonationShowsInTransactions() throws Exception {
        register("ravi@example.com", "9876500001");
        // The requirements screen is opened directly for home 2, not through the profile.
        ActivityController<RequirementsActivity> screen = Robolectric.buildActivity(RequirementsActivity.class,
                new Intent().putExtra("home_id", "2")).setup();
        Activity a = screen.get();
        // Here the list is awaited by its row count rather than by the progress dialog.
        TestServer.waitFor(() -> rows(a).getAdapter().getItemCount() == 2);
        settle();
        click(a, 0, R.id.tvAdd);
        click(a, 1, R.id.tvAdd);
        // 350 + 240 = 590, a charge of 29.50, and a total of 619.50.
        assertTotals(a, "590", "29.50", "619.50");
        a.findViewById(R.id.llContinue).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("Little Stars Orphanage", details.getStringExtra("home_name"));
        assertEquals("619.50", details.getStringExtra("total_amount"));
        // Closed, the screen no longer takes the cart's totals.
        screen.pause().stop().destroy();
        TestServer.cartTotals(a);
        assertTotals(a, "590", "29.50", "619.50");

        Activity form = Robolectric.buildActivity(AddUserDetailsActivity.class, details).setup().get();
        form.findViewById(R.id.btnDonate).performClick();
        // Waits for the form's next screen before the transactions list is opened.
        TestServer.nextStarted(form);

        Activity list = transactions();
        View row = ((RecyclerView) list.findViewById(R.id.rvConnections)).getChildAt(0);
        assertEquals("₹ 619.50", text(row, R.id.tvAmount));
        // The date is checked by shape only: a two-digit day, a three-letter month and a
        // four-digit year.
        assertTrue(text(row, R.id.tvDate).matches("\\d{2} [A-Z][a-z]{2} \\d{4}"));
        assertEquals("DON00001", text(row, R.id.tvOrderNo));
        assertEquals("To : Little Stars Orphanage", text(row, R.id.tvName));
        // Each item is listed on its own line with its price.
        assertEquals("For : \nSchool bags ( ₹ 350 )\nNotebooks (dozen) ( ₹ 240 )", text(row, R.id.tvFor));
    }

    @Test
    public void transactionsWithNoneOrRefusedSaySo() throws Exception {
        register("ravi@example.com", "9876500001");
        Activity list = transactions();
        // With no donations, the list is hidden and the empty text is shown.
        assertTrue(snack(list, "No Transactions available"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rvConnections).getVisibility());

        // Closed while loading, the screen takes its progress dialog along (the stand-in answers
        // one request at a time, under its own lock, so holding that lock keeps this one waiting).
        Dialog progress;
        synchronized (server.api) {
            ActivityController<TransactionsActivity> closed = Robolectric.buildActivity(TransactionsActivity.class).setup();
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Destroying the screen while its request waits must close the progress dialog.
            closed.pause().stop().destroy();
        }
        assertFalse(progress.isShowing());

        // An error status gives the generic message on the list.
        server.failWith(500);
        assertTrue(snack(transactions(), "Sorry, something went wrong"));
    }

    // ---- the app's screens, as a user reaches them ----

    private static void register(String email, String mobile) throws Exception {
        // Registers through the screen opened from splash and waits for it to move on, leaving a
        // registered session.
        Activity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("is_from", "splash")).setup().get();
        type(a, R.id.etName, "Ravi Kumar");
        type(a, R.id.etEmail, email);
        type(a, R.id.etMobile, mobile);
        type(a, R.id.etPassword, "secret1");
        type(a, R.id.etCPassword, "secret1");
        a.findViewById(R.id.btnRegister).performClick();
        TestServer.nextStarted(a);
    }

    private static void guest() throws Exception {
        // Guest entry from the login screen leaves an un-registered session.
        Activity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("is_from", "splash")).setup().get();
        a.findViewById(R.id.tvTempRegister).performClick();
        TestServer.nextStarted(a);
    }

    /** PlaceViewActivity as the home list opens it, once the profile call has been answered. */
    private static Activity place(String homeId) throws Exception {
        Activity a = Robolectric.buildActivity(PlaceViewActivity.class,
                new Intent().putExtra("home_id", homeId)).setup().get();
        replied();
        return a;
    }

    /** Taps the requirements toggle and waits for the list. */
    private static Activity requirements(Activity a) throws Exception {
        a.findViewById(R.id.llRequirements).performClick();
        replied();
        return a;
    }

    private static Activity transactions() throws Exception {
        // The list is opened from home's button and built from the intent home started.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.btnTransactions).performClick();
        Activity list = Robolectric.buildActivity(TransactionsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        replied();
        return list;
    }

    // ---- small helpers ----

    /** Waits until the progress dialog the last call showed is gone, then lets the screen settle. */
    private static void replied() throws Exception {
        // Read at once, before the reply can show another dialog, so this is the dialog the last
        // tap opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !progress.isShowing());
        settle();
    }

    /** Runs what the reply posted (broadcasts) and a few frames, so the lists lay out their rows. */
    private static void settle() {
        // 100 ms of main-looper time runs posted broadcasts and lays out the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(Activity a, int row, int id) throws Exception {
        row(a, row).findViewById(id).performClick();
        // Each cart button sends a request, so the click waits for its reply.
        replied();
    }

    private static void assertTotals(Activity a, String items, String tax, String total) {
        assertEquals("₹ " + items, text(a, R.id.tvTotal));
        assertEquals("₹ " + tax, text(a, R.id.tvCharge));
        assertEquals("₹ " + total, text(a, R.id.tvFinalTotal));
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rvNotifications);
    }

    private static View row(Activity a, int position) {
        // findViewByPosition returns only rows that are laid out, which is why every helper
        // settles first.
        return rows(a).getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Whether a snack bar with this text is on the screen. */
    private static boolean snack(Activity a, String text) {
        // Compares with the snack bar text TestServer finds on the screen, without waiting.
        return text.equals(TestServer.snackbar(a));
    }
}
