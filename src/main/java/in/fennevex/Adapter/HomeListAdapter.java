/*
 * Lists HomeList entries in a RecyclerView, showing each entry's name, description and opening
 * hours. Each bind attaches two click handlers that capture that row's HomeList. The "more" text
 * opens PlaceViewActivity with the entry's id. The go icon opens a map at the entry's coordinates:
 * it tries Google Maps first, then any app that handles the link, and shows a snackbar if neither
 * is found. The caller's list is kept by reference.
 */
package in.fennevex.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.Utils;
import in.fennevex.Model.HomeList;
import in.fennevex.PlaceViewActivity;
import in.fennevex.R;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.MyViewHolder> {

    private List<HomeList> homeList;
    private Context context;
    private ApiInterface apiInterface;

    public HomeListAdapter(Context context, List<HomeList> homeList) {
        this.context = context;
        this.homeList = homeList;
    }

    @NonNull
    @Override
    public HomeListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_home_list_item, null);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        return new HomeListAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeListAdapter.MyViewHolder holder, int position) {

        // This is final so the anonymous listeners below can capture it. Listeners are replaced on
        // every bind, so a recycled holder always acts on the entry it currently shows.
        final HomeList home = homeList.get(position);
        holder.tvName.setText(home.getName());
        holder.tvDetails.setText(home.getDescription());
        holder.tvTiming.setText("Opens From :"+home.getOpen_from()+" to "+home.getOpen_till());

        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, PlaceViewActivity.class);
                // The id travels under the extra key "home_id", and the receiving screen has to
                // read that same key.
                i.putExtra("home_id", home.getId());
                context.startActivity(i);
            }
        });

        holder.imgGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String lat = home.getLatitude();
                String lng = home.getLongitude();
                // Coordinates arrive as strings. An empty latitude or longitude counts as no
                // location, and the user is told directions are not available.
                if (!lat.isEmpty() && !lng.isEmpty()) {
                    // For latitude "12.97", longitude "77.59" and name "City Home", the query part
                    // becomes loc:12.97,77.59 (City Home), with the name in brackets after the
                    // coordinates.
                    String uri = "http://maps.google.com/maps?q=" + "loc:" +
                            lat + "," + lng + " (" + home.getName() + ")";

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Tying the intent to the Google Maps package makes startActivity throw
                    // ActivityNotFoundException when that app is missing. The catch below turns
                    // that into a second attempt without the package.
                    intent.setPackage("com.google.android.apps.maps");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        try {
                            // The same view intent without a package lets the system pick any app
                            // that handles the URI. Only if no such app exists is the install hint
                            // shown.
                            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            context.startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            Utils.ShowSnackBar(context, "Please install a maps application");
                        }
                    } catch (Exception e) {
                        // Any other launch failure is only logged, and the user sees nothing.
                        e.printStackTrace();
                    }
                } else {
                    Utils.ShowSnackBar(context, "Direction not available.");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return homeList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvDetails,tvTiming,tvMore;
        ImageView imgGo;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.tvName = itemView.findViewById(R.id.tvName);
            this.tvDetails = itemView.findViewById(R.id.tvDetails);
            this.tvTiming = itemView.findViewById(R.id.tvTiming);
            this.tvMore = itemView.findViewById(R.id.tvMore);
            this.imgGo = itemView.findViewById(R.id.imgGo);

        }
    }

}
