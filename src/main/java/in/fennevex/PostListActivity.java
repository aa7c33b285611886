/*
 * Shows the signed-in user's post feed as a pull-to-refresh list. onCreate wires the toolbar, the
 * RecyclerView and PostAdapter, then calls getPosts only when the session holds an id. getPosts
 * sends GetPostList with that id and rebuilds allPosts from the JSON array reply. A transport
 * failure goes to isConnected, which does a background name lookup and then shows either the
 * no-internet dialog or a server error snackbar. The swipe gesture and the dialog's Retry button
 * both run getPosts again, so a request can be re-issued from either place.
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

public class PostListActivity extends AppCompatActivity {

    public static final String SHOWCASE_ID = "POST_LIST";
    //region Variables..
    private Bundle extra;
    private String is_from = "";
    private String user_id = "";
    private ApiInterface apiInterface;
    TextView tvEmpty;
    private TextView tvTitle;
    private ImageView imgHomeIcon, imgUser, imgpost;
    private RecyclerView rvPosts;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list given to PostAdapter in onCreate; getPosts rebuilds it from each reply and calls
     * notifyDataSetChanged once the new posts are in.
     */
    private ArrayList<Post> allPosts;
    private PostAdapter adapter;
    private SessionManager sessionManager;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);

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

        // Retrofit builds the ApiInterface implementation from the shared client, and every
        // request on this screen goes through it.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        tvEmpty = findViewById(R.id.tvEmpty);

        imgUser = findViewById(R.id.imgUser);
        rvPosts = findViewById(R.id.rvPosts);
        // The RecyclerView's own size does not depend on its items, so adding or removing posts
        // does not force a full relayout.
        rvPosts.setHasFixedSize(true);

        rvPosts.setLayoutManager(new LinearLayoutManager(this));
        allPosts = new ArrayList<>();
        adapter = new PostAdapter(this, allPosts);
        rvPosts.setAdapter(adapter);
        sessionManager = new SessionManager(PostListActivity.this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // listener() below sets another refresh listener on the same view, and only the last one
        // set is called on a swipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPosts();
            }
        });
        // Must run after imgHomeIcon and swipeRefreshLayout are looked up, since it sets listeners
        // on both.
        listener();
        Utils.hideKeyboard(PostListActivity.this);

        user_id = sessionManager.getId();
        // Loads only when the session holds a non-empty id; otherwise the list stays empty until
        // the user swipes.
        if(!user_id.equals(""))
        {
            getPosts();
        }
    }

    /**
     * The swipe handler clears the list and notifies the adapter before requesting, so old posts
     * disappear while the new request runs.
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
                // The back icon only closes this screen.
                finish();
            }
        });

    }

    //region Get_Posts..
    private void getPosts() {
        //Showing refresh indicator and calling API
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is turned on before the call and turned off as the first step of both
        // callbacks, so it stops whatever the outcome.
        Call<JsonElement> call = apiInterface.GetPostList(sessionManager.getId());
        // enqueue runs the request off the main thread; on Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                swipeRefreshLayout.setRefreshing(false);
                allPosts.clear();
                try {
                    // A null body, which Retrofit gives for non-2xx replies, throws here and ends
                    // in the catch below, as does malformed JSON or a missing key.
                    Log.e("response", response.body().toString());
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    // Element 0 of the reply carries the status, and elements 1 onward are posts.
                    // For a 3-element reply, the status comes from [0] and the loop reads posts
                    // from [1] and [2].
                    String status = jsonArray.getJSONObject(0).getString("status");

                    if (status.equalsIgnoreCase("success")) {
                        allPosts.clear();
                        tvEmpty.setVisibility(View.GONE);
                        // A success reply holding only the status element (length 1) is treated as
                        // having no posts.
                        if (jsonArray.length() > 1) {
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //region GET..
                                String id = new String(jsonObject.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                // These fields are turned back into Latin-1 bytes and read as
                                // UTF-8, so text whose UTF-8 bytes were read as Latin-1, such as
                                // "Ã©", becomes "é". This local user_id is the post author's and
                                // hides the field.
                                String user_id = new String(jsonObject.getString("user_id").getBytes("ISO-8859-1"), "utf-8");
                                String user_name = Utils.utfString(jsonObject.getString("user_name"));
                                String photo = Utils.utfString(jsonObject.getString("photo"));
                                // unescapeJava turns backslash sequences such as \n or \t in the
                                // title and description into the characters they stand for.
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
                                // In the constructor call below, created is passed before
                                // total_likes, the reverse of the order they are read in here.
                                String is_liked = Utils.utfString(jsonObject.getString("is_liked"));
                                //endregion
                                allPosts.add(new Post(id, user_id, user_name, photo, post_title, post_desc, is_media, post_media_id, post_media_type, post_media_url,
                                        post_media_thumbnail, is_location, post_location_id, post_location_name, post_location_address, post_location_lat, post_location_lng,
                                        created, total_likes, is_liked));
                            }
                            // The adapter is notified once, after the loop, rather than once per
                            // post.
                            adapter.notifyDataSetChanged();
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            Utils.showSnackBarInfinite(PostListActivity.this, "No post yet.");
                        }
                    } else if (status.equalsIgnoreCase("empty_list")) {
                        // empty_list only shows the empty text, with no snackbar, unlike a success
                        // reply that has no posts.
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        // Any other status string ends here.
                        Utils.showSnackBarInfinite(PostListActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every parse, key or null failure in the block above ends here with one
                    // generic message; the spinner is already off.
                    Utils.ShowSnackBar(PostListActivity.this,"Sorry, something went wrong");

                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // onFailure covers transport errors such as no network or a timeout. HTTP error
                // codes reach onResponse instead.
                swipeRefreshLayout.setRefreshing(false);
                Log.e("response", String.valueOf(t.getMessage()));
                // The lookup result decides which message the user sees.
                isConnected(PostListActivity.this);
            }
        });
    }
    //endregion

    //region InternetCheckAsync..
    public void isConnected(final Context context) {
        // doInBackground runs the blocking name lookup on a worker thread, and onPostExecute runs
        // on the main thread, where the dialog or snackbar can be shown.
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
                // A failed lookup points to no usable network, so the dialog is offered; a lookup
                // that resolves means the network works and the request itself failed.
                if (!result) {
                    ShowNoInternetDialog(context);
                } else {
                    Utils.ShowSnackBar(PostListActivity.this, "Server Connection Error");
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
                // Retry issues a fresh request; if it fails again, onFailure runs the check again
                // and may show this dialog again.
                getPosts();
            }
        });

        // Touches outside the dialog do not dismiss it; the back key still can, because the dialog
        // stays cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    //endregion
}
