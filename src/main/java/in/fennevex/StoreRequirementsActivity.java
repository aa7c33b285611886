/*
 * Shows a list of store requirements near the user's saved home location, lets the user search
 * them, shows cart totals and leads on to checkout or login. onCreate wires the views and
 * listeners, falls back to a default city and calls getRequirements. That method fetches from the
 * API and refills requirementList and requirementListAll together. Swipe-to-refresh and a location
 * picked in LocationActivity call it again. The totals fields are written both by the API response
 * and by the local broadcast receiver, and the continue button reads them; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.Adapter.StoreRequirementListAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Requirement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class StoreRequirementsActivity extends AppCompatActivity {

    /**
     * Key given to the MaterialShowcaseSequence that runs the two-step tutorial over the search
     * icon and the location label.
     */
    private static final String SHOWCASE_ID = "REQUIREMENT_INTRO";

    private SearchView searchView;
    private SessionManager sessionManager;
    private String name, home_city;
    /**
     * Sent as the "home_id" extra on checkout. It starts as "0", and the loop in getRequirements
     * writes only to a local variable with the same name.
     */
    private String home_id = "0";
    private ApiInterface apiInterface;


    private RecyclerView rvRequirements;
    /**
     * requirementList backs the adapter. requirementListAll keeps the full last response, so the search can
     * restore or refilter it. Both are refilled together from the same JSON.
     */
    private ArrayList<Requirement> requirementList;
    private ArrayList<Requirement> requirementListAll;

    private RelativeLayout llRequirement;
    private Bundle extra;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imgHomeIcon, imgImage, imgTLocation;
    private TextView tvRequirements, tvTotal, tvFinalTotal, tvCharge, tvEmpty, tvTLocation, tvTitle;
    private LinearLayout llContinue, llTotal;
    ImageView imgClear, imgsearch;
    EditText etSearch;
    private StoreRequirementListAdapter adapter;

    /**
     * These three totals hold the amounts as display strings, without the currency sign. The API
     * response and mMessageReceiver both overwrite them, and the continue button forwards them to
     * AddUserDetailsActivity.
     */
    private String total_item_amount = "";
    private String total_tax = "";
    private String total_amount = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_requirements);
        initCollapsingToolbar();
        // Registered before any view lookup, but mMessageReceiver touches tvCharge and the
        // layouts. It works as long as no "item-message" broadcast arrives before onCreate
        // finishes; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("item-message"));
        sessionManager = new SessionManager(this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        llRequirement = findViewById(R.id.llRequirement);
        llContinue = findViewById(R.id.llContinue);
        llTotal = findViewById(R.id.llTotal);
        llTotal.setVisibility(View.GONE);
        llContinue.setVisibility(View.GONE);

        tvRequirements = findViewById(R.id.tvRequirements);
        imgImage = findViewById(R.id.imgImage);
        tvFinalTotal = findViewById(R.id.tvFinalTotal);
        tvCharge = findViewById(R.id.tvCharge);
        tvTotal = findViewById(R.id.tvTotal);
        etSearch = findViewById(R.id.etSearch);
        imgClear = findViewById(R.id.imgClear);
        imgsearch=findViewById(R.id.imgsearch);
        extra = getIntent().getExtras();
        imgTLocation = findViewById(R.id.imgTLocation);
        tvTLocation = findViewById(R.id.tvTLocation);

        tvEmpty = findViewById(R.id.tvEmpty);
        rvRequirements = findViewById(R.id.rvNotifications);
        rvRequirements.setHasFixedSize(true);
        rvRequirements.setLayoutManager(new LinearLayoutManager(this));
        requirementList = new ArrayList<>();
        requirementListAll = new ArrayList<>();
        // The adapter holds requirementList itself, so clearing or adding to that list must be followed
        // by a notify.
        adapter = new StoreRequirementListAdapter(this,requirementList);
        rvRequirements.setAdapter(adapter);
        rvRequirements.setNestedScrollingEnabled(false);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRequirements();
            }
        });
        listener();
        // Posting with zero delay runs the tutorial on the main thread after onCreate returns, not
        // inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorSequence(0);
            }
        }, 0);

        // With no saved city, a default city and its latitude and longitude are stored first. This
        // way the first getRequirements call always has coordinates to send.
        home_city = sessionManager.getHomeCity();
        if(home_city.equals("")) {
            home_city  = "Bengaluru";
            sessionManager.setHomeCity(home_city, String.valueOf(12.9193500), String.valueOf(77.5933320));
        }
        tvTLocation.setText(home_city);
        getRequirements();


    }

    /**
     * Builds two showcase items in order: the search icon with "Next", then the location label
     * with "Got it!". The second sets setDismissOnTouch(false), so only its dismiss button closes
     * it.
     */
    private void showTutorSequence(int delay) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(delay);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        // The item-shown callback is empty, so the listener has no effect on the sequence.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {


            }
        });
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imgsearch)
                .setDismissText("Next")
                .setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText("Search")
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentText("Search requirements")
                .setContentTextColor(getResources().getColor(R.color.white))
                .withCircleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(tvTLocation)
                .setDismissText("Got it!")
                .setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText("Location")
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentText("Select location for Orphanage homes and Old age homes.")
                .setContentTextColor(getResources().getColor(R.color.white))
                .withCircleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(false)
                .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        sequence.start();
    }
    /**
     * Sets the toolbar as the action bar with an Up arrow. The title stays blank until the app bar
     * is fully collapsed.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first offset callback, and reused
                // after that.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. For example, with range 300 an offset of -300 gives 0, and the title
                // shows. isShow makes sure the title is blanked only once, on the first callback
                // after leaving that state.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("Exclusive Store");
                    isShow = true;
                } else if(isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }
    /**
     * Wires all user input: location picking, search text, the clear button, the keyboard search
     * action, continue, and the tax info dialog.
     */
    public void listener(){
        tvTLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the label and the icon use request code 400, which onActivityResult matches
                // to read back the chosen coordinates.
                startActivityForResult(new Intent(StoreRequirementsActivity.this, LocationActivity.class), 400);
            }
        });

        imgTLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(StoreRequirementsActivity.this, LocationActivity.class), 400);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit hands the adapter requirementListAll before filtering. The filter
                // therefore starts from the full response every time, not from the last filtered
                // result. Blank or whitespace-only text just hands back the full list.
                if (!editable.toString().trim().equals("")) {
                    adapter.update(requirementListAll);
                    // android.widget.Filter does its filtering off the main thread, and results
                    // reach the adapter later.
                    adapter.getFilter().filter(editable);
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    adapter.update(requirementListAll);
                    imgClear.setVisibility(View.GONE);
                }
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                imgClear.setVisibility(View.GONE);
                adapter.update(requirementListAll);
            }
        });
        // Only the keyboard's search action is consumed (returns true). Any other action falls
        // through with false after resetting the adapter list.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = etSearch.getText().toString().trim();

                    if (!keyword.isEmpty()) {
                        adapter.update(requirementListAll);
                        adapter.getFilter().filter(keyword);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.update(requirementListAll);
                        imgClear.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    adapter.update(requirementListAll);
                    imgClear.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        llContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Registered users go to AddUserDetailsActivity with the current totals and
                // is_from "store". Any other user type is sent to LoginActivity with is_from
                // "donation".
                if (sessionManager.getUserType().equals("registered")) {
                    Intent intent = new Intent(StoreRequirementsActivity.this, AddUserDetailsActivity.class);
                    intent.putExtra("home_id", home_id);
                    intent.putExtra("home_name", name);
                    intent.putExtra("total_amount", total_amount);
                    intent.putExtra("donation_amount", total_item_amount);
                    intent.putExtra("tax_amount", total_tax);
                    intent.putExtra("is_from", "store");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreRequirementsActivity.this, LoginActivity.class);
                    intent.putExtra("is_from", "donation");
                    startActivity(intent);
                }
            }
        });
        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-cancelable info dialog about taxes; only its "ok" button dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(StoreRequirementsActivity.this);
                builder.setTitle("Tax and Charges");
                builder.setMessage("GST and Bank Transaction tax are applicable.");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

