/*
 * Collects a name, email, mobile number and matching password, checks them on the device, then
 * registers the user with the server and opens a login session. A tap on the register button runs
 * checkForm, reads the stored token from preferences, and goes on only when that token is
 * non-empty. A background DNS lookup then chooses between the no-connection dialog and submitForm.
 * submitForm sends the form fields, the token and the session's current id, and on success stores
 * the returned user in SessionManager. The dialog's reload action replays the whole register tap,
 * so validation and the token check run again.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

public class RegisterActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused for every registration attempt.
     */
    private ApiInterface apiInterface;
    LinearLayout btnRegister;
    private SessionManager sessionManager;
    private EditText etName, etEmail, etMobile, etPassword, etCPassword;
    /**
     * Filled by checkForm on each tap, and submitForm sends these fields, so checkForm must
     * succeed before any request is made.
     */
    private String name, email, mobile, password, cpassword;
    private TextView tvLogin;
    private Bundle extra;
    /**
     * is_from equal to "donation" makes a successful registration just finish; any other value,
     * including the "splash" default, opens HomePageActivity in a fresh task. temp_user_id starts
     * as "0", is replaced in onCreate by the session id, and is sent with the registration.
     */
    private String is_from, device_id, temp_user_id="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        sessionManager = new SessionManager(this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        btnRegister = findViewById(R.id.btnRegister);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        etCPassword = findViewById(R.id.etCPassword);
        tvLogin = findViewById(R.id.tvLogin);

        // Only attaches listeners, so it may run before the extras are read: no click can arrive
        // until onCreate has returned.
        listener();

        extra = getIntent().getExtras();
        // With no extras at all, or no "is_from" key, the screen behaves as if opened from
        // "splash".
        is_from = extra == null ? "splash" : extra.getString("is_from","splash");

        // Whatever id the session holds now is sent as the temporary user id when the user
        // registers.
        temp_user_id = sessionManager.getId();
    }


    private void listener() {

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkForm stops at the first rule that fails and shows that rule's snackbar, so
                // the user fixes one problem per tap.
                if (checkForm()) {

                    device_id = Firebase_deviceID();

                    // With an empty token the tap does nothing further and shows no message.
                    if(!device_id.equals("")) {

                        // Does not submit directly: the lookup runs in the background, and its
                        // result decides whether submitForm runs.
                        isConnected(RegisterActivity.this);
                    }

                }
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, so the user returns to the activity beneath it instead of
                // starting a new login screen.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections are consumed here, including ones
        // other than home.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return true;
    }


    /**
     * Every field is trimmed before checking, so surrounding spaces never count: a password typed
     * as "  abc12 " becomes "abc12", has 5 characters and fails the 6-character rule.
     */
    private boolean checkForm() {

        name = etName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        mobile = etMobile.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        cpassword = etCPassword.getText().toString().trim();

        if (name.isEmpty()) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter name");
            return false;
        }

        if (email.isEmpty()) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter Email");
            return false;
        }

        if (!Utils.isValidEmail(email)) {
            Utils.ShowSnackBar(RegisterActivity.this, "Invalid email address");
            return false;
        }

        if (mobile.isEmpty()) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter Mobile");
            return false;
        }

        // Only the length is checked here: after trimming the number must have exactly 10
        // characters, so 9 or 11 characters fail.
        if (mobile.length() != 10) {
            Utils.ShowSnackBar(RegisterActivity.this, "Invalid mobile number");
            return false;
        }

        if (password.isEmpty()) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter password");
            return false;
        }

        if (password.length() < 6) {
            Utils.ShowSnackBar(RegisterActivity.this, "Password must be at least 6 character long");
            return false;
        }

        if (cpassword.isEmpty()) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter password Again");
            return false;
        }

        // Both values are already trimmed, so "secret1 " and "secret1" count as the same password.
        if (!cpassword.equals(password)) {
            Utils.ShowSnackBar(RegisterActivity.this, "Please enter same password");
            return false;
        }

        return true;
    }


    private void submitForm(String device_id) {

        // The dialog cannot be cancelled by the user; it is dismissed in both callbacks before the
        // result is handled.
        final ProgressDialog progressDialog = ProgressDialog.show(RegisterActivity.this, null, "processing...", false, false);

        // Arguments go in the order name, mobile, email, password, token, temporary id, which is
        // not the order the form lists them in.
        apiInterface.Register(name, mobile, email, password,device_id,temp_user_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                progressDialog.dismiss();
                Log.e("response", String.valueOf(response.body()));
                String status;

                try {

                    // The body is expected as a JSON array whose element 0 holds "status" and, on
                    // success, element 1 holds the user; a null body or a different shape throws
                    // and ends in the catch below.
                    JSONArray jsonArray = new JSONArray(response.body().toString());

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    status = jsonObject.getString("status");

                    if (status.equalsIgnoreCase("success")) {

                        JSONObject user = jsonArray.getJSONObject(1);
                        String id = user.getString("uid");
                        String name = user.getString("name");
                        String email = user.getString("email");
                        String mobile = user.getString("mobile");
                        String photo = user.getString("photo").trim();

                        // The "registered" user type is what RequirementsActivity checks before it
                        // lets the user continue to donate.
                        sessionManager.createLoginSession(id,name, email, mobile,photo,"registered");

                        if (is_from.equals("donation")){

                            finish();

                        }else {

                            Intent intent = new Intent(RegisterActivity.this, HomePageActivity.class);
                            // Clearing the task removes this screen and those below it, so
                            // pressing back from the home page cannot return to registration.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }  else if (status.equalsIgnoreCase("email_found")) {
                        Utils.ShowSnackBar(RegisterActivity.this, "Email Id already exists");
                        // On a duplicate email or mobile only the confirm-password field is
                        // cleared; the other entries stay for editing.
                        etCPassword.setText("");
                    }


                    else if (status.equalsIgnoreCase("mobile_found")) {
                        Utils.ShowSnackBar(RegisterActivity.this, "Mobile number already exists");
                        etCPassword.setText("");
                    }
                    else {
                        Utils.ShowSnackBar(RegisterActivity.this, "Sorry, something went wrong");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(RegisterActivity.this, "Sorry, something went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));
                // A transport failure shows the same dialog as a failed DNS check, so reload
                // retries the whole tap.
                ShowNoInternetDialog(RegisterActivity.this);
            }
        });
    }

    /**
     * Reads "firebase_token" from the private "firebase_sh" preferences and returns "" when no
     * token is stored.
     */
    public String Firebase_deviceID() {
        SharedPreferences preferences = getSharedPreferences("firebase_sh", Context.MODE_PRIVATE);
        String device_id = preferences.getString("firebase_token", "");

        Log.e("device_id",device_id);
        return device_id;
    }

    public void isConnected(final Context context) {

        // DNS resolution blocks, so it runs in doInBackground off the main thread, and
        // onPostExecute acts on the result back on the main thread.
        class RetrieveTask extends AsyncTask<String, Void, Boolean> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... voids) {

                try {
                    // Any failure to resolve the host, for example with no network, is caught
                    // below and reported as false.
                    InetAddress ipAddr = InetAddress.getByName("google.com");
                    Log.d("netcheck", ipAddr.toString());
                    return true;

                } catch (Exception e) {
                    return false;
                }

            }

            /**
             * Overrides AsyncTask's hook even without the annotation; it submits with the
             * device_id field read at tap time.
             */
            protected void onPostExecute(Boolean b) {

                if(!b) {
                    ShowNoInternetDialog(context);
                } else {
                    submitForm(device_id);
                }


            }
        }
        RetrieveTask retrieveTask = new RetrieveTask();
        retrieveTask.execute();
    }

    /**
     * Inflates layout_no_internet into a dialog that touches outside it cannot close. Close only
     * dismisses it, while reload dismisses it and replays the register button's click.
     */
    public void ShowNoInternetDialog(Context context) {

        LayoutInflater li = LayoutInflater.from(context);
        View promptView = li.inflate(R.layout.layout_no_internet, null, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptView);

        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        TextView tvClose =promptView.findViewById(R.id.tvClose);
        TextView tvReload =promptView.findViewById(R.id.tvReload);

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
                // callOnClick runs the full listener again, so a form edited in the meantime is
                // validated again before resubmitting.
                btnRegister.callOnClick();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }
}
