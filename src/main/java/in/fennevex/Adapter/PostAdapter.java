/*
 * Binds a list of Post models to feed rows, showing title, text, time, author photo, an optional
 * image or video preview, an optional location and a like count, and wires the row's taps to
 * viewer, player, map, likes, profile and share intents. onCreateViewHolder fills the session and
 * API fields that the like calls read, so they are set before any bound row's tap can reach
 * AddLike or AddUnLike. A like tap changes the heart icon at once. The server's reply then writes
 * the new total and liked flag into the post and calls notifyItemChanged, so the next bind redraws
 * the row from the model. The first row also starts a two-step walkthrough over its like and share
 * buttons.
 */
package in.fennevex.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Post;
import in.fennevex.PhotoViewActivity;
import in.fennevex.PlaceViewActivity;
import in.fennevex.PlayerActivity;
import in.fennevex.PostLikesActivity;
import in.fennevex.PostListActivity;
import in.fennevex.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {

    private List<Post> postList;
    /**
     * Reassigned on every onCreateViewHolder call; AddLike and AddUnLike read it for the user id
     * sent with each like change.
     */
    private SessionManager sessionManager;
    private Context context;
    /**
     * Also reassigned each time a holder is created; it builds the like and unlike calls.
     */
    private ApiInterface apiInterface;

    /**
     * Keeps the caller's list reference, so the setters called in the like callbacks change the
     * caller's Post objects as well.
     */
    public PostAdapter(Context context, List<Post> postList) {
        this.context = context;
        this.postList = postList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_post,null);
        // creating session object
        sessionManager = new SessionManager(context);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int i) {
        // The post and its position are captured by the click listeners below, so each listener
        // acts on the post that was bound here.
        final Post post=postList.get(i);
        // The walkthrough points at the first row's like and share buttons.
        if (i == 0) {
            showTutorSequence(i, myViewHolder);
        }
        myViewHolder.textTitle.setText(post.getPost_title());
        myViewHolder.textDesc.setText(post.getPost_desc());
        myViewHolder.textTime.setText(Utils.getTimeZoneTime(post.getCreated()));
        myViewHolder.textUser.setText(post.getUser_name());

        final String is_media =post.getIs_media();
        final String is_location =post.getIs_location();

        final String media_type=post.getPost_media_type();
        final String media_url=post.getPost_media_url();

        final String user_image=post.getUser_photo();

        // Disk and memory caching are both turned off, so each bind fetches the author photo again
        // instead of reusing a stored copy.
        Glide
                .with(context)
                .load(user_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(myViewHolder.imgUser);

        // Holders are recycled, so every optional block is hidden first and only the ones this
        // post needs are shown again; without this a previous post's media or location would stay
        // on screen.
        myViewHolder.rAudio.setVisibility(View.GONE);
        myViewHolder.rImagePost.setVisibility(View.GONE);
        myViewHolder.imgMediaThumb.setVisibility(View.GONE);
        myViewHolder.rlLocation.setVisibility(View.GONE);

        // Media shows only when is_media is exactly "1". A video loads its URL into the image view
        // and overlays the play icon, an image loads without the icon, and any other type leaves
        // the media block hidden.
        if (is_media.equals("1")){
            if (media_type.equals("video")){
                Glide.with(context).load(media_url).into(myViewHolder.imgMedia); myViewHolder.rImagePost.setVisibility(View.VISIBLE);
                myViewHolder.imgMediaThumb.setVisibility(View.VISIBLE);
                myViewHolder.imgMediaThumb.setImageResource(R.drawable.play_white);
            }else if (media_type.equals("image")) {
                Glide.with(context).load(media_url).into(myViewHolder.imgMedia);
                myViewHolder.rImagePost.setVisibility(View.VISIBLE);
            }
        }

        // Any value other than "yes" draws the empty heart.
        if (post.getIs_liked().equals("yes")) {
            myViewHolder.imgLike.setImageResource(R.drawable.img_heart_pink);
        }else {
            myViewHolder.imgLike.setImageResource(R.drawable.img_heart_blnk);
        }

        if (is_location.equals("1")){
            myViewHolder.rlLocation.setVisibility(View.VISIBLE);
            myViewHolder.textLocation.setText(post.getPost_location_address());
        }

        // The singular label is used only for the text "0" or "1": "1" gives "1 Like", "0" gives
        // "0 Like", and "5" gives "5 Likes".
        if (post.getTotal_likes().equals("0") || post.getTotal_likes().equals("1")) {
            myViewHolder.tvLike.setText(post.getTotal_likes()+ " Like");
        }else {
            myViewHolder.tvLike.setText(post.getTotal_likes()+ " Likes");
        }

        myViewHolder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips before the server answers, and the model changes only in the
                // success reply; if the call fails, a later bind redraws the state the model still
                // holds. The position travels as a string, and the callback parses it back. An
                // is_liked value other than "yes" or "no" makes the tap do nothing.
                if (post.getIs_liked().equals("no")){
                    AddLike(post.getId(),String.valueOf(i));
                    myViewHolder.imgLike.setImageResource(R.drawable.img_heart_pink);
                }else if (post.getIs_liked().equals("yes")){
                    AddUnLike(post.getId(),String.valueOf(i));
                    myViewHolder.imgLike.setImageResource(R.drawable.img_heart_blnk);
                }
            }
        });


        myViewHolder.imgMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty type opens nothing. "image" opens the photo viewer with the URL under
                // "img_uri", and every other non-empty type goes to the player under "media_url".
                if (!media_type.equals("")){
                    if (media_type.equals("image")) {
                        Intent intent = new Intent(context, PhotoViewActivity.class);
                        intent.putExtra("img_uri", String.valueOf(media_url));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("media_url", String.valueOf(media_url));
                        context.startActivity(intent);

                    }
                }
            }
        });
        myViewHolder.rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a maps query of the form loc:lat,lng (name); for 12.9, 77.6 and the name
                // Park it gives q=loc:12.9,77.6 (Park), which any app that handles the view action
                // can open.
                String url = "http://maps.google.com/maps?q=loc:" + post.getPost_location_lat() + "," + post.getPost_location_lng() + " (" + post.getPost_location_name() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));
                context.startActivity(intent);
            }
        });

        myViewHolder.rlLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the likes screen with no extras.
                Intent intent=new Intent(context,PostLikesActivity.class);
                context.startActivity(intent);
            }
        });

        myViewHolder.textUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and the photo both open the place view, keyed by the author's user id
                // under "home_id".
                Intent intent=new Intent(context, PlaceViewActivity.class);
                intent.putExtra("home_id",post.getUser_id());
                context.startActivity(intent);
            }
        });

        myViewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PlaceViewActivity.class);
                intent.putExtra("home_id",post.getUser_id());
                context.startActivity(intent);
            }
        });

        myViewHolder.rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text that holds a link built from the post id and a store link
                // built from this app's package name; the system lets the user pick the target
                // app.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this post from Helping Hands Application. \n\nhttps://care-app.example/posts/view?id=" + post.getId() + "\n\nDownload HelpingHands app\n \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName() );
                shareIntent.setType("text/plain");
                context.startActivity(shareIntent);
            }
        });


    }

    /**
     * Builds a showcase over the given holder's like icon and then its share layout, keyed by
     * PostListActivity.SHOWCASE_ID. The context must be an Activity, since every builder and the
     * sequence cast it to one.
     */
    private void showTutorSequence(int i, final MyViewHolder holder)
    {

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(0); // no delay between showcase views
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence((Activity) context, PostListActivity.SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
            }
        });

        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) context)
                .setTarget(holder.imgLike)
                .setDismissText("Next")
                .setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText("Like")
                .setTitleTextColor(context.getResources().getColor(R.color.white))
                .setContentText("Click here to like")
                .setContentTextColor(context.getResources().getColor(R.color.white))
                .withCircleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setMaskColour(context.getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        // setDismissOnTouch(false) on this last item means only its "Got it!" button closes the
        // walkthrough, while the first item moves on through its "Next" button.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) context)
                .setTarget(holder.rlShare)
                .setDismissText("Got it!")
                .setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText("Share")
                .setTitleTextColor(context.getResources().getColor(R.color.white))
                .setContentText("Share this post to social media , messages and more..")
                .setContentTextColor(context.getResources().getColor(R.color.white))
                .withCircleShape()
                .setShapePadding(20)
                .setContentTextColor(Color.WHITE)
                .setDismissOnTouch(false)
                .setMaskColour(context.getResources().getColor(R.color.transparentBgDark))
                .build()
        );

        sequence.start();
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so posts added to or removed from it show up after the caller
        // notifies the adapter.
        return postList.size();
    }

    /**
     * Looks up each row view once, when the holder is made, so binds reuse the references instead
     * of searching the layout every time.
     */
    public static class  MyViewHolder extends RecyclerView.ViewHolder {

        TextView textTitle,textDesc,textTime,textLocation,textUser;
        ImageView imgMedia,imgMediaThumb,imgLoc,imgUser;
        RelativeLayout rlLocation,rImagePost,rAudio;

        //Audio Player
        ImageView imgPlayPause;
        SeekBar seekBarAudio;

        LinearLayout rlLike;
        TextView tvLike;
        ImageView imgLike;
        RelativeLayout llProfileView,rlShare;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            textTitle = itemView.findViewById(R.id.tvTitle);
            textDesc = itemView.findViewById(R.id.tvDesc);
            textTime=itemView.findViewById(R.id.tvTime);
            textLocation=itemView.findViewById(R.id.tvLocation);
            textUser=itemView.findViewById(R.id.tvUName);

            imgMedia = itemView.findViewById(R.id.imageMedia);
            imgMediaThumb = itemView.findViewById(R.id.imageMediaThumb);
            imgLoc = itemView.findViewById(R.id.imgLoc);
            imgUser = itemView.findViewById(R.id.imgUser);
            rlLocation=itemView.findViewById(R.id.rlLocation);
            rImagePost=itemView.findViewById(R.id.rImagePost);
            rAudio=itemView.findViewById(R.id.rAudio);

            imgPlayPause=itemView.findViewById(R.id.imgPlayPause);
            seekBarAudio=itemView.findViewById(R.id.seekBarAudio);

            rlLike=itemView.findViewById(R.id.rlLike);
            tvLike=itemView.findViewById(R.id.tvLike);
            imgLike=itemView.findViewById(R.id.imgLike);
            llProfileView=itemView.findViewById(R.id.llProfileView);
            rlShare=itemView.findViewById(R.id.rlShare);

        }
    }



    /**
     * Posts a like for the session user. On a success reply it stores the server's total and a
     * "yes" flag in the post at the given position, shows a snackbar and rebinds that row. The
     * reply must be a JSON array whose first object carries "status" and "total"; any parse error,
     * including a missing body, is caught and only printed.
     */
    private void AddLike(String post_id, final String position) {

        Call<JsonElement> call = apiInterface.AddPostLike(post_id,sessionManager.getId());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                Log.e("response", String.valueOf(response.body()));
                try {
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // The status is compared ignoring case, so "Success" also counts.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        String total = jsonObject.getString("total");

                        Log.e("total", total);

                        int i=Integer.valueOf(position);
                        postList.get(i).setTotal_likes(total);
                        postList.get(i).setIs_liked("yes");

                        Utils.ShowSnackBar(context,"Liked");
                        // Rebinding redraws both the count label and the heart from the updated
                        // post.
                        notifyItemChanged(i);

                    } else {
                        Utils.ShowSnackBar(context,"Sorry something went wrong");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On a network failure the message is logged and passed on to Utils.isConnected;
                // the post is left unchanged.
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.isConnected(context);
            }
        });

    }

    /**
     * Works like AddLike but for removing a like: a success reply stores the server's total and
     * sets the flag to "no", and the snackbar reads "UnLiked".
     */
    private void AddUnLike(String post_id, final String position) {

        Call<JsonElement> call = apiInterface.AddPostUnLike(post_id,sessionManager.getId());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                Log.e("response", String.valueOf(response.body()));
                try {
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        String total = jsonObject.getString("total");

                        Log.e("total", total);

                        int i=Integer.valueOf(position);
                        postList.get(i).setTotal_likes(total);
                        postList.get(i).setIs_liked("no");

                        Utils.ShowSnackBar(context,"UnLiked");
                        notifyItemChanged(i);

                    } else {
                        Utils.ShowSnackBar(context,"Sorry something went wrong");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.isConnected(context);
            }
        });

    }




}