// Create the Alert dialog
                AlertDialog alertDialog = builder.create();
// Show the Alert Dialog box
                alertDialog.show();
                alertDialog.setCancelable(false);
            }
        });
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, and only the Up button finishes the activity.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
    /**
     * Shows a non-cancelable progress dialog and enqueues the requirements call with the session
     * id, user type and home coordinates. Both callbacks dismiss the dialog and stop the swipe
     * spinner, so neither stays on screen after a reply or a failure.
     */
    private void getRequirements() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,"processing...", false, false);
        Call<JsonElement> call = apiInterface.StoreRequirements(sessionManager.getId(), sessionManager.getUserType(), sessionManager.getHomeLatitude(), sessionManager.getHomeLongitude(), "30");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                // Both lists are emptied and the adapter notified before parsing. If the body is
                // null or malformed, the catch below leaves an empty list rather than stale items.
                requirementList.clear();
                requirementListAll.clear();
                adapter.notifyDataSetChanged();
                try {
                    Log.e("response", response.body().toString());
                    // The body must be a JSON array whose first object carries "status", and on
                    // success also "cart_total" and "data". A missing key throws and ends up in
                    // the catch.
                    JSONArray jsonArrayResponse = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArrayResponse.getJSONObject(0);
                    String status = jsonObject.getString("status");

                    if(status.equalsIgnoreCase("success")) {
                        requirementList.clear();
                        requirementListAll.clear();
                        tvEmpty.setVisibility(View.GONE);

                        JSONObject cartTotal = jsonObject.getJSONArray("cart_total").getJSONObject(0);
                        // Re-encoding as ISO-8859-1 turns each character below 256 into one byte,
                        // and decoding as UTF-8 then merges multi-byte sequences. For example, the
                        // two characters 0xC3 0xA9 become one "é". Every string field from the
                        // response goes through this.
                        total_item_amount = new String(cartTotal.getString("total_amount").getBytes("ISO-8859-1"), "utf-8");
                        Log.e("response", total_amount);
                        total_tax = new String(cartTotal.getString("total_tax").getBytes("ISO-8859-1"), "utf-8");
                        total_amount = new String(cartTotal.getString("final_total").getBytes("ISO-8859-1"), "utf-8");
                        tvCharge.setText("₹ " + total_tax);
                        tvTotal.setText("₹ " + total_item_amount);
                        tvFinalTotal.setText("₹ " + total_amount);

                        // This is a string comparison. "0" hides the totals bar and continue
                        // button, but "0.00" would still show them. The same rule is repeated in
                        // mMessageReceiver.
                        if (!total_amount.isEmpty() && !total_amount.equals("0")) {
                            llContinue.setVisibility(View.VISIBLE);
                            llTotal.setVisibility(View.VISIBLE);
                        } else {
                            llContinue.setVisibility(View.GONE);
                            llTotal.setVisibility(View.GONE);
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray.length() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String id = new String(item.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                String name = new String(item.getString("name").getBytes("ISO-8859-1"), "utf-8");
                                String home_id = new String(item.getString("home_id").getBytes("ISO-8859-1"), "utf-8");
                                String home_name = new String(item.getString("home_name").getBytes("ISO-8859-1"), "utf-8");
                                String description = new String(item.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                String amount = new String(item.getString("amount").getBytes("ISO-8859-1"), "utf-8");
                                String photo = new String(item.getString("photo").getBytes("ISO-8859-1"), "utf-8");
                                String cart_quantity = new String(item.getString("cart_quantity").getBytes("ISO-8859-1"), "utf-8");

                                // Both lists were emptied above, so index i is the item just
                                // added. requirementListAll then holds the same Requirement
                                // objects, not copies.
                                requirementList.add(new Requirement(home_id, home_name, id, name, description, amount, photo, cart_quantity));
                                requirementListAll.add(requirementList.get(i));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if(status.equalsIgnoreCase("empty")) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        Utils.showSnackBarInfinite(StoreRequirementsActivity.this, "No Requirements found.");
                    } else {
                        Utils.showSnackBarInfinite(StoreRequirementsActivity.this, "Sorry, something went wrong");
                    }
                    // The keyboard is hidden only when parsing finishes without an exception.
                    Utils.hideKeyboard(StoreRequirementsActivity.this);
                }catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(StoreRequirementsActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(StoreRequirementsActivity.this, "Server Connection Error");
            }
        });

    }
    /**
     * Receives the local "item-message" broadcast and replaces the three totals with its extras.
     * It applies the same display and visibility rule as the API response, so cart changes update
     * the bar without a refetch.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            total_item_amount = intent.getStringExtra("total_item_amount");
            total_tax = intent.getStringExtra("total_tax");
            total_amount = intent.getStringExtra("total_amount");

            tvCharge.setText("₹ " + total_tax);
            tvTotal.setText("₹ " + total_item_amount);
            tvFinalTotal.setText("₹ " + total_amount);
            if(!total_amount.isEmpty() && !total_amount.equals("0")){
                llContinue.setVisibility(View.VISIBLE);
                llTotal.setVisibility(View.VISIBLE);
            } else {
                llContinue.setVisibility(View.GONE);
                llTotal.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a successful return from the location picker (request 400) is handled; other
        // results go straight to super.
        if (resultCode == RESULT_OK && requestCode == 400) {
            try {

                Bundle res = data.getExtras();
                // If either coordinate extra is missing or not numeric, Double.valueOf throws. The
                // outer catch then skips saving and refetching.
                String latitude = res.getString("latitude");
                String longitude = res.getString("longitude");
                Geocoder gcd = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // Reverse geocoding asks for one result. If it fails with IOException or finds
                    // no locality, home_city keeps its previous value, while the new coordinates are
                    // still saved below.
                    addresses = gcd.getFromLocation(Double.valueOf(latitude),
                            Double.valueOf(longitude), 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                        home_city = addresses.get(0).getLocality();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The chosen coordinates are saved even when the city name could not be resolved.
                // The list is then refetched if the session holds non-empty coordinates.
                Log.e("HomeCity", home_city);
                sessionManager.setHomeCity(home_city, latitude, longitude);
                tvTLocation.setText(home_city);
                if(!sessionManager.getHomeLatitude().isEmpty() && !sessionManager.getHomeLongitude().isEmpty()){
                    getRequirements();
                }

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
