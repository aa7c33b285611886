/*
 * Shows each Requirement as a priced row with a photo and a cart stepper, and keeps the row, its
 * model and the server cart in step on each tap. A row with no cart quantity shows an Add button.
 * Add, plus and minus each write the new quantity into the model and the counter text, then call
 * AddCartItem with the quantity, the unit amount and their product. AddCartItem holds the screen
 * behind a progress dialog until the server answers. On success it sends the cart totals as an
 * "item-message" local broadcast for any screen listening.
 */
package in.fennevex.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;

import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.Requirement;
import in.fennevex.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequirementListAdapter extends RecyclerView.Adapter<RequirementListAdapter.MyViewHolder> {

    /**
     * The caller's list is kept by reference, so setCart_quantity in the handlers changes the
     * caller's objects.
     */
    private List<Requirement> requirementList;
    /**
     * Reassigned on each holder creation; AddCartItem reads the user id and user type from it.
     */
    private SessionManager sessionManager;
    private Context context;
    private ApiInterface apiInterface;
    /**
     * Fixed for the adapter's lifetime and sent with every cart update, unless a subclass's
     * getHomeId names the row's own home.
     */
    private final String home_id;

    public RequirementListAdapter(Context context, List<Requirement> requirementList, String home_id) {
        this.context = context;
        this.requirementList = requirementList;
        this.home_id = home_id;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_requirement_list_item,null);
        // creating session object
        sessionManager = new SessionManager(context);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int i) {

        // Captured by the click handlers, which update this model so a later rebind shows the same
        // quantity.
        final Requirement requirement=requirementList.get(i);

        myViewHolder.tvName.setText(requirement.getName());
        myViewHolder.tvDetails.setText(requirement.getDescription());
        // The amount is shown as received, after a rupee sign: "250" gives "₹ 250".
        myViewHolder.tvAmount.setText("₹ "+requirement.getAmount());

        Glide.with(context)
                .load(requirement.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(myViewHolder.imgReq);

        // Both branches set all three views, because a recycled holder may still show the previous
        // row's stepper. An empty quantity or "0" means the item is not in the cart.
        String cart_quantity=requirement.getCart_quantity();
        if (cart_quantity.isEmpty() || cart_quantity.equals("0")){
            myViewHolder.tvCounter.setText("0");
            myViewHolder.llAdd.setVisibility(View.GONE);
            myViewHolder.tvAdd.setVisibility(View.VISIBLE);
        }else {
            myViewHolder.llAdd.setVisibility(View.VISIBLE);
            myViewHolder.tvAdd.setVisibility(View.GONE);
            myViewHolder.tvCounter.setText(cart_quantity);

        }

        myViewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding always starts at quantity 1, so the line total equals the unit amount: an
                // amount of "250" gives a total of "250". Writing the quantity into the model
                // keeps the stepper visible on the next bind.
                myViewHolder.llAdd.setVisibility(View.VISIBLE);
                myViewHolder.tvAdd.setVisibility(View.GONE);

                String item_id =requirement.getId();
                String amount =requirement.getAmount();

                String total_quantity="1";
                // Integer.valueOf needs the amount to be a plain whole-number string; something
                // like "12.50" throws before any call is made.
                String total_amount = String.valueOf(Integer.valueOf(total_quantity) * Integer.valueOf(amount));
                myViewHolder.tvCounter.setText(total_quantity);
                requirement.setCart_quantity(total_quantity);

                AddCartItem(getHomeId(requirement),item_id,total_quantity,amount,total_amount);
            }
        });

        myViewHolder.tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count comes from the counter text, not the model: from "3" with an
                // amount of 250 the new line is quantity 4 with a total of 1000.
                int counter=Integer.valueOf(myViewHolder.tvCounter.getText().toString().trim());

                String total_quantity=String.valueOf(counter + 1);
                String item_id =requirement.getId();
                String amount=requirement.getAmount();
                String total_amount = String.valueOf(Integer.valueOf(total_quantity) * Integer.valueOf(amount));

                myViewHolder.tvCounter.setText(total_quantity);
                requirement.setCart_quantity(total_quantity);
                AddCartItem(getHomeId(requirement),item_id,total_quantity,amount,total_amount);
            }
        });

        myViewHolder.tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One less than the shown count: "3" becomes 2 and is sent as a normal update,
                // while "1" becomes 0 and takes the removal branch.
                int counter=Integer.valueOf(myViewHolder.tvCounter.getText().toString().trim()) -1;

                if (counter>=1){

                    String total_quantity= String.valueOf(counter);
                    String item_id =requirement.getId();
                    String amount =requirement.getAmount();

                    String total_amount = String.valueOf(Integer.valueOf(total_quantity) * Integer.valueOf(amount));
                    myViewHolder.tvCounter.setText(total_quantity);
                    requirement.setCart_quantity(total_quantity);
                    AddCartItem(getHomeId(requirement),item_id,total_quantity,amount,total_amount);
                }else if (counter<=0){

                    // The item is sent with quantity 0 and total 0, and the model is set to "0",
                    // so the next bind shows the Add button.
                    String item_id =requirement.getId();
                    String amount =requirement.getAmount();

                    String total_quantity="0";
                    String total_amount = String.valueOf(Integer.valueOf(total_quantity) * Integer.valueOf(amount));
                    myViewHolder.tvCounter.setText(total_quantity);
                    requirement.setCart_quantity(total_quantity);
                    AddCartItem(getHomeId(requirement),item_id,total_quantity,amount,total_amount);



                    // The counter text is set to "1" only behind the hidden stepper; the model
                    // still holds "0".
                    myViewHolder.tvCounter.setText("1");
                    myViewHolder.tvAdd.setVisibility(View.VISIBLE);
                    myViewHolder.llAdd.setVisibility(View.GONE);
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        return requirementList.size();
    }

    /**
     * Looks up each row view once per holder, so binds reuse the references.
     */
    public static class  MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName,tvDetails,tvAmount;
        ImageView imgReq;
        TextView tvMinus,tvCounter,tvPlus,tvAdd;
        LinearLayout llAdd;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            tvAmount=itemView.findViewById(R.id.tvAmount);
            imgReq=itemView.findViewById(R.id.imgReq);
            tvMinus=itemView.findViewById(R.id.tvMinus);
            tvCounter=itemView.findViewById(R.id.tvCounter);
            tvPlus=itemView.findViewById(R.id.tvPlus);
            tvAdd=itemView.findViewById(R.id.tvAdd);
            llAdd=itemView.findViewById(R.id.llAdd);
        }
    }




    /** The home a row's cart change is sent for: this adapter's home. */
    protected String getHomeId(Requirement requirement) {
        return home_id;
    }

    /** The source sent with every cart change. */
    protected String getSource() {
        return "home";
    }

    /**
     * Sends one cart line: home, session user, item, quantity, unit amount, line total, user type
     * and the source from getSource().
     */
    private void AddCartItem(String home_id, String item_id, String quantity, String amount, String total_amount) {

        // The dialog cannot be cancelled by the user and is dismissed in both callbacks, so each
        // tap waits for the server's answer before the screen can be used again.
        final ProgressDialog progressDialog = ProgressDialog.show(context,null,"processing...",false,false);
        // The session supplies the user id and user type; the home and the source come from the
        // overridable methods.
        Call<JsonElement> call = apiInterface.UserItemAdd(home_id,sessionManager.getId(),item_id,quantity,amount,total_amount,sessionManager.getUserType(),getSource());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();

                Log.e("response", String.valueOf(response.body()));
                try {
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // On success, the first object of data_total holds the four cart totals.
                        JSONObject dataTotal = jsonObject.getJSONArray("data_total").getJSONObject(0);

                        // Each total's characters are turned into ISO-8859-1 bytes and decoded
                        // again as UTF-8, so text whose UTF-8 bytes were read as single-byte
                        // characters comes back as the intended characters.
                        String total_item_amount = new String (dataTotal.getString("total_item_amount").getBytes("ISO-8859-1"),"utf-8");
                        String total_quantity = new String (dataTotal.getString("total_quantity").getBytes("ISO-8859-1"),"utf-8");
                        String total_tax = new String (dataTotal.getString("total_tax").getBytes("ISO-8859-1"),"utf-8");
                        String total_amount = new String (dataTotal.getString("total_amount").getBytes("ISO-8859-1"),"utf-8");

                        // Only receivers registered for "item-message" with LocalBroadcastManager
                        // in this app get the four totals; the adapter itself redraws nothing
                        // here.
                        Intent intentNoti = new Intent("item-message");
                        intentNoti.putExtra("total_item_amount", total_item_amount);
                        intentNoti.putExtra("total_quantity", total_quantity);
                        intentNoti.putExtra("total_tax", total_tax);
                        intentNoti.putExtra("total_amount", total_amount);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentNoti);


                    } else {
                        Toast.makeText(context,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }



                } catch (final Exception e) {
                    // Any parse or encoding error, including a missing body, is printed and gets
                    // the same toast as a failure status.
                    e.printStackTrace();
                    Toast.makeText(context,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure also dismisses the dialog. The row and the model keep the
                // quantity that was written before the call.
                progressDialog.dismiss();
                Log.e("response", String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(context,"Server Connection Error");
            }
        });

    }


}
