/*
 * Reads the home and the three amounts from the launching intent, shows them, and on the donate
 * button posts them with the user's message and anonymous choice through ApiInterface.AddDonation.
 * The session supplies the user id and user type, so a login session should exist before this
 * screen opens. A reply whose first array element has status "success" opens ThankYouActivity and
 * closes this screen. Any other status, an unreadable body or a network failure keeps the user
 * here with a snackbar, so they can tap donate again.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last step of a donation: shows the home and the cart's amounts, takes a message and the
 * anonymous choice, and sends the donation. "is_from" "store" marks a donation from the store's
 * cart; any other value one from a home's cart.
 */
public class AddUserDetailsActivity extends AppCompatActivity {

    private ApiInterface apiInterface;
    private SessionManager sessionManager;
    private Bundle extra;
    /**
     * Set once in onCreate from the extras and sent unchanged. The amounts are never parsed or
     * recomputed here, so the shown figures and the sent figures are always the same text.
     */
    private String home_id, home_name, total_amount, donation_amount, tax_amount, is_from;

    private TextView tvHomeName, tvTotal, tvCharge, tvFinalTotal;
    private EditText etMessage;
    private CheckBox cbAnonymous;
    private Button btnDonate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_details);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        tvHomeName = findViewById(R.id.tvHomeName);
        tvTotal = findViewById(R.id.tvTotal);
        tvCharge = findViewById(R.id.tvCharge);
        tvFinalTotal = findViewById(R.id.tvFinalTotal);
        etMessage = findViewById(R.id.etMessage);
        cbAnonymous = findViewById(R.id.cbAnonymous);
        btnDonate = findViewById(R.id.btnDonate);

        // The caller must put extras on the intent; only is_from has a fallback, "home", when it
        // is missing.
        extra = getIntent().getExtras();
        home_id = extra.getString("home_id");
        home_name = extra.getString("home_name");
        total_amount = extra.getString("total_amount");
        donation_amount = extra.getString("donation_amount");
        tax_amount = extra.getString("tax_amount");
        is_from = extra.getString("is_from", "home");

        tvHomeName.setText(home_name);
        // The three rows show donation_amount as the cart total, tax_amount as the charge and
        // total_amount as the final figure, each as the caller's text behind a rupee sign.
        tvTotal.setText("₹ " + donation_amount);
        tvCharge.setText("₹ " + tax_amount);
        tvFinalTotal.setText("₹ " + total_amount);

        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDonation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    private void AddDonation() {
        String message = etMessage.getText().toString().trim();
        // The server receives the checkbox as the string "1" or "0".
        String is_anonymous = cbAnonymous.isChecked() ? "1" : "0";
        // Any is_from other than "store", including the default "home", is sent as "home", so the
        // server only ever sees one of these two sources.
        String source = is_from.equals("store") ? "store" : "home";

        // The dialog cannot be cancelled and stays until a callback dismisses it, which keeps the
        // user from starting a second donation while one is pending.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);
        Call<JsonElement> call = apiInterface.AddDonation(home_id, sessionManager.getId(), sessionManager.getUserType(),
                total_amount, donation_amount, tax_amount, message, is_anonymous, source);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Dismissed before any parsing that can throw, in both callbacks, so the dialog
                // never stays up after a reply.
                progressDialog.dismiss();
                try {
                    // Retrofit gives a null body for an HTTP error status, so toString throws here
                    // and the catch below shows the generic message.
                    Log.e("response", response.body().toString());
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // Only element 0 is read, and its status is compared ignoring case.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        startActivity(new Intent(AddUserDetailsActivity.this, ThankYouActivity.class));
                        // Closing this screen means back from the thank-you page does not return
                        // to a donation that was already sent.
                        finish();
                    } else {
                        Utils.ShowSnackBar(AddUserDetailsActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(AddUserDetailsActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(AddUserDetailsActivity.this, "Server Connection Error");
            }
        });
    }
}
