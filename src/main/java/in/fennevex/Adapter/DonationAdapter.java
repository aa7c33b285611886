/*
 * Shows a list of Donation records as RecyclerView rows. onCreateViewHolder inflates a row layout,
 * and MyViewHolder looks up its five text views once per row. onBindViewHolder then fills those
 * views from the Donation at that position. The constructor keeps the caller's list by reference,
 * so the owner can append items and then call notifyDataSetChanged.
 */
package in.fennevex.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fennevex.Model.Donation;
import in.fennevex.R;

import java.util.List;

public class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.MyViewHolder> {

    private List<Donation> itemList;
    private Context context;

    public DonationAdapter(Context context, List<Donation> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public DonationAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_donation, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DonationAdapter.MyViewHolder holder, int position) {

        Donation donation = itemList.get(position);
        // The amount is shown as stored, after the rupee sign, with no number formatting, so
        // "150.00" appears as "₹ 150.00".
        holder.tvAmount.setText("₹ "+donation.getTotal_amount());
        holder.tvDate.setText(donation.getCreated());
        holder.tvOrderNo.setText(donation.getDonation_id());
        holder.tvName.setText("To : "+donation.getHome_name());
        // The label goes on its own line because TransactionsActivity fills data_list with one
        // line per donated item.
        holder.tvFor.setText("For : "+"\n"+donation.getData_list());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvAmount,tvOrderNo,tvDate,tvFor,tvName;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.tvAmount = itemView.findViewById(R.id.tvAmount);
            this.tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
            this.tvDate = itemView.findViewById(R.id.tvDate);
            this.tvFor = itemView.findViewById(R.id.tvFor);
            this.tvName = itemView.findViewById(R.id.tvName);
        }
    }

}
