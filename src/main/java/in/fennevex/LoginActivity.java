/*
 * Runs the sign-in screen: it validates the form, checks the network with a DNS lookup, then sends
 * login, temporary-registration or password-recovery requests through the Retrofit ApiInterface
 * and saves the outcome in SessionManager. Login and temporary registration run the same way: a
 * click handler reads input and the device id stored in shared preferences, an AsyncTask tests
 * connectivity off the main thread, and its onPostExecute starts the call. Each callback parses
 * the body as a JSON array whose first object holds a status string. The is_from extra decides
 * whether success just closes this screen or replaces the whole task with HomePageActivity, and
 * the forgot-password dialog keeps its step in its button text and shares forgotUserName with
 * resendOTP.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Screen that signs a user in, creates a temporary account, or starts password recovery, depending
 * on which control is clicked.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Retrofit service built once in onCreate and reused by every request method below.
     */
    private ApiInterface apiInterface;

    /**
     * Holds the logged-in user; its id seeds temp_user_id and successful calls overwrite it
     * through createLoginSession.
     */
    private SessionManager sessionManager;
    private TextView tvRegister, tvTempRegister;
    private LinearLayout btnLogin, llOr;
    private String device_id;
    /**
     * userName is filled by checkForm and read later by submitForm; forgotUserName is filled in
     * the dialog's first step and reused by the verify step and by resendOTP.
     */
    private String userName,forgotUserName;
    private String password;
    /**
     * Replaced in onCreate with the intent's "is_from" extra, or "splash" when it is absent, so
     * after onCreate it is never empty.
     */
    private String is_from = "";
    private Bundle extra;
    /**
     * Id of the session that existed when the screen opened, or "0" when there was none; it is
     * sent with the login request and with TempUserUpdate.
     */
    private String temp_user_id = "0";


    /**
     * These three views are package-private, unlike the other fields, and are bound in onCreate.
     */
    EditText etUserName;
    EditText etPassword;
    TextView tvForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

       etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        llOr = findViewById(R.id.llOr);
        sessionManager = new SessionManager(LoginActivity.this);

        // Must exist before any listener fires, since every request path calls apiInterface.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        tvRegister = findViewById(R.id.tvRegister);
        tvTempRegister = findViewById(R.id.tvTempRegister);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);

        // Listeners are attached before is_from is read below; this works because each handler
        // reads is_from when clicked, not when attached.
        listener();

        // With no saved session the id stays "0"; otherwise the saved id is kept, for example "42"
        // if a temporary account was made earlier.
        if (sessionManager.getId() == null) {
            temp_user_id = "0";

        } else {
            temp_user_id = sessionManager.getId();

        }

        extra = getIntent().getExtras();

        // Covers both a missing extras bundle and a bundle without the key; in either case the
        // screen behaves as if opened from the splash flow.
        is_from = extra == null ? "splash" : extra.getString("is_from", "splash");

        // In donation mode only real accounts are offered, so the temporary-register link and its
        // "or" divider are hidden.
        if (is_from.equals("donation")) {
            llOr.setVisibility(View.GONE);
            tvTempRegister.setVisibility(View.GONE);
        } else {
            llOr.setVisibility(View.VISIBLE);
            tvTempRegister.setVisibility(View.VISIBLE);
        }
    }

    public void listener() {
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting to a Handler on the main looper defers building the dialog until the
                // current click has finished being handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ShowForgotPasswordDialog(LoginActivity.this);
                    }
                });

            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForm also stores the trimmed username and password that submitForm later
                // sends.
                if (checkForm()) {

                    device_id = Firebase_deviceID();

                    // An empty device id means no token was ever stored; the click then does
                    // nothing and shows no message.
                    if (!device_id.equals("")) {
                        try {
                            // Any exception thrown while starting the check is swallowed, so the
                            // click silently ends.
                            isConnected(LoginActivity.this);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In donation mode this screen is finished so RegisterActivity replaces it;
                // otherwise login stays on the back stack beneath registration. Both branches pass
                // is_from on.
                if (is_from.equals("donation")) {
                    Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                    i.putExtra("is_from", is_from);
                    startActivity(i);
                    finish();

                } else {
                    Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                    i.putExtra("is_from", is_from);
                    startActivity(i);
                }
            }
        });

        tvTempRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temporary registration skips checkForm and needs only the stored device id.
                device_id = Firebase_deviceID();

                if (!device_id.equals("")) {
                    try {
                        isConnectedForTempRegister(LoginActivity.this);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Returns false at the first empty field, so only one message shows; an empty email hides the
     * password check. Input of only spaces counts as empty because of the trim.
     */
    private boolean checkForm() {
        userName = etUserName.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        if (userName.isEmpty()) {
            Utils.ShowSnackBar(this, "Please enter Email");
            return false;
        }

        if (password.isEmpty()) {
            Utils.ShowSnackBar(this, "Please enter password");
            return false;
        }
        return true;
    }

    /**
     * Must only run after checkForm has filled userName and password; isConnected is its only
     * caller here.
     */
    private void submitForm() {
       // Not cancelable, so the screen stays blocked until one of the two callbacks dismisses it.
       final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);
        apiInterface.Login(userName, password,temp_user_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    android.util.Log.e("response", response.body().toString());
                    // For an HTTP error status Retrofit leaves body() null, so the toString above
                    // throws and the catch shows the generic message.
                    JSONArray json = new JSONArray(response.body().toString());
                    String status = json.getJSONObject(0).getString("status");
                    android.util.Log.e("response", status);
                    if (status.equalsIgnoreCase("success")) {
                        // Index 1 holds the user object; a missing object or key throws
                        // JSONException and falls to the catch, leaving no session saved.
                        JSONObject user_obj = json.getJSONObject(1);
                        String uid = user_obj.getString("uid");
                        String name = user_obj.getString("name");
                        String email = user_obj.getString("email");
                        String mobile = user_obj.getString("mobile");
                        String photo = user_obj.getString("photo");
                        // Only the photo value is trimmed before it is stored.
                        photo= photo.trim();

                        // Stored with account type "registered", replacing any temporary session.
                        sessionManager.createLoginSession(uid, name, email, mobile, photo, "registered");

                        // Called after the session is saved.
                        Utils.sendDeviceId(LoginActivity.this);

                        // Donation mode returns to whichever screen opened login; otherwise
                        // NEW_TASK with CLEAR_TASK drops every earlier activity, so back cannot
                        // return here.
                        if (is_from.equals("donation")) {
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else if(status.equals("invalid")){

                        Utils.ShowSnackBar(LoginActivity.this, "Invalid credentials");
                        etPassword.setText("");

                    }
                    else {
                        Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                android.util.Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(LoginActivity.this, "Server Connection Error");
            }
        });

    }

    /**
     * Registers a temporary account keyed only by device_id, which the click handler set just
     * before the connectivity check.
     */
    private void submitTempRegister() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);
        apiInterface.TempRegister(device_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    android.util.Log.e("response", response.body().toString());
                    JSONArray json = new JSONArray(response.body().toString());
                    String status = json.getJSONObject(0).getString("status");
                    android.util.Log.e("response", status);
                    if (status.equalsIgnoreCase("success")) {
                        // A success reply must carry a second object with at least uid and photo.
                        JSONObject user_obj = json.getJSONObject(1);
                        String uid = user_obj.getString("uid");
                        String photo = user_obj.getString("photo");

                        // The temporary session gets a fixed display name "User", empty email and
                        // mobile, and account type "un-registered".
                        sessionManager.createLoginSession(uid, "User", "", "", photo, "un-registered");

                        // Same exit rule as login: donation mode closes this screen, other modes
                        // reset the task to HomePageActivity.
                        if (is_from.equals("donation")) {
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                    } else {
                        Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                android.util.Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(LoginActivity.this, "Server Connection Error");
            }
        });

    }

    /**
     * Returns the token saved under "firebase_token", or an empty string when none exists; both
     * click handlers treat empty as a reason to stop.
     */
    public String Firebase_deviceID() {

        SharedPreferences sh = getSharedPreferences("firebase_sh", MODE_PRIVATE);

        String device_id = sh.getString("firebase_token", "");

        android.util.Log.e("device_id", device_id);

        return device_id;

    }

    public void isConnected(final Context context) {

        // Local AsyncTask class: the network probe must run off the main thread, and the result
        // comes back to the main thread.
        class RetrieveTask extends AsyncTask<String, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }


            // A successful DNS lookup is taken as proof of internet access
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Any failure, including an unknown host, ends in the catch and reports no
                    // connection.
                    InetAddress ipAddr = InetAddress.getByName("google.com");
                    Log.d("netcheck", ipAddr.toString());
                    return true;

                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, so it can show a dialog or start the
                // Retrofit call directly.
                if (!result) {
                    ShowNoInternetDialog(context);
                } else {
                    submitForm();
                }
            }
        }
        RetrieveTask task = new RetrieveTask();
        task.execute();
    }


    /**
     * Offers close or retry; retry repeats the whole login click rather than just the request.
     */
    public void ShowNoInternetDialog(Context mContext) {
        // Inflated with no parent because AlertDialog supplies the container through setView.
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_internet, null, false);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        TextView tvClose = promptView.findViewById(R.id.tvClose);
        TextView tvReload = promptView.findViewById(R.id.tvReload);


        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Re-running the button click repeats checkForm, the device id read and the
                // network check, so edits made meanwhile are picked up.
                btnLogin.callOnClick();
            }
        });
        // Outside touches cannot dismiss it, leaving close and reload as the exits from the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Same DNS probe as isConnected, but success leads to submitTempRegister and failure to the
     * temporary-register version of the dialog.
     */
    public void isConnectedForTempRegister(final Context context) {

        class RetrieveTask extends AsyncTask<String, Void, Boolean> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }


            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // An exception of any kind here reports no connection.
                    InetAddress ipAddr = InetAddress.getByName("google.com");
                    Log.d("netcheck", ipAddr.toString());
                    return true;

                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    ShowNoInternetDialogForTempRegister(context);
                } else {
                    submitTempRegister();
                }
            }
        }
        RetrieveTask task = new RetrieveTask();
        task.execute();
    }


    /**
     * Same layout and behaviour as ShowNoInternetDialog, except reload repeats the
     * temporary-register click.
     */
    public void ShowNoInternetDialogForTempRegister(Context mContext) {
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_internet, null, false);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        TextView tvClose = promptView.findViewById(R.id.tvClose);
        TextView tvReload = promptView.findViewById(R.id.tvReload);


        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Re-triggers the temp-register handler, which re-reads the device id before
                // checking the network again.
                tvTempRegister.callOnClick();
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Forgot-password dialog with two steps. The step is chosen by the button text: text
     * containing "Send OTP" runs the request step, and any other text runs the verify step. Both
     * steps share the dialog and the forgotUserName field.
     */
    public void ShowForgotPasswordDialog(Context mContext)
    {
        // The dialog's views are local and captured by the listeners below, so each call builds a
        // fresh dialog in step one.
        View promptView= LayoutInflater.from(mContext).inflate(R.layout.layout_forgot_password,null,false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        final EditText etEmail = promptView.findViewById(R.id.etEmail);
        final EditText etOTP = promptView.findViewById(R.id.etOTP);
        final TextView tvEmail = promptView.findViewById(R.id.tvEmail);
        final TextView tvChange = promptView.findViewById(R.id.tvChange);
        final TextView tvResend = promptView.findViewById(R.id.tvResend);
        ImageView imgClose = promptView.findViewById(R.id.imgClose);
        final Button btnVerify = promptView.findViewById(R.id.btnVerify);


        // Starting state: only the email field and the button are visible.
        etOTP.setVisibility(View.GONE);
        tvEmail.setVisibility(View.GONE);
        tvChange.setVisibility(View.GONE);
        tvResend.setVisibility(View.GONE);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(btnVerify.getText().toString().contains("Send OTP"))
                {
                    // Saved in a field so the verify step and resendOTP send the same value even
                    // after etEmail is hidden.
                    forgotUserName = etEmail.getText().toString().trim();
                    if(forgotUserName.isEmpty())
                    {
                        Toast.makeText(LoginActivity.this,"Please enter Email/ mobile number", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, null, "processing...", false, false);

                        // The button stays enabled during the request, and the progress dialog
                        // covers the screen until a callback runs.
                        apiInterface.ForgotPassword(forgotUserName).enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                progressDialog.dismiss();
                                android.util.Log.e("response", String.valueOf(response.body()));
                                try
                                {
                                    JSONArray json = new JSONArray(response.body().toString());

                                    String status=json.getJSONObject(0).getString("status");
                                    // Switching the button text to "Verify" is what moves later
                                    // clicks to the verify branch.
                                    if(status.equalsIgnoreCase("otp_sent"))
                                    {
                                        btnVerify.setText("Verify");
                                        tvEmail.setVisibility(View.VISIBLE);
                                        etEmail.setVisibility(View.GONE);
                                        etOTP.setVisibility(View.VISIBLE);
                                        tvChange.setVisibility(View.VISIBLE);
                                        tvResend.setVisibility(View.VISIBLE);
                                        // Shows the address the code was sent to in place of the
                                        // hidden input field.
                                        tvEmail.setText(forgotUserName);
                                    }
                                    else if (status.equalsIgnoreCase("not_exist"))
                                    {
                                        Toast.makeText(LoginActivity.this,"Email/ mobile does not exist", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(LoginActivity.this,"Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                    Toast.makeText(LoginActivity.this,"Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                progressDialog.dismiss();
                                android.util.Log.e("response", String.valueOf(t.getMessage()));
                                Toast.makeText(LoginActivity.this,"Server Connection Error", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }


            else
            {
                // Trimmed, so an OTP made of spaces counts as empty and no request is sent.
                String otp = etOTP.getText().toString().trim();
                if(otp.isEmpty())
                {
                    Toast.makeText(LoginActivity.this,"Please enter OTP", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, null, "processing...", false, false);

                    // Sends the stored forgotUserName, not the current text of the hidden email
                    // field.
                    apiInterface.VerifyOTP(forgotUserName,otp).enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            progressDialog.dismiss();
                            android.util.Log.e("response", String.valueOf(response.body()));
                            try
                            {
                                JSONArray json = new JSONArray(response.body().toString());

                                String status=json.getJSONObject(0).getString("status");
                                if(status.equalsIgnoreCase("otp_matched"))
                                {
                                    // Closed before PasswordResetActivity starts, which receives
                                    // the username as "user_name"; this screen stays underneath.
                                    dialog.dismiss();
                                    Intent intent=new Intent(LoginActivity.this,PasswordResetActivity.class);
                                    intent.putExtra("user_name",forgotUserName);
                                    startActivity(intent);
                                }
                                else if (status.equalsIgnoreCase("otp_wrong"))
                                {
                                    Toast.makeText(LoginActivity.this,"Invalid OTP", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(LoginActivity.this,"Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception ex)
                            {
                                // Parse errors here show a snackbar, while the other outcomes use
                                // toasts.
                                ex.printStackTrace();
                                Utils.ShowSnackBar(LoginActivity.this,"Sorry, something went wrong");
                            }
                        }
                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            progressDialog.dismiss();
                            android.util.Log.e("response", String.valueOf(t.getMessage()));
                            Toast.makeText(LoginActivity.this,"Server Connection Error", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }




            }
        });


         tvChange.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Goes back to the first step. forgotUserName keeps its old value until the next "Send
                 // OTP" click overwrites it.
                 etEmail.setVisibility(View.VISIBLE);
                 tvEmail.setVisibility(View.GONE);
                 etOTP.setVisibility(View.GONE);
                 tvChange.setVisibility(View.GONE);
                 tvResend.setVisibility(View.GONE);
                 btnVerify.setText("Send OTP");

             }
         });

         tvResend.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The request runs in the background; its callback shows a second message with
                 // the server's result.
                 resendOTP();

                 // Shown at once, before any reply, so it appears even if the resend later fails.
                 Toast.makeText(LoginActivity.this,"OTP Sent", Toast.LENGTH_SHORT).show();
                 // Hidden after one use; it only reappears when "Change" returns to step one and a
                 // later "Send OTP" succeeds again.
                 tvResend.setVisibility(View.GONE);
             }
         });

        // Combined with setCancelable(false), neither outside touches nor back dismiss it; only
        // imgClose or a matched OTP does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelable(false);

    }

    /**
     * Repeats the ForgotPassword request for the stored forgotUserName. It does not change which dialog
     * step is shown.
     */
    private void resendOTP(){

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);
        // Uses forgotUserName from the last "Send OTP" step; if "Change" was clicked, the new
        // value only applies after another send.
        apiInterface.ForgotPassword(forgotUserName).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();

                android.util.Log.e("response", String.valueOf(response.body()));
                try
                {
                    JSONArray json = new JSONArray(response.body().toString());

                    String status=json.getJSONObject(0).getString("status");

                    // Any status other than "otp_sent", including "not_exist", shows the generic
                    // message.
                    if(status.equalsIgnoreCase("otp_sent"))
                    {
                        Toast.makeText(LoginActivity.this,"OTP Resent", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this,"Sorry, something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Utils.ShowSnackBar(LoginActivity.this,"Sorry, something went wrong");
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                android.util.Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(LoginActivity.this, "Server Connection Error");
            }
        });
    }
    /**
     * Sends temp_user_id together with the given device id, and on success resets the task to
     * HomePageActivity whatever is_from holds.
     */
    private void UpdateTempUser(String device_id)
    {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "processing...", false, false);
        apiInterface.TempUserUpdate(temp_user_id,device_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    android.util.Log.e("response", response.body().toString());
                    JSONArray json = new JSONArray(response.body().toString());
                    String status = json.getJSONObject(0).getString("status");
                    android.util.Log.e("response", status);
                    // Only "success", in any letter case, leads to navigation; other statuses and
                    // parse errors leave the screen as it is.
                    if (status.equalsIgnoreCase("success")) {
                        Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(LoginActivity.this, "Sorry, something went wrong");
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                android.util.Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(LoginActivity.this, "Server Connection Error");
            }
        });

    }
}
