/*
 * Shows a list of AllTokens_Model entries in a RecyclerView, one alltokens_list row per entry with
 * its token id, vehicle number, amount and status. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its four text views and the clickable rl1 layout. onBindViewHolder then
 * fills those views from the list entry at the bound position and tags rl1 with that position. The
 * list is held by reference, so getItemCount follows whatever the caller's list holds.
 */
package logici.omagency.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import logici.omagency.R;
import logici.omagency.model.AllTokens_Model;

public class AllTokenAdapter extends RecyclerView.Adapter<AllTokenAdapter.MyViewHolder> {

    private Context mContext;
    private Context applicationcontext;
    private List<AllTokens_Model> allTokensModels;
    Window window;
    ProgressDialog progressBar;
    MyViewHolder holder;

    /**
     * Holds one row's views and registers itself as the click listener on rl1 when built, so a
     * recycled row keeps a single listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView token_no, vehicle_no, amount, status;
        public int position;
        RelativeLayout r1;

        public MyViewHolder(View view) {
            super(view);

            token_no = view.findViewById(R.id.token_no);
            vehicle_no = view.findViewById(R.id.vehicle_no);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);

            r1 = view.findViewById(R.id.rl1);
            r1.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            int position = (int) view.getTag();

        }

    }

    public AllTokenAdapter(Context context, Context applicationcontext, List<AllTokens_Model> allTokensModels, Window window) {
        this.mContext = context;
        this.applicationcontext = applicationcontext;
        this.allTokensModels = allTokensModels;
        this.window = window;
        progressBar = new ProgressDialog(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alltokens_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        this.holder = holder;
        if (allTokensModels.size() > 0) {
            this.holder.token_no.setText(allTokensModels.get(position).getToken_id());
            this.holder.vehicle_no.setText(allTokensModels.get(position).getVehicle_number());
            this.holder.amount.setText(allTokensModels.get(position).getAmount());
            this.holder.status.setText(allTokensModels.get(position).getStatus());
        }
        holder.position = position;
        // The tag is rewritten on every bind because rows are recycled; a row rebound from
        // position 0 to position 7 then carries 7 as its tag.
        this.holder.r1.setTag(position);

    }

    @Override
    public int getItemCount() {
        return allTokensModels.size();
    }
}
