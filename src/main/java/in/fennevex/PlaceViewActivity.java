/*
 * Shows one place's details fetched by its id. From there the user can open its document, get map
 * directions, or switch to a list of its requirements with a running cart total, then continue to
 * donation details or to login. onCreate binds the views, starts GetProfile, builds the list
 * adapter over requirementList and schedules a tutorial. GetProfile fills name, coordinates and
 * document, which the document and direction click handlers read later. The requirements toggle
 * calls getRequirements, which refills requirementList and sets the three totals; the local
 * broadcast receiver can overwrite those totals afterwards, and the continue click forwards
 * whichever values were set last.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;

import in.fennevex.Adapter.RequirementListAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Requirement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The place and cart values live in fields. Click handlers, Retrofit callbacks and the broadcast
 * receiver all run on the main thread and read whatever was stored last.
 */
public class PlaceViewActivity extends AppCompatActivity{


    TextView tvName, tvDetails, tvAddress, tvTiming, tvPhone,tvFinalTotal;

    private LinearLayout llContinue,llTotal;

    private TextView tvTotal, tvCharge;
    /**
     * home_id comes from the launching intent and keys both requests. name, latitude and longitude
     * stay null until GetProfile succeeds, which is why the direction handler checks for null as
     * well as empty.
     */
    private String home_id = "", name, latitude, longitude;

    ImageView imgHome;

    private Bundle extra;

    private String website;

    private ImageView imgHomeIcon,imgImage;

    private ApiInterface apiInterface;
    private SessionManager sessionManager;
    private String document;
    /**
     * Start empty and are replaced by getRequirements or by the broadcast receiver; llContinue
     * passes them on as total_amount, donation_amount and tax_amount.
     */
    private String total_item_amount = "", total_tax = "", total_amount = "";

    private TextView tvEmpty,tvRequirements;
    private RequirementListAdapter adapter;
    private RecyclerView rvRequirements;
    private RelativeLayout llRequirement;
    private LinearLayout llContent;

