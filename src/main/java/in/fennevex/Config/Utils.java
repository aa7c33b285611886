/*
 * Static helpers shared by the screens; none keeps state. The snackbars and the no-internet dialog
 * cast the Context to an Activity, so they need one. sendDeviceId and isConnected start background
 * work and return at once; their results arrive later on the main thread, the first only logging
 * and the second possibly showing a dialog. The time helpers reformat a server timestamp and
 * return the input unchanged when it does not parse.
 */
package in.fennevex.Config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.R;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers shared by the screens: messages, input checks, text repair, time display and the
 * connectivity check.
 */
public class Utils {

    public static void ShowSnackBar(Context context, String message) {
        // Anchored to the activity's content view, so it shows over whatever layout the screen
        // set; a Context that is not an Activity fails the cast.
        Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackBarInfinite(Context context, String message) {
        Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE).show();
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null email returns false before the pattern is tried.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the stored Firebase token with the session's user id, so the server can reach this
     * device.
     */
    public static void sendDeviceId(Context context) {
        SharedPreferences sh = context.getSharedPreferences("firebase_sh", Context.MODE_PRIVATE);
        // Sends "" when no token has been stored yet.
        String device_id = sh.getString("firebase_token", "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // The reply is only logged and nothing retries a failure, so the caller learns nothing
        // about the result.
        apiInterface.UpdateDeviceId(new SessionManager(context).getId(), device_id).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.e("response", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("response", String.valueOf(t.getMessage()));
            }
        });
    }

    /** A post's server time (UTC) in the device's zone, with date and time. */
    public static String getTimeZoneTime(String created) {
        return convertServerTime(created, "dd MMM yyyy, hh:mm a");
    }

    /** A donation's server time (UTC) in the device's zone, date only. */
    public static String getTimeZoneDate(String created) {
        return convertServerTime(created, "dd MMM yyyy");
    }

    private static String convertServerTime(String created, String pattern) {
        // The server text is read as UTC. For example, 18:30:00 UTC in a zone five and a half
        // hours ahead becomes 12:00 AM, so the shown date can move to the next day.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = server.parse(created);
            // Locale.ENGLISH keeps month names and AM/PM in English whatever the device language
            // is.
            SimpleDateFormat local = new SimpleDateFormat(pattern, Locale.ENGLISH);
            local.setTimeZone(TimeZone.getDefault());
            return local.format(date);
        } catch (ParseException e) {
            // Text in any other shape is shown as received instead of failing.
            return created;
        }
    }

    /** Reads the text's Latin-1 characters back as bytes and decodes them as UTF-8. */
    public static String utfString(String text) {
        try {
            // Latin-1 maps each character from 0 to 255 to one byte, so UTF-8 text that was
            // misread as Latin-1 gets its characters back; for example "Ã©" becomes "é". A
            // character above 255 turns into '?' in the bytes.
            return new String(text.getBytes("ISO-8859-1"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Both charsets are required on every Java platform, so this fallback is not expected
            // to run.
            return text;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view the decor view's token is used, so the keyboard is still hidden for
        // this window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks up google.com off the main thread; when that fails, offers the no-internet dialog,
     * whose Reload recreates the activity.
     */
    public static void isConnected(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Only a DNS lookup: success means the name resolved, not that the app's
                    // server can be reached.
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
                    // Runs on the main thread after the lookup finishes; the context must be an
                    // Activity for the cast and for the dialog.
                    showNoInternetDialog((Activity) context);
                }
            }
        }.execute();
    }

    private static void showNoInternetDialog(final Activity activity) {
        View promptView = LayoutInflater.from(activity).inflate(R.layout.layout_no_internet, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(promptView).create();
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
                // recreate runs onCreate again, so the screen repeats its own loading.
                activity.recreate();
            }
        });
        // A tap outside the dialog does not close it; Close or Reload must be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
