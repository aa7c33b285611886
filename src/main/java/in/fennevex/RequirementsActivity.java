/*
 * Shows the requirement items for one home with the item total, charges and final total, and lets
 * the user continue to donate. onCreate reads home_id and starts GetProfile, which fetches the
 * home details, keeps the home's name and then calls getRequirements to fill requirementList and
 * the totals. The totals can also change through the "item-message" local broadcast, which is
 * registered in onCreate and unregistered in onDestroy. The continue bar appears only when the
 * final total is neither empty nor "0". Tapping it sends registered users to
 * AddUserDetailsActivity with the amounts, and other users to LoginActivity.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class RequirementsActivity extends AppCompatActivity {

    /**
     * The views and fields below are assigned in onCreate or by the network callbacks, and both
     * callbacks and the broadcast receiver write to them.
     */
    private RelativeLayout llRequirement;
    private LinearLayout llContinue;
    private ImageView imgHomeIcon,imgImage;
    private TextView tvTitle,tvRequirements,tvFinalTotal,tvTotal,tvCharge,tvEmpty;
    private SessionManager sessionManager;
    private Bundle extra;
    /**
     * Comes from the "home_id" extra and is sent with both requests and handed to the adapter and
     * to AddUserDetailsActivity.
     */
    private String home_id="";
    private ApiInterface apiInterface;
    private RecyclerView rvRequirements;
    private RequirementListAdapter adapter;
    private ArrayList<Requirement> requirementList;
    private String website;
    /**
     * The three totals start as "" and hold the server's strings unchanged. total_item_amount is
     * passed on as "donation_amount", total_tax as "tax_amount" and total_amount as
     * "total_amount".
     */
    private String latitude,longitude,total_item_amount="",total_tax="",total_amount="",name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requirements);

        // The receiver updates the totals for as long as the activity exists, because the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("item-message"));

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The built-in up arrow is disabled; imgHomeIcon is shown with a back image and finishes
        // the screen instead.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        imgHomeIcon = toolbar.findViewById(R.id.imgHomeIcon);
        tvTitle = toolbar.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        imgHomeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_icon_back));
        tvTitle.setText("Requirements");

        sessionManager = new SessionManager(this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        llRequirement = findViewById(R.id.llRequirement);
        llContinue = findViewById(R.id.llContinue);
        // Stays hidden until a response or broadcast brings a final total other than "" or "0".
        llContinue.setVisibility(View.GONE);
        tvRequirements = findViewById(R.id.tvRequirements);
        imgImage = findViewById(R.id.imgImage);
        tvFinalTotal = findViewById(R.id.tvFinalTotal);
        tvCharge = findViewById(R.id.tvCharge);
        tvTotal = findViewById(R.id.tvTotal);

        extra = getIntent().getExtras();
        // Falls back to "0" when the key is absent, and "0" is not "", so GetProfile still runs in
        // that case.
        home_id = extra.getString("home_id","0");

        if (!home_id.equals("")){
            // The request is asynchronous, and Retrofit delivers its callback on the main thread
            // after onCreate returns. So tvEmpty, requirementList and adapter, assigned below, are set
            // before the response is handled. GetProfile loads the requirements itself.
            GetProfile();
        }

        // tvEmpty is shown when there are no requirements and hidden when items arrive.
        tvEmpty = findViewById(R.id.tvEmpty);

        rvRequirements = findViewById(R.id.rvNotifications);
        rvRequirements.setHasFixedSize(true);
        rvRequirements.setLayoutManager(new LinearLayoutManager(this));

        requirementList = new ArrayList<>();

        // The adapter keeps this list instance, and the callbacks clear and refill it in place
        // before notifying, so replacing requirementList with a new list would leave the adapter
        // showing stale data.
        adapter = new RequirementListAdapter(this, requirementList,home_id);
        rvRequirements.setAdapter(adapter);
        rvRequirements.setNestedScrollingEnabled(false);

        listener();
    }

    public void listener() {

        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "registered" is the user type that RegisterActivity stores in the session after
                // a successful registration.
                if (sessionManager.getUserType().equals("registered")) {

                    Intent intent = new Intent(RequirementsActivity.this, AddUserDetailsActivity.class);
                    intent.putExtra("home_id", home_id);
                    // name is assigned by GetProfile, which onCreate starts.
                    intent.putExtra("home_name", name);
                    // The amounts are the latest ones, whether they came from getRequirements or
                    // from the broadcast receiver.
                    intent.putExtra("total_amount", total_amount);
                    intent.putExtra("donation_amount", total_item_amount);
                    intent.putExtra("tax_amount", total_tax);
                    intent.putExtra("is_from", "home");
                    startActivity(intent);
                }else {

                    Intent intent = new Intent(RequirementsActivity.this, LoginActivity.class);
                    // Marks the login flow as coming from a donation; RegisterActivity finishes
                    // instead of opening the home page when it gets this value.
                    intent.putExtra("is_from", "donation");
                    startActivity(intent);
                }
            }
        });

        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RequirementsActivity.this);
                builder.setTitle("Tax and Charges");
                builder.setMessage("GST and Bank Transaction tax are applicable.");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Applied after show, it still stops the back key from closing the dialog, so only
                // the ok button dismisses it.
                alert.setCancelable(false);
            }

        });



    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no total update can reach views of a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Loads the home details; its success path is what starts getRequirements, so the list is
     * never fetched when this call fails or returns another status.
     */
    private void GetProfile() {

        // The dialog cannot be cancelled and is dismissed first in both callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);

        apiInterface.HomeDetails(home_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                progressDialog.dismiss();

                String status;
                try {

                    Log.e("response", response.body().toString());

                    JSONArray jsonArray = new JSONArray(response.body().toString());

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Element 0 of the response array carries "status" and, on success, the "data"
                    // array of homes.
                    status = jsonObject.getString("status");

                    if (status.equalsIgnoreCase("success")) {


                        JSONArray data = jsonObject.getJSONArray("data");

                        if(data.length()!=0) {

                            for (int i=0;i<data.length();i++) {

                                JSONObject home = data.getJSONObject(i);

                                // Each value's characters are turned back into ISO-8859-1 bytes
                                // and decoded as UTF-8, which repairs UTF-8 text that was read as
                                // Latin-1: the two characters "Ã©" become "é".
                                String id = new String(home.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                // The name field is overwritten on each pass, so after the loop it
                                // holds the name from the last element of data.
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
                                String created = new String(home.getString("created").getBytes("ISO-8859-1"), "utf-8");
                                String image = new String(home.getString("photo").getBytes("ISO-8859-1"), "utf-8");

                                String location = "";

                                // Parts are joined with " , " even when the address is empty: an
                                // address of "", city "Pune" and state "MH" give " , Pune , MH".
                                if (!address.isEmpty()) {
                                    location = address;
                                }
                                if (!city.isEmpty()) {
                                    location = location + " , " + city;
                                }
                                if (!state.isEmpty()) {
                                    location = location + " , " + state;
                                }
                                if (!pincode.isEmpty()) {
                                    location = location + " , " + pincode;
                                }

                                // Each element of data clears the list and starts its own
                                // getRequirements request, so a single-element response triggers
                                // exactly one fetch.
                                requirementList.clear();

                                adapter.notifyDataSetChanged();
                                getRequirements();
                            }
                        }


                    }else if (status.equalsIgnoreCase("empty_list")) {
                        Utils.showSnackBarInfinite(RequirementsActivity.this, "No Home found.");
                    } else {
                        Utils.showSnackBarInfinite(RequirementsActivity.this, "Sorry, something went wrong");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON errors, missing keys and a null body all end here, with no requirements
                    // loaded.
                    Utils.ShowSnackBar(RequirementsActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(RequirementsActivity.this, "Server Connection Error");
            }
        });


    }

    /**
     * Sends home_id together with the session's id and user type, and rebuilds the list and the
     * three totals from the response.
     */
    private void getRequirements() {

        final ProgressDialog progressDialog = ProgressDialog.show(RequirementsActivity.this, null, "processing...", false, false);

        apiInterface.HomeRequirements(home_id,sessionManager.getId(),sessionManager.getUserType()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                progressDialog.dismiss();
                // Cleared before parsing, so a failed or non-success response leaves no earlier
                // items in the list.
                requirementList.clear();
                String status;
                try {

                    Log.e("response", response.body().toString());

                    JSONArray jsonArray = new JSONArray(response.body().toString());

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    status = jsonObject.getString("status");

                    if (status.equalsIgnoreCase("success")) {

                        requirementList.clear();
                        tvEmpty.setVisibility(View.GONE);
                        // The totals come from the first object of "cart_total": its
                        // "total_amount" becomes total_item_amount, "total_tax" becomes total_tax,
                        // and "final_total" becomes total_amount.
                        JSONObject cartTotal = jsonObject.getJSONArray("cart_total").getJSONObject(0);

                        total_item_amount = new String(cartTotal.getString("total_amount").getBytes("ISO-8859-1"), "utf-8");
                        Log.e("response", total_amount);
                        total_tax = new String(cartTotal.getString("total_tax").getBytes("ISO-8859-1"), "utf-8");
                        total_amount = new String(cartTotal.getString("final_total").getBytes("ISO-8859-1"), "utf-8");

                        tvCharge.setText("₹ "+total_tax);
                        tvTotal.setText("₹ "+total_item_amount);
                        tvFinalTotal.setText("₹ "+total_amount);

                        // The comparison is on strings: "" or exactly "0" hides the continue bar,
                        // and a value such as "150" shows it.
                        if (!total_amount.isEmpty() && !total_amount.equals("0")){
                            llContinue.setVisibility(View.VISIBLE);
                        }else {
                            llContinue.setVisibility(View.GONE);
                        }

                        JSONArray data = jsonObject.getJSONArray("data");

                        // An empty data array keeps the success totals but shows tvEmpty instead
                        // of items.
                        if(data.length()==0) {

                            tvEmpty.setVisibility(View.VISIBLE);

                        }
                        else {

                            tvEmpty.setVisibility(View.GONE);


                            for (int i = 0; i < data.length(); i++) {

                                JSONObject item = data.getJSONObject(i);

                                String id = new String(item.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                String name = new String(item.getString("name").getBytes("ISO-8859-1"), "utf-8");
                                String description = new String(item.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                String amount = new String(item.getString("amount").getBytes("ISO-8859-1"), "utf-8");
                                String photo = new String(item.getString("photo").getBytes("ISO-8859-1"), "utf-8");
                                String cart_qty = new String(item.getString("cart_quantity").getBytes("ISO-8859-1"), "utf-8");

                                // The Requirement arguments are id, name, description, amount,
                                // photo and the cart quantity, in that order.
                                requirementList.add(new Requirement(id, name, description, amount, photo,cart_qty));
                            }

                            // Notified once after the whole loop, so the RecyclerView redraws only
                            // after every item has been added.
                            adapter.notifyDataSetChanged();
                        }
                    }else if (status.equalsIgnoreCase("empty")) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        Utils.showSnackBarInfinite(RequirementsActivity.this, "No Requirements found.");
                    } else {
                        Utils.showSnackBarInfinite(RequirementsActivity.this, "Sorry, something went wrong");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(RequirementsActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(RequirementsActivity.this, "Server Connection Error");
            }
        });

    }

    /**
     * Expects "total_item_amount", "total_tax" and "total_amount" as string extras and applies
     * them the same way getRequirements applies the cart totals, using the same rule for showing
     * the continue bar.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            total_item_amount=intent.getStringExtra("total_item_amount");
            total_tax=intent.getStringExtra("total_tax");
            total_amount=intent.getStringExtra("total_amount");

            tvCharge.setText("₹ "+total_tax);
            tvTotal.setText("₹ "+total_item_amount);
            tvFinalTotal.setText("₹ "+total_amount);

            // This uses the same string check as getRequirements, so a broadcast total of "0"
            // hides the continue bar again.
            if (!total_amount.isEmpty() && !total_amount.equals("0")){
                llContinue.setVisibility(View.VISIBLE);
            }else {
                llContinue.setVisibility(View.GONE);
            }



        }
    };



}