    LinearLayout llWebsite,llDirection,llRequirements;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_view);

        // The receiver is registered before any view is bound, but it only touches views when a
        // broadcast arrives, which happens after onCreate. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("item-message"));

        Toolbar myToolbar = findViewById(R.id.topHeader);
        setSupportActionBar(myToolbar);
        final ActionBar ab = getSupportActionBar();
        // No up arrow is shown; imgHomeIcon inside the toolbar is the navigation control, wired in
        // listener.
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        imgHomeIcon = myToolbar.findViewById(R.id.imgHomeIcon);

        sessionManager = new SessionManager(PlaceViewActivity.this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        llRequirement = findViewById(R.id.llRequirement);
        llContent=findViewById(R.id.llContent);
        llContinue=findViewById(R.id.llContinue);
        llTotal=findViewById(R.id.llTotal);
        // The totals bar and continue button stay hidden until a total other than empty or "0"
        // arrives from getRequirements or the receiver.
        llTotal.setVisibility(View.GONE);
        llContinue.setVisibility(View.GONE);
        llWebsite=findViewById(R.id.llWebsite);
        llDirection=findViewById(R.id.llDirection);
        llRequirements=findViewById(R.id.llRequirements);
        tvRequirements=findViewById(R.id.tvRequirements);

        imgHome=findViewById(R.id.imgHome);
        tvPhone=findViewById(R.id.tvPhone);
        tvTiming=findViewById(R.id.tvTiming);
        tvAddress=findViewById(R.id.tvAddress);
        tvDetails=findViewById(R.id.tvDetails);
        tvName=findViewById(R.id.tvName);


        imgImage=findViewById(R.id.imgImage);

        tvFinalTotal=findViewById(R.id.tvFinalTotal);
        tvCharge=findViewById(R.id.tvCharge);
        tvTotal=findViewById(R.id.tvTotal);

        extra = getIntent().getExtras();
        // getString with a default returns "0" when the key is absent, so the profile request is
        // skipped only when the extra is explicitly an empty string.
        home_id = extra.getString("home_id","0");

        if (!home_id.equals("")){
            GetProfile();
        }


        tvEmpty = findViewById(R.id.tvEmpty);

        rvRequirements = findViewById(R.id.rvNotifications);
        rvRequirements.setHasFixedSize(true);
        rvRequirements.setLayoutManager(new LinearLayoutManager(PlaceViewActivity.this));
        requirementList = new ArrayList<>();
        // The adapter holds this same list instance. Later clear() and add() calls on requirementList
        // only reach the screen after notifyDataSetChanged().
        adapter = new RequirementListAdapter(PlaceViewActivity.this, requirementList,home_id);
        rvRequirements.setAdapter(adapter);
        rvRequirements.setNestedScrollingEnabled(false);

            // Start on the details panel. This is the state the requirements toggle treats as
            // closed, so the first tap opens the list.
            llContent.setVisibility(View.VISIBLE);
            llRequirement.setVisibility(View.GONE);
            llRequirements.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_white));
            tvRequirements.setTextColor(getResources().getColor(R.color.black));



        listener();


        // Posting with no delay defers the tutorial until after onCreate has returned and the
        // views are in place.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorSequence(0);
            }
        }, 0);
    }




    /**
     * The showcase library keeps the sequence's progress under this id, so a user who has finished
     * it does not see it again.
     */
    private static final String SHOWCASE_ID = "PLACE_VIEW";

    private void showTutorSequence(int delay) {
        ShowcaseConfig config = new ShowcaseConfig();
        // The delay applies to every item in the sequence; onCreate passes 0.
        config.setDelay(delay);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {

            }
        });

        sequence.setConfig(config);

        // Items appear in the order they are added: document button, then direction button, then
        // requirements button.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(llWebsite)
                .setDismissText("Next")
                .setDismissStyle(android.graphics.Typeface.DEFAULT_BOLD)
                .setTitleText("Document")
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentText("Click here to see document")
                .setContentTextColor(getResources().getColor(R.color.white))
                .withRectangleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        // With setDismissOnTouch(false), tapping the mask does not advance; the user must tap the
        // dismiss text. In each builder the later setContentTextColor call is the one that stays
        // in effect.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(llDirection)
                .setDismissText("Next")
                .setDismissStyle(android.graphics.Typeface.DEFAULT_BOLD)
                .setTitleText("Direction")
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentText("Click here to get direction of google map.")
                .setContentTextColor(getResources().getColor(R.color.white))
                .withRectangleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(false)
                .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(llRequirements)
                .setDismissText("Got it!")
                .setDismissStyle(android.graphics.Typeface.DEFAULT_BOLD)
                .setTitleText("Requirements")
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentText("Click here to see requirements.")
                .setContentTextColor(getResources().getColor(R.color.white))
                .withRectangleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(false)
                .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        // start shows the first item, and the library moves to the next one as each is dismissed.
        sequence.start();
    }

    public void listener(){

        // NEW_TASK with CLEAR_TASK empties the current task so the home page becomes its only
        // activity; finish() then ends this one explicitly.
        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceViewActivity.this, HomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PlaceViewActivity.this.finish();
            }
        });

        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // document is assigned only by GetProfile, so before a successful profile load
                // this goes to the snackbar branch.
                if (document != null && !document.isEmpty()) {
                    if (!document.contains("http"))
                    {
                        document = "http://" + document;
                    }
                    try {
                        // The PDF screen receives the URL under media_url. If startActivity throws
                        // ActivityNotFoundException, a toast is shown instead.
                        Intent viewIntent = new Intent(PlaceViewActivity.this, PdfViewActivity.class);
                        viewIntent.putExtra("media_url", document);

                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PlaceViewActivity.this, "No Browser found", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Utils.ShowSnackBar(PlaceViewActivity.this,"Document not available.");
                }
            }
        });

        llDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both coordinates must be present, and only GetProfile assigns them.
                if (latitude != null && longitude != null && !latitude.isEmpty() && !longitude.isEmpty()) {
                    try {

                        // With latitude 12.9, longitude 77.6 and name Home, the query part becomes
                        // q=loc:12.9,77.6 (Home).
                        String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + name + ")";
                        // If no app can handle the view intent, the exception is caught and
                        // nothing is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                    }
                }else {
                    Utils.ShowSnackBar(PlaceViewActivity.this,"Direction not available.");
                }
            }
        });


        llRequirements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between the details and requirements panels, inverting its
                // colors to mark which one is open.
                if (llRequirement.getVisibility()==View.VISIBLE){
                    llContent.setVisibility(View.VISIBLE);
                    llRequirement.setVisibility(View.GONE);
                    llRequirements.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_white));
                    tvRequirements.setTextColor(getResources().getColor(R.color.black));
                }else {
                    llContent.setVisibility(View.GONE);
                    llRequirement.setVisibility(View.VISIBLE);
                    llRequirements.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_purple));
                    tvRequirements.setTextColor(getResources().getColor(R.color.white));

                    // Emptying the list and notifying first removes rows from a previous visit
                    // while the new fetch runs. getRequirements relies on this, because its
                    // empty-data branch does not notify the adapter.
                    requirementList.clear();
                    adapter.notifyDataSetChanged();
                    getRequirements();
                }

            }
        });

        llContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Registered users go on with the place and the latest totals. Anyone else is sent
                // to login, tagged as coming from a donation.
                if (sessionManager.getUserType().equals("registered")){
                    Intent intent = new Intent(PlaceViewActivity.this, AddUserDetailsActivity.class);
                    intent.putExtra("home_id", home_id);
                    intent.putExtra("home_name", name);
                    intent.putExtra("total_amount", total_amount);
                    intent.putExtra("donation_amount", total_item_amount);
                    intent.putExtra("tax_amount", total_tax);
                    intent.putExtra("is_from", "home");
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(PlaceViewActivity.this,LoginActivity.class);
                    intent.putExtra("is_from","donation");
                    startActivity(intent);
                }
            }
        });

        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PlaceViewActivity.this);
                alert.setTitle("Tax and Charges");
                alert.setMessage("GST and Bank Transaction tax are applicable.");
                alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();
                // Although it is called after show, setCancelable(false) still takes effect: back
                // presses and outside taps no longer close the dialog, so the ok button is the
                // only way out.
                dialog.setCancelable(false);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only the home item finishes the
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops updating this activity's
        // views once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }



    private void GetProfile(){
        // The dialog is not cancelable. It blocks the screen until onResponse or onFailure
        // dismisses it, which each does as its first step.
        final ProgressDialog progressDialog = ProgressDialog.show(PlaceViewActivity.this, null, "processing...", false, false);
        apiInterface.HomeDetails(home_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();

                try {


                    Log.e("response", response.body().toString());

                    // The body is a JSON array whose first element carries status and data. A
                    // missing key, an empty array or a null body throws and lands in the catch
                    // below.
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("status");
                    // Besides success, the empty_list status and any other status only produce a
                    // snackbar and leave the views unchanged.
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() != 0){
                            // Each element overwrites the same fields and views. With several
                            // places, the last one is what the screen and the click handlers use.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject home = data.getJSONObject(i);
                                // server text arrives as Latin-1 bytes of UTF-8; decode it again
                                String id = new String(home.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                name = new String(home.getString("name").getBytes("ISO-8859-1"), "utf-8");
                                String description = new String(home.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                String address = new String(home.getString("address").getBytes("ISO-8859-1"), "utf-8");
                                String city = new String(home.getString("city").getBytes("ISO-8859-1"), "utf-8");
                                String state = new String(home.getString("state").getBytes("ISO-8859-1"), "utf-8");
                                String pincode = new String(home.getString("pincode").getBytes("ISO-8859-1"), "utf-8");
                                String email = new String(home.getString("email").getBytes("ISO-8859-1"), "utf-8");
                                String phone = new String(home.getString("phone").getBytes("ISO-8859-1"), "utf-8");
                                website = new String(home.getString("website").getBytes("ISO-8859-1"), "utf-8");
                                String open_from = new String(home.getString("open_from").getBytes("ISO-8859-1"), "utf-8");
                                String open_till = new String(home.getString("open_till").getBytes("ISO-8859-1"), "utf-8");
                                latitude = new String(home.getString("latitude").getBytes("ISO-8859-1"), "utf-8");
                                longitude = new String(home.getString("longitude").getBytes("ISO-8859-1"), "utf-8");
                                String created_date = new String(home.getString("created").getBytes("ISO-8859-1"), "utf-8");
                                String photo = new String(home.getString("photo").getBytes("ISO-8859-1"), "utf-8");
                                document = new String(home.getString("document").getBytes("ISO-8859-1"), "utf-8");


                               // Address parts are joined with " , " and empty ones are skipped;
                               // e.g. address 12 Main Rd, empty city, state North and pincode
                               // 100001 give 12 Main Rd , North , 100001.
                               String local="";

                               if (!address.isEmpty()){
                                   local=address;
                               }

                               if (!city.isEmpty()){
                                   local = local.isEmpty() ? city : local + " , " + city;
                                }
                                if (!state.isEmpty()){
                                    local = local.isEmpty() ? state : local + " , " + state;
                                }
                                if (!pincode.isEmpty()) {
                                    local = local.isEmpty() ? pincode : local + " , " + pincode;
                                }

                               tvName.setText(name);
                               tvDetails.setText(description);
                               tvAddress.setText(local);
                               tvTiming.setText("Opens from "+ open_from +" to " + open_till);
                               tvPhone.setText("Phone number : " + phone);

                                // Disk and memory caching are both turned off, so the photo is
                                // fetched again on every load; the placeholder shows while it
                                // loads.
                                Glide.with(PlaceViewActivity.this)
                                        .load(photo)
                                        .placeholder(R.drawable.user_default)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .into(imgHome);
                            }
                        }
                    }else if (status.equalsIgnoreCase("empty_list")){
                        // The status outcomes use showSnackBarInfinite, while parse errors and
                        // network failures use ShowSnackBar.
                        Utils.showSnackBarInfinite(PlaceViewActivity.this,"No Home found.");
                    }else {
                        Utils.showSnackBarInfinite(PlaceViewActivity.this,"Sorry, something went wrong");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(PlaceViewActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On a network failure only a snackbar appears, and the fields keep their earlier
                // values.
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));

                Utils.ShowSnackBar(PlaceViewActivity.this, "Server Connection Error");
            }
        });
    }


    /**
     * The adapter has shared this list since onCreate. getRequirements fills it and the
     * requirements toggle clears it.
     */
    private ArrayList<Requirement> requirementList;

    /**
     * Sends the session's id and user type along with home_id and applies the returned items and
     * cart totals.
     */
    private void getRequirements() {

        final ProgressDialog progressDialog = ProgressDialog.show(PlaceViewActivity.this, null, "processing...", false, false);
        apiInterface.HomeRequirements(home_id,sessionManager.getId(),sessionManager.getUserType()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                // The list is cleared as soon as any response arrives, before parsing, so a failed
                // parse leaves it empty.
                requirementList.clear();
                try {
                    Log.e("response", response.body().toString());

                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        requirementList.clear();
                        tvEmpty.setVisibility(View.GONE);

                        // cart_total is an array whose first object holds total_amount, total_tax
                        // and final_total. These are stored as total_item_amount, total_tax and
                        // total_amount, in that order.
                        JSONObject cartTotal = jsonObject.getJSONArray("cart_total").getJSONObject(0);
                        total_item_amount = new String(cartTotal.getString("total_amount").getBytes("ISO-8859-1"), "utf-8");
                        Log.e("response",total_amount);
                        total_tax = new String(cartTotal.getString("total_tax").getBytes("ISO-8859-1"), "utf-8");
                        total_amount = new String(cartTotal.getString("final_total").getBytes("ISO-8859-1"), "utf-8");

                        tvCharge.setText("₹ "+total_tax);
                        tvTotal.setText("₹ "+total_item_amount);
                        tvFinalTotal.setText("₹ "+total_amount);

                        // The test is on the string. An empty value or exactly "0" hides the
                        // totals bar and continue button, while e.g. "250" shows them. The
                        // receiver applies the same rule.
                        if (!total_amount.isEmpty() && !total_amount.equals("0")) {
                            llContinue.setVisibility(View.VISIBLE);
                            llTotal.setVisibility(View.VISIBLE);
                        }else{
                            llContinue.setVisibility(View.GONE);
                            llTotal.setVisibility(View.GONE);
                        }


                        // Rows are appended and the adapter notified only when data is non-empty.
                        // An empty array just shows tvEmpty over the list that was already
                        // emptied.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            for (int i = 0; i < data.length(); i++){
                                JSONObject itemObj = data.getJSONObject(i);
                                String id = new String(itemObj.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                String name = new String(itemObj.getString("name").getBytes("ISO-8859-1"), "utf-8");
                                String description = new String(itemObj.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                String amount = new String(itemObj.getString("amount").getBytes("ISO-8859-1"), "utf-8");
                                String photo = new String(itemObj.getString("photo").getBytes("ISO-8859-1"), "utf-8");
                                String quantity = new String(itemObj.getString("cart_quantity").getBytes("ISO-8859-1"), "utf-8");


                                requirementList.add(new Requirement(id, name, description, amount, photo,quantity));
                            }
                            adapter.notifyDataSetChanged();
                        }


                    }else if (status.equalsIgnoreCase("empty")){
                        // The empty status hides the totals bar and continue button but leaves the
                        // stored totals as they were.
                        tvEmpty.setVisibility(View.VISIBLE);
                        llContinue.setVisibility(View.GONE);
                        llTotal.setVisibility(View.GONE);
                        Utils.showSnackBarInfinite(PlaceViewActivity.this,"No Requirements found.");
                    }else {
                        Utils.showSnackBarInfinite(PlaceViewActivity.this,"Sorry, something went wrong");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(PlaceViewActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // As in GetProfile, a failure closes the dialog and shows only a snackbar; the
                // list stays as cleared by the toggle.
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));

                Utils.ShowSnackBar(PlaceViewActivity.this, "Server Connection Error");
            }
        });
    }



    /**
     * Any local broadcast with action item-message replaces all three totals from its string
     * extras and reapplies the same show-or-hide rule. The continue click then forwards these
     * values instead of those from getRequirements.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            total_item_amount = intent.getStringExtra("total_item_amount");
            total_tax = intent.getStringExtra("total_tax");
            total_amount = intent.getStringExtra("total_amount");

            tvCharge.setText("₹ "+total_tax);
            tvTotal.setText("₹ "+total_item_amount);
            tvFinalTotal.setText("₹ "+total_amount);


            if (!total_amount.isEmpty() && !total_amount.equals("0")) {
                llContinue.setVisibility(View.VISIBLE);
                llTotal.setVisibility(View.VISIBLE);
            }else{
                llContinue.setVisibility(View.GONE);
                llTotal.setVisibility(View.GONE);
            }
        }
    };
}
