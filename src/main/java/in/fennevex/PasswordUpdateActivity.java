/*
 * Lets a signed-in user change their password by sending the session's user id, the current
 * password and a new one to the password-change endpoint. A tap on the update button validates the
 * three fields and submits at once. The connectivity check runs only after a request fails
 * outright, and it opens the no-internet dialog only when a DNS lookup also fails. The reply's
 * status maps to four outcomes: success closes the screen, two known rejections get their own
 * messages, and anything else gets a generic error. Reload in the dialog replays the button tap,
 * and the toolbar's home icon jumps to the home screen with a cleared task.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordUpdateActivity extends AppCompatActivity {

    private String oldPassword;
    private String password;
    private String confirmPassword;
    /**
     * Created in onCreate; supplies the user id sent with the change request.
     */
    private SessionManager sessionManager;

    private ApiInterface apiInterface;

    EditText etOldPassword;
    EditText etPassword;
    EditText etConfPassword;
    LinearLayout btnUpdate;
    /**
     * Custom home button inside the toolbar, used in place of the action bar's up arrow.
     */
    private ImageView imgHomeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update);

        Toolbar topHeader = findViewById(R.id.topHeader);
        // After setSupportActionBar the toolbar acts as the action bar, so getSupportActionBar
        // returns it on the next line.
        setSupportActionBar(topHeader);
        ActionBar actionBar = getSupportActionBar();
        // The built-in home/up button is turned off; navigation home goes through imgHomeIcon
        // instead.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        imgHomeIcon = topHeader.findViewById(R.id.imgHomeIcon);

        sessionManager = new SessionManager(this);

        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        etOldPassword = findViewById(R.id.etOldPassword);
        etPassword = findViewById(R.id.etPassword);
        etConfPassword = findViewById(R.id.etConfPassword);
        btnUpdate = findViewById(R.id.btnUpdate);

        listener();
    }

    private void listener() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No connectivity check precedes validation here; submission follows only if every
                // check passes.
                if (checkForm())
                    submitForm();
            }
        });
        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordUpdateActivity.this, HomePageActivity.class);
                // Clears the task so the home screen becomes the only activity; finish then closes
                // this one explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PasswordUpdateActivity.this.finish();
            }
        });
    }

    /**
     * Stops at the first failure: empty current password, empty new password, empty confirmation,
     * new password under 6 characters, then new and confirmation differing. The current password
     * is only checked for presence, so a 3-character one passes. All three values are trimmed, so
     * "  secret1 " is sent as "secret1".
     */
    private boolean checkForm() {
        oldPassword = etOldPassword.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        confirmPassword = etConfPassword.getText().toString().trim();

        if (oldPassword.isEmpty()) {
            Utils.ShowSnackBar(this, "Please enter current password");
            return false;
        }
        else if (password.isEmpty()) {
            Utils.ShowSnackBar(this, "Please enter password");
            return false;
        }
        else if (confirmPassword.isEmpty()) {
            Utils.ShowSnackBar(this, "Please re-enter password");
            return false;
        }

        else if (password.length() < 6) {
            Utils.ShowSnackBar(this, "Password must be at least 6 character long");
            return false;
        }

        else if (!password.equals(confirmPassword)) {
            Utils.ShowSnackBar(this, "Both password not match");
            return false;
        }

        return true;
    }

    private void submitForm() {
        // Not cancelable by the user; only onResponse or onFailure dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);

        // Sends the fields that checkForm has just filled, so checkForm must run first.
        Call<JsonElement> call = apiInterface.PasswordChange(sessionManager.getId(),oldPassword,password);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                Log.e("response",String.valueOf(response.body()));

                try {
                    // Expects a JSON array whose first object has a "status" string. A null body,
                    // as Retrofit gives for HTTP error replies, or any other shape throws and is
                    // reported by the catch as a generic error.
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String status = jsonObject.getString("status");

                    // Status strings are compared ignoring case, so "SUCCESS" also matches.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.ShowSnackBar(PasswordUpdateActivity.this, "Password changed successfully");
                        // Closes this screen and returns to whatever screen opened it.
                        PasswordUpdateActivity.this.finish();
                    }
                    else if (status.equalsIgnoreCase("wrong_old_password")){
                        Utils.ShowSnackBar(PasswordUpdateActivity.this, "Wrong Old Password");
                    }

                    else if (status.equalsIgnoreCase("same_old_password")){
                        Utils.ShowSnackBar(PasswordUpdateActivity.this, "You can't use new password same as old");
                    }

                    else {
                        Utils.ShowSnackBar(PasswordUpdateActivity.this, "Sorry, something went wrong");
                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                    Utils.ShowSnackBar(PasswordUpdateActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("response",String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(PasswordUpdateActivity.this, "Server Connection Error");
                // Only a failing lookup changes anything here: it opens the no-internet dialog,
                // while a succeeding one leaves just the message above.
                isConnected(PasswordUpdateActivity.this);

            }
        });
    }

    public void isConnected(final Context context) {
        // Declared locally so it can use the context argument for the dialog.
        class RetrieveTask extends AsyncTask<String,Void,Boolean> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    // A resolved address counts as being online; any exception counts as offline.
                    InetAddress inetAddress = InetAddress.getByName("google.com");
                    Log.d("netcheck", inetAddress.toString());
                    Utils.ShowSnackBar(context, "Sorry, something went wrong");
                    return true;

                }catch (Exception ex){
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Nothing is shown here when the lookup succeeds.
                if(!aBoolean){
                    ShowNoInternetDialog(context);

                }
            }
        }

        new RetrieveTask().execute();
    }


    /**
     * Builds the no-internet dialog from a custom layout with close and reload actions.
     */
    public void ShowNoInternetDialog(final Context context) {
        View mView;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mView = layoutInflater.inflate(R.layout.layout_no_internet, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();

        TextView tvClose = mView.findViewById(R.id.tvClose);
        TextView tvReload = mView.findViewById(R.id.tvReload);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Replays the update button's listener, which revalidates the fields and resubmits
                // if they pass.
                btnUpdate.callOnClick();
            }
        });

        // Taps outside leave it open; only the two actions or Back close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
