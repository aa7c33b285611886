/*
 * Shows the post named by the post_id extra of the starting intent, using the same layout and
 * adapter as the post feed. onCreate reads post_id, wires the toolbar, the RecyclerView and
 * PostAdapter, and calls getPosts when post_id is non-empty. getPosts sends GetPostView with the
 * session id and post_id, then rebuilds allPosts from the JSON array reply. A transport failure
 * goes to isConnected, whose background name lookup chooses between the no-internet dialog and a
 * server error snackbar. The swipe gesture and the dialog's Retry button both run getPosts again
 * with the same post_id.
 */
package in.fennevex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import in.fennevex.Adapter.PostAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Post;

import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostViewActivity extends AppCompatActivity {

    //region Variables..
    private Bundle extra;
    private String is_from = "";
    private String user_id = "";
    /**
     * Set once in onCreate from the intent extras and sent with every request, including refreshes
     * and retries.
     */
    private String post_id;
    private ApiInterface apiInterface;
    TextView tvEmpty;
    private TextView tvTitle;
    private ImageView imgHomeIcon, imgUser, imgpost;
    private RecyclerView rvPosts;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list given to PostAdapter in onCreate; getPosts rebuilds it from each reply and notifies
     * the adapter once the new posts are added.
     */
    private ArrayList<Post> allPosts;
    private PostAdapter adapter;
    private SessionManager sessionManager;
    private Bundle bundle;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the post list layout, so the view ids looked up below are the ones the feed
        // screen uses.
        setContentView(R.layout.activity_post_list);

        // getExtras() returns null when the intent has no extras, and getString returns null for a
        // missing key, so the caller must put post_id in the intent.
        bundle = getIntent().getExtras();
        post_id = bundle.getString("post_id");

        Toolbar topHeader = findViewById(R.id.topHeader);
        setSupportActionBar(topHeader);
        ActionBar ab = getSupportActionBar();
        //Home default back icon hide
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        imgHomeIcon = topHeader.findViewById(R.id.imgHomeIcon);
        tvTitle = topHeader.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        imgHomeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_icon_back));
        tvTitle.setText("Posts");

        // Retrofit builds the ApiInterface implementation here, and the request below goes through
        // it.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        tvEmpty = findViewById(R.id.tvEmpty);

        imgUser = findViewById(R.id.imgUser);
        rvPosts = findViewById(R.id.rvPosts);
        // The RecyclerView's size does not depend on its items, so changes to the list do not
        // force a full relayout.
        rvPosts.setHasFixedSize(true);

        rvPosts.setLayoutManager(new LinearLayoutManager(this));
        allPosts = new ArrayList<>();
        adapter = new PostAdapter(this, allPosts);
        rvPosts.setAdapter(adapter);
        sessionManager = new SessionManager(PostViewActivity.this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // listener() sets another refresh listener on the same view, and only the last one set is
        // called on a swipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPosts();
            }
        });
        // Must run after imgHomeIcon and swipeRefreshLayout are looked up, since it sets listeners
        // on both.
        listener();
        Utils.hideKeyboard(PostViewActivity.this);

        // Stored here, but the request reads the id from sessionManager directly.
        user_id = sessionManager.getId();
        // Loads only when a non-empty post_id was passed; otherwise the list stays empty until the
        // user swipes.
        if(!post_id.equals(""))
        {
            getPosts();
        }
    }

    /**
     * The swipe handler clears the list and notifies the adapter before requesting, so the old
     * post disappears while the new request runs.
     */
    private void listener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                allPosts.clear();
                adapter.notifyDataSetChanged();
                getPosts();
            }
        });

        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    //region Get_Posts..
    private void getPosts() {
        //Showing refresh indicator and calling API
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is turned on here and turned off as the first step of both callbacks, so it
        // stops whatever the outcome.
        Call<JsonElement> call = apiInterface.GetPostView(sessionManager.getId(),post_id);
        // Retrofit runs the call off the main thread and delivers both callbacks on the main
        // thread, where views can be updated.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                swipeRefreshLayout.setRefreshing(false);
                allPosts.clear();
                try {
                    // A null body, which Retrofit gives for non-2xx replies, throws here and lands
                    // in the catch, as does malformed JSON or a missing key.
                    Log.e("response", response.body().toString());
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    // Element 0 holds the status and elements 1 onward hold posts. For a 2-element
                    // reply, the status comes from [0] and the loop reads a single post from [1].
                    String status = jsonArray.getJSONObject(0).getString("status");

                    if (status.equalsIgnoreCase("success")) {
                        allPosts.clear();
                        tvEmpty.setVisibility(View.GONE);
                        // A success reply with only the status element (length 1) counts as no
                        // post found.
                        if (jsonArray.length() > 1) {
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //region GET..
                                String id = new String(jsonObject.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                // These fields are turned back into Latin-1 bytes and read as
                                // UTF-8, so text such as "Ã©" becomes "é". This local user_id is
                                // the post author's and hides the field.
                                String user_id = new String(jsonObject.getString("user_id").getBytes("ISO-8859-1"), "utf-8");
                                String user_name = Utils.utfString(jsonObject.getString("user_name"));
                                String photo = Utils.utfString(jsonObject.getString("photo"));
                                // unescapeJava turns backslash sequences such as \n in the title
                                // and description into real characters.
                                String post_title = StringEscapeUtils.unescapeJava(Utils.utfString(jsonObject.getString("post_title")));
                                String post_desc = StringEscapeUtils.unescapeJava(Utils.utfString(jsonObject.getString("post_desc")));
                                String is_media = new String(jsonObject.getString("is_media").getBytes("ISO-8859-1"), "utf-8");
                                String post_media_id = new String(jsonObject.getString("post_media_id").getBytes("ISO-8859-1"), "utf-8");
                                String post_media_type = Utils.utfString(jsonObject.getString("post_media_type"));
                                String post_media_url = Utils.utfString(jsonObject.getString("post_media_url"));
                                String post_media_thumbnail = Utils.utfString(jsonObject.getString("post_media_thumbnail"));
                                String is_location = new String(jsonObject.getString("is_location").getBytes("ISO-8859-1"), "utf-8");
                                String post_location_id = new String(jsonObject.getString("post_location_id").getBytes("ISO-8859-1"), "utf-8");
                                String post_location_name = Utils.utfString(jsonObject.getString("post_location_name"));
                                String post_location_address = Utils.utfString(jsonObject.getString("post_location_address"));
                                String post_location_lat = Utils.utfString(jsonObject.getString("post_location_lat"));
                                String post_location_lng = Utils.utfString(jsonObject.getString("post_location_lng"));
                                String total_likes = Utils.utfString(jsonObject.getString("total_likes"));
                                String created = Utils.utfString(jsonObject.getString("created"));
                                // In the constructor call below, created comes before total_likes,
                                // the reverse of the order they are read in.
                                String is_liked = Utils.utfString(jsonObject.getString("is_liked"));
                                //endregion
                                allPosts.add(new Post(id, user_id, user_name, photo, post_title, post_desc, is_media, post_media_id, post_media_type, post_media_url,
                                        post_media_thumbnail, is_location, post_location_id, post_location_name, post_location_address, post_location_lat, post_location_lng,
                                        created, total_likes, is_liked));
                            }
                            // The adapter is notified once, after all posts are added.
                            adapter.notifyDataSetChanged();
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            Utils.showSnackBarInfinite(PostViewActivity.this, "No post yet.");
                        }
                    } else if (status.equalsIgnoreCase("empty_list")) {
                        // empty_list shows only the empty text, without the snackbar that a
                        // success reply with no posts gets.
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        // Any status other than success or empty_list ends here.
                        Utils.showSnackBarInfinite(PostViewActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every parse, key or null failure above ends here with one generic message;
                    // the spinner is already off.
                    Utils.ShowSnackBar(PostViewActivity.this,"Sorry, something went wrong");

                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Only transport errors such as no network or a timeout reach here; HTTP error
                // codes go to onResponse.
                swipeRefreshLayout.setRefreshing(false);
                Log.e("response", String.valueOf(t.getMessage()));
                isConnected(PostViewActivity.this);
            }
        });
    }
    //endregion

    //region InternetCheckAsync..
    public void isConnected(final Context context) {
        // The name lookup blocks, so it runs in doInBackground on a worker thread; onPostExecute
        // returns to the main thread to show the result.
        class RetrieveTask extends AsyncTask<String, Void, Boolean> {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Boolean doInBackground(String... urls) {
                try {
                    final InetAddress address = InetAddress.getByName("google.com");
                    Log.d("netcheck", address.toString());
                    // Any resolved address gives true; a lookup that throws gives false.
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            protected void onPostExecute(Boolean result) {
                // A lookup that throws points to no usable network, so the dialog is offered; one
                // that resolves means the request itself failed.
                if (!result) {
                    ShowNoInternetDialog(context);
                } else {
                    Utils.ShowSnackBar(PostViewActivity.this, "Server Connection Error");
                }
            }
        }
        new RetrieveTask().execute();
    }
    //endregion

    //region ShowNoInternetDialog..
    public void ShowNoInternetDialog(final Context mContext) {
        // The view is inflated with a null parent and is attached only through builder.setView.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.layout_no_internet, null, false);


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        // The dialog is created before the listeners are set so that both click handlers can
        // dismiss it.
        final AlertDialog alertDialog = builder.create();
        final TextView tvClose = view.findViewById(R.id.tvClose);
        final TextView tvReload = view.findViewById(R.id.tvReload);
        tvClose.setText("Close App");
        tvReload.setText("  Retry  ");

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // finish() ends this activity only.
                finish();
            }
        });

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Retry sends the same post_id again; another failure runs the check again and may
                // show this dialog again.
                getPosts();
            }
        });

        // Touches outside the dialog do not dismiss it, but the back key still can, because the
        // dialog stays cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    //endregion
}
