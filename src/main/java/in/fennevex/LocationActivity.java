/*
 * Meant to be started for a result. The caller gets RESULT_OK with the three extras, or no result
 * when the user leaves by the up button. A tap on the search icon and the keyboard's search action
 * both run the same search. An empty entry stops at a snackbar; otherwise one Geocoder lookup runs
 * on a background task behind a progress dialog.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.fennevex.Config.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up a typed place with the Geocoder and hands its first match back to the caller as the
 * String extras "latitude", "longitude" and "place_name".
 */
public class LocationActivity extends AppCompatActivity {

    private EditText etSearch;
    private ImageView imgsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        etSearch = findViewById(R.id.etSearch);
        imgsearch = findViewById(R.id.imgsearch);

        listener();
    }

    public void listener() {
        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchPlace();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the keyboard handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPlace();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Returns true for every item, whether or not it was handled.
        return true;
    }

    private void searchPlace() {
        // Trimmed, so input made only of spaces counts as empty.
        final String place = etSearch.getText().toString().trim();
        if (place.isEmpty()) {
            Utils.ShowSnackBar(this, "Please enter a place");
            return;
        }

        // The Geocoder blocks while it asks its service, so the lookup runs off the main thread.
        class RetrieveTask extends AsyncTask<String, Void, List<Address>> {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the lookup starts, and not cancelable, so the
                // user waits for the result.
                progressDialog = ProgressDialog.show(LocationActivity.this, null, "processing...", false, false);
            }

            @Override
            protected List<Address> doInBackground(String... strings) {
                try {
                    // Asks for at most one match.
                    return new Geocoder(LocationActivity.this, Locale.getDefault()).getFromLocationName(strings[0], 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IO failure, such as no network or no geocoding service, turns into null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                progressDialog.dismiss();
                // A failed lookup and a lookup with no match get the same message.
                if (addresses == null || addresses.isEmpty()) {
                    Utils.ShowSnackBar(LocationActivity.this, "Place not found");
                } else {
                    Address address = addresses.get(0);
                    Intent intent = new Intent();
                    // The doubles go back through String.valueOf, so 12.97 becomes "12.97",
                    // matching the string fields the API takes.
                    intent.putExtra("latitude", String.valueOf(address.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(address.getLongitude()));
                    // Falls back to the typed text when the match has no feature name.
                    intent.putExtra("place_name", address.getFeatureName() != null ? address.getFeatureName() : place);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        // The typed place is the task's only argument, which it reads as strings[0].
        new RetrieveTask().execute(place);
    }
}
