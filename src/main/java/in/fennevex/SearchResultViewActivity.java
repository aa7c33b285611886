/*
 * Shows a list of homes from a JSON string that the launching intent passes as the "search_result"
 * extra, without any network call of its own. onCreate reads the extra and either closes the
 * screen when it is empty or starts SetSearchResult. That task does nothing in the background; its
 * onPostExecute parses the text on the main thread and appends one HomeList per entry to homeList.
 * The list is shared with the adapter, and tvEmpty and rvHomes are toggled to show either the rows
 * or the empty message.
 */
package in.fennevex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.fennevex.Adapter.HomeListAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.HomeList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultViewActivity extends AppCompatActivity {



    private Bundle extra;
    /**
     * The JSON text to render: an array whose first element carries a "status" string and, on
     * success, a "data" array of homes.
     */
    private String search_result;

    private SessionManager sessionManager;
    private ApiInterface apiInterface;
    private RecyclerView rvHomes;
    private ArrayList<HomeList> homeList;
    private HomeListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String is_from="";
    TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_view);
        sessionManager = new SessionManager(this);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        tvEmpty = findViewById(R.id.tvEmpty);


        rvHomes = findViewById(R.id.rvConnections);
        rvHomes.setHasFixedSize(true);
        rvHomes.setLayoutManager(new LinearLayoutManager(this));
        homeList = new ArrayList<>();
        // The adapter holds this same list instance, so rows added to homeList reach it without
        // passing them again.
        adapter = new HomeListAdapter(this, homeList);
        rvHomes.setAdapter(adapter);

        listener();
        Utils.hideKeyboard(this);

        extra = getIntent().getExtras();
        // The "" default makes a missing key take the same path as an empty value.
        search_result= extra.getString("search_result", "");

        // When empty, no task is started, so the snackbar and finish are the only effects.
        if (search_result.isEmpty()){
            Utils.ShowSnackBar(this, "Sorry, something went wrong.");
            finish();
        }else {
            new SetSearchResult().execute();
        }





    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()==android.R.id.home){

            finish();
        }



        // Returns true for every item, not only home, so no menu item reaches the superclass
        // handling.
        return true;
    }
    private class SetSearchResult extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            // Built on the activity context and shown before onPostExecute runs, which dismisses
            // it first.
            progressDialog = new ProgressDialog(SearchResultViewActivity.this);
            progressDialog.setTitle("Loading..");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            // The rows, views and snackbars belong to the main thread, so the handed results are
            // read and shown in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before parsing so the dialog also closes when the parse below throws.
            progressDialog.dismiss();
            try {

                String id,name,description,address,city,state,pincode,email,phone,website,open_from,open_till,latitude,longitude,created,photo,status;

                JSONArray jsonArray = new JSONArray(search_result);
                // Only the first element is read; an empty array throws here and lands in the
                // catch below.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                status = jsonObject.getString("status");

                Log.e("response", status);
                // Compared ignoring case, so "SUCCESS" or "Success" also take this branch.
                if (status.equalsIgnoreCase("success")){


                    JSONArray data = jsonObject.getJSONArray("data");

                    // With zero rows the list is hidden and the message shown;
                    // notifyDataSetChanged below still runs on the unchanged list.
                    if (data.length() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                        rvHomes.setVisibility(View.GONE);

                    } else {
                        tvEmpty.setVisibility(View.GONE);
                        rvHomes.setVisibility(View.VISIBLE);
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject home = data.getJSONObject(i);
                            // getString throws when a key is absent, so every listed key must
                            // exist in every row for the whole array to load.
                            id = Utils.utfString(home.getString("id"));
                            name = Utils.utfString(home.getString("name"));
                            description = Utils.utfString(home.getString("description"));
                            address = Utils.utfString(home.getString("address"));
                            city = Utils.utfString(home.getString("city"));
                            state = Utils.utfString(home.getString("state"));
                            pincode = Utils.utfString(home.getString("pincode"));
                            email = Utils.utfString(home.getString("email"));
                            phone = Utils.utfString(home.getString("phone"));
                            website = Utils.utfString(home.getString("website"));
                            open_from = Utils.utfString(home.getString("open_from"));
                            open_till = Utils.utfString(home.getString("open_till"));
                            latitude = Utils.utfString(home.getString("latitude"));
                            longitude = Utils.utfString(home.getString("longitude"));
                            created = Utils.utfString(home.getString("created"));
                            photo = Utils.utfString(home.getString("photo"));

                            // The last argument is always passed as an empty string here, whatever
                            // the response holds.
                            homeList.add(new HomeList(id, name, description, address, city, state, pincode, email, phone,website,open_from,open_till,latitude,longitude,created,photo,""));


                        }
                    }
                    // Called once after every row is added. The adapter reads homeList directly,
                    // so added rows show only after this.
                    adapter.notifyDataSetChanged();

                }else if (status.equalsIgnoreCase("empty_list")){
                    // Only the message view changes here; rvHomes keeps its current visibility.
                    tvEmpty.setVisibility(View.VISIBLE);
                    Utils.showSnackBarInfinite(SearchResultViewActivity.this, "No result found.");

                }else {
                    // Any status other than "success" or "empty_list" ends here, with a snackbar
                    // that stays until dismissed.
                    Utils.showSnackBarInfinite(SearchResultViewActivity.this, "Sorry, something went wrong");
                }





            } catch (Exception e) {
                // A missing key in any row ends the loop. Rows added before it stay in homeList.
                e.printStackTrace();
                // Parse failures use the timed snackbar, unlike the status-driven messages above,
                // which stay until dismissed.
                Utils.ShowSnackBar(  SearchResultViewActivity.this, "Sorry, something went wrong");
            }




            super.onPostExecute(s);
        }
    }
    private void listener() {


    }

}
