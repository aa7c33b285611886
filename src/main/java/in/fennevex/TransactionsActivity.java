/*
 * Shows the donation history for the id held in SessionManager. onCreate sets up the toolbar, the
 * home-icon handler and a RecyclerView backed by DonationAdapter, then calls GetDonationList,
 * which shows a non-cancellable progress dialog and sends the request. The Retrofit callback
 * parses the JSON reply by hand. It turns each record into a Donation with a multi-line item
 * summary and a converted date, and appends it to the list shared with the adapter. It also
 * switches between the list and the empty-state text, and every outcome closes the dialog first.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.Adapter.DonationAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Donation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsActivity extends AppCompatActivity {


    private TextView tvEmpty;
    private SessionManager sessionManager;
    private ImageView imgHomeIcon;
    private ArrayList<Donation> donationList = new ArrayList<>();
    private RecyclerView rvDonations;
    private ApiInterface apiInterface;
    private DonationAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // This must be assigned before listener() runs, because listener() attaches its click
        // handler to this view.
        imgHomeIcon = toolbar.findViewById(R.id.imgHomeIcon);

        sessionManager = new SessionManager(this);

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        listener();

        tvEmpty = findViewById(R.id.tvEmpty);
        rvDonations = findViewById(R.id.rvConnections);
        // This tells RecyclerView that its own size does not change when the adapter's contents
        // change, so appending rows does not force a relayout of the list view itself.
        rvDonations.setHasFixedSize(true);
        // The adapter gets this same list instance, so rows added to donationList appear
        // after notifyDataSetChanged.
        donationList = new ArrayList<>();
        rvDonations.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DonationAdapter(this, donationList);
        rvDonations.setAdapter(adapter);
        GetDonationList();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while
        // the request is still running. progressDialog is set by then because onCreate calls
        // GetDonationList.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu selection is reported as handled, though only the home id does anything,
        // which is to finish the screen.
        return true;
    }

    public void listener() {
        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TransactionsActivity.this, HomePageActivity.class);
                // NEW_TASK combined with CLEAR_TASK empties the current task before
                // HomePageActivity starts, so Back from the home page cannot return here. finish()
                // closes this screen explicitly.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }


    private void GetDonationList() {
        // The dialog cannot be cancelled by the user; only the success or failure callback below,
        // or the screen closing, closes it.
        progressDialog = ProgressDialog.show(this, null, "processing...", false, false);

        // The session id is the only request parameter. The reply comes back as a raw JsonElement,
        // which the code below turns into text and parses again with org.json.
        apiInterface.DonationList(
                sessionManager.getId()
        ).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    Log.e("response", String.valueOf(response.body()));
                    JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                    // Only the first element of the top-level array is read. An empty array, or no
                    // body at all, throws JSONException, which shows the generic snackbar.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String status = jsonObject.getString("status");
                    Log.e("response", status);
                    // The success check ignores case, but the "empty" check below is exact, so a
                    // status of "EMPTY" falls through to the generic error.
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // A success reply with an empty data array shows the empty-state view.
                        // Unlike the "empty" status, it shows no snackbar.
                        if (data.length() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            rvDonations.setVisibility(View.GONE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            rvDonations.setVisibility(View.VISIBLE);
                            for (int a = 0; a < data.length(); a++) {

                                JSONObject donation = data.getJSONObject(a);

                                // Each field is encoded to ISO-8859-1 bytes and decoded again as
                                // UTF-8. Every character up to U+00FF becomes one byte, which
                                // restores text whose UTF-8 bytes had been read as single Latin-1
                                // characters, while a character above U+00FF becomes '?' first.
                                // getString throws JSONException for any missing key, and that
                                // ends the whole parse.
                                String id = new String(donation.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                String donation_amount = new String(donation.getString("donation_amount").getBytes("ISO-8859-1"), "utf-8");
                                String tax_amount = new String(donation.getString("tax_amount").getBytes("ISO-8859-1"), "utf-8");
                                String total_amount = new String(donation.getString("total_amount").getBytes("ISO-8859-1"), "utf-8");
                                String donation_id = new String(donation.getString("donation_id").getBytes("ISO-8859-1"), "utf-8");
                                String is_anonymous = new String(donation.getString("is_anonymous").getBytes("ISO-8859-1"), "utf-8");
                                String donor_message = new String(donation.getString("donor_message").getBytes("ISO-8859-1"), "utf-8");
                                String home_name = new String(donation.getString("home_name").getBytes("ISO-8859-1"), "utf-8");
                                String transaction_id = new String(donation.getString("transaction_id").getBytes("ISO-8859-1"), "utf-8");
                                String data_list = new String(donation.getString("data_list").getBytes("ISO-8859-1"), "utf-8");
                                String created = new String(donation.getString("created").getBytes("ISO-8859-1"), "utf-8");


                                // data_list is a JSON array carried inside a string, so it is
                                // parsed a second time. Each element must hold description,
                                // quantity, unit_amount and t_amount, or getString throws.
                                JSONArray dataArray = new JSONArray(data_list);
                                String description_for = "";

                                for (int k = 0; k < dataArray.length(); k++) {
                                    JSONObject dataObject = dataArray.getJSONObject(k);
                                    String description = new String(dataObject.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                    Log.e("length ", "length "+description);
                                    String quantity = new String(dataObject.getString("quantity").getBytes("ISO-8859-1"), "utf-8");
                                    String unit_amount = new String(dataObject.getString("unit_amount").getBytes("ISO-8859-1"), "utf-8");
                                    String t_amount = new String(dataObject.getString("t_amount").getBytes("ISO-8859-1"), "utf-8");
                                    String share = description + " ( ₹ " + t_amount + " )";
                                    // A newline goes before every entry except the first. Items
                                    // Rice with t_amount 200 and Oil with t_amount 150 become
                                    // "Rice ( ₹ 200 )\nOil ( ₹ 150 )", with no trailing break.
                                    if (k != 0) {
                                        description_for = description_for + "\n";
                                    }
                                    description_for = description_for + share;
                                }

                                // The created value is passed through Utils.getTimeZoneDate, and
                                // the result is what DonationAdapter shows as the date.
                                String postedTime = Utils.getTimeZoneDate(created);

                                // The joined summary takes the data_list slot and the converted
                                // time takes the created slot, matching the getters
                                // DonationAdapter reads.
                                donationList.add(new Donation(id,donation_amount,tax_amount,total_amount,donation_id,
                                        is_anonymous,donor_message,home_name,transaction_id,description_for,postedTime));

                            }

                            // One refresh after the loop is enough, because the adapter holds this
                            // same list instance.
                            adapter.notifyDataSetChanged();
                        }

                    } else if (status.equals("empty")) {
                        Utils.ShowSnackBar(TransactionsActivity.this, "No Transactions available");
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvDonations.setVisibility(View.GONE);
                    } else {
                        Utils.ShowSnackBar(TransactionsActivity.this, "Sorry, something went wrong");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(TransactionsActivity.this, "Sorry, something went wrong");
                } catch (UnsupportedEncodingException e) {
                    // ISO-8859-1 and UTF-8 are charsets every Java platform must support, so this
                    // handler only logs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Transport failures such as no connection or a timeout come here, not to
                // onResponse. HTTP error statuses still reach onResponse, where the missing body
                // ends in the JSONException branch.
                progressDialog.dismiss();

                Log.e("response", String.valueOf(t.getMessage()));
                Utils.isConnected(TransactionsActivity.this);
            }
        });
    }
}
