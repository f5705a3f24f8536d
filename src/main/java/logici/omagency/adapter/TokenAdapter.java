/*
 * Lists Token_Model entries in a RecyclerView and opens TokenDetail for the tapped entry.
 * onCreateViewHolder inflates a token_list row, and onBindViewHolder writes the entry's token id,
 * vehicle number and amount into it and tags the rl1 layout with the bound position. On a click
 * MyViewHolder turns that tag back into an index into the same list and starts TokenDetail with
 * the entry's fields, so the list must still hold that index when the row is tapped.
 */
package logici.omagency.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import logici.omagency.R;
import logici.omagency.activity.TokenDetail;
import logici.omagency.activity.TokenListActivity;
import logici.omagency.model.Token_Model;

public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.MyViewHolder> {

    private Context mContext;
    private Context applicationcontext;
    private List<Token_Model> tokenModelList;
    Window window;
    ProgressDialog progressBar;
    MyViewHolder holder;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView token_no, vehicle_no, amount;
        public int position;
        RelativeLayout r1;

        public MyViewHolder(View view) {
            super(view);

            token_no = view.findViewById(R.id.token_no);
            vehicle_no = view.findViewById(R.id.vehicle_no);
            amount = view.findViewById(R.id.amount);

            r1 = view.findViewById(R.id.rl1);
            r1.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            int position = (int) view.getTag();


            // Besides the entry's tokenid, vehiclenum and amount, passes
            // TokenListActivity.current_mode as read at tap time, so the detail screen gets
            // whatever that static field holds then rather than when the row was bound.
            mContext.startActivity(new Intent(mContext, TokenDetail.class)
                    .putExtra("tokenid", tokenModelList.get(position).getToken_id())
                    .putExtra("current_mode", TokenListActivity.current_mode)
                    .putExtra("vehiclenum", tokenModelList.get(position).getVehicle_number())
                    .putExtra("amount", tokenModelList.get(position).getAmount()));

        }

    }

    public TokenAdapter(Context context, Context applicationcontext, List<Token_Model> tokenModelList, Window window) {
        this.mContext = context;
        this.applicationcontext = applicationcontext;
        this.tokenModelList = tokenModelList;
        this.window = window;
        progressBar = new ProgressDialog(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.token_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        this.holder = holder;
        if (tokenModelList.size() > 0) {
            this.holder.token_no.setText(tokenModelList.get(position).getToken_id());
            this.holder.vehicle_no.setText(tokenModelList.get(position).getVehicle_number());
            this.holder.amount.setText(tokenModelList.get(position).getAmount());
        }
        holder.position = position;
        // Rows are recycled, so the tag is reset on each bind; a row rebound to position 5 then
        // opens the entry at index 5.
        this.holder.r1.setTag(position);

    }

    @Override
    public int getItemCount() {
        return tokenModelList.size();
    }
}
