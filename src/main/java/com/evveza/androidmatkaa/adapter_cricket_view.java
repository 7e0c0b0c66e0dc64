/*
 * Binds two parallel string lists into rows that show a team and an amount. The row count comes
 * from team_name alone, so amount must be at least as long. Cricket_history fills both lists in
 * one loop.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row a bet: team_name[i] beside amount[i].
 */
public class adapter_cricket_view extends RecyclerView.Adapter<adapter_cricket_view.ViewHolder> {

    Context context;
    /**
     * Held by reference, so the caller must not change the lists without notifying the adapter.
     */
    ArrayList<String> team_name, amount;

    public adapter_cricket_view(Context context, ArrayList<String> team_name, ArrayList<String> amount) {
        this.context = context;
        this.team_name = team_name;
        this.amount = amount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cricket_view, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both texts come from the same index, which keeps each team next to its own amount.
        holder.team.setText(team_name.get(position));
        holder.amount.setText(amount.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so the screen stays blank.
        return team_name.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView team, amount;

        public ViewHolder(View itemView) {
            super(itemView);
            team = itemView.findViewById(R.id.team);
            amount = itemView.findViewById(R.id.amount);
        }
    }
}
