/*
 * Renders one match per row from twelve parallel lists, all indexed by the row position. Team
 * logos are loaded by Glide from constant.prefix joined with the given path. The adapter-wide type
 * picks the row mode: "live" shows two bet buttons labelled with the team short names, and any
 * other value shows a single view button. A bet button asks for an amount in a dialog and passes
 * match id, amount and team value to CricketGame.bet_api. The view button passes the match id to
 * CricketGame.view_data. Both calls cast the context, so the adapter works only inside a
 * CricketGame.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One row a match. The lists are parallel, as CricketGame builds them. A "live" row bets on
 * either team; a "my_match" row opens the user's bets on that match.
 */
public class adapter_cricketgame extends RecyclerView.Adapter<adapter_cricketgame.ViewHolder> {

    Context context;
    /**
     * team1 and team2 are the values sent as the chosen side, separate from the displayed names
     * and short names.
     */
    ArrayList<String> match_date, match_status, team1_name, team2_name, team1_shortname, team2_shortname,
            team1_img, team2_img, note, match_id, team1, team2;
    /**
     * One mode for the whole list, compared with "live" exactly.
     */
    String type;

    public adapter_cricketgame(Context context, ArrayList<String> match_date, ArrayList<String> match_status,
                               ArrayList<String> team1_name, ArrayList<String> team2_name,
                               ArrayList<String> team1_shortname, ArrayList<String> team2_shortname,
                               ArrayList<String> team1_img, ArrayList<String> team2_img, ArrayList<String> note,
                               ArrayList<String> match_id, ArrayList<String> team1, ArrayList<String> team2,
                               String type) {
        this.context = context;
        this.match_date = match_date;
        this.match_status = match_status;
        this.team1_name = team1_name;
        this.team2_name = team2_name;
        this.team1_shortname = team1_shortname;
        this.team2_shortname = team2_shortname;
        this.team1_img = team1_img;
        this.team2_img = team2_img;
        this.note = note;
        this.match_id = match_id;
        this.team1 = team1;
        this.team2 = team2;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cricketgame, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.match_date.setText(match_date.get(position));
        holder.match_status.setText(match_status.get(position));
        holder.team1_name.setText(team1_name.get(position));
        holder.team2_name.setText(team2_name.get(position));
        holder.team1_shortname.setText(team1_shortname.get(position));
        holder.team2_shortname.setText(team2_shortname.get(position));
        holder.note.setText(note.get(position));
        // The stored image path is relative, so "img/a.png" loads from the base URL followed by
        // "img/a.png".
        Glide.with(context).load(constant.prefix + team1_img.get(position)).into(holder.team1_img);
        Glide.with(context).load(constant.prefix + team2_img.get(position)).into(holder.team2_img);

        // Every bind sets all three visibilities both ways, so a recycled holder never keeps
        // buttons from an earlier mode.
        boolean live = type.equals("live");
        holder.bet_team1.setVisibility(live ? View.VISIBLE : View.GONE);
        holder.bet_team2.setVisibility(live ? View.VISIBLE : View.GONE);
        holder.view.setVisibility(live ? View.GONE : View.VISIBLE);
        // The bet buttons carry the short names, for example a match between two teams shows their
        // two abbreviations.
        holder.bet_team1.setText(team1_shortname.get(position));
        holder.bet_team2.setText(team2_shortname.get(position));
        // The position is captured when the row is bound, and each bind replaces the listener, so
        // a reused holder acts on the row it now shows.
        holder.bet_team1.setOnClickListener(v -> ask_amount(match_id.get(position), team1.get(position)));
        holder.bet_team2.setOnClickListener(v -> ask_amount(match_id.get(position), team2.get(position)));
        // The cast throws if the context is not a CricketGame, which happens only when the button
        // is clicked.
        holder.view.setOnClickListener(v -> ((CricketGame) context).view_data(match_id.get(position)));
    }

    /**
     * The amount is asked in a dialog, not kept in the row: the lists are rebuilt every second
     * while CricketGame polls.
     */
    private void ask_amount(String match_idz, String team_side) {
        // Builds a cancelable dialog from the bet_amount layout; the submit view acts as the
        // confirm button.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.bet_amount, null);
        EditText amount = v.findViewById(R.id.amount);
        TextView submit = v.findViewById(R.id.submit);
        builder1.setView(v);
        builder1.setCancelable(true);
        final AlertDialog alert11 = builder1.create();
        submit.setOnClickListener(v1 -> {
            // The dialog closes before the request is made, and the amount text is passed
            // unchecked, so an empty field sends an empty string.
            alert11.dismiss();
            ((CricketGame) context).bet_api(match_idz, amount.getText().toString(), team_side);
        });
        alert11.show();
    }

    @Override
    public int getItemCount() {
        // Row count comes from match_id; the other eleven lists must be at least as long, or
        // binding throws IndexOutOfBoundsException.
        return match_id.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView match_date, match_status, team1_name, team2_name, team1_shortname, team2_shortname, note;
        ImageView team1_img, team2_img;
        /**
         * view appears only in the non-live mode and leads to the user's bets on that match.
         */
        Button bet_team1, bet_team2, view;

        public ViewHolder(View itemView) {
            super(itemView);
            match_date = itemView.findViewById(R.id.match_date);
            match_status = itemView.findViewById(R.id.match_status);
            team1_name = itemView.findViewById(R.id.team1_name);
            team2_name = itemView.findViewById(R.id.team2_name);
            team1_shortname = itemView.findViewById(R.id.team1_shortname);
            team2_shortname = itemView.findViewById(R.id.team2_shortname);
            note = itemView.findViewById(R.id.note);
            team1_img = itemView.findViewById(R.id.team1_img);
            team2_img = itemView.findViewById(R.id.team2_img);
            bet_team1 = itemView.findViewById(R.id.bet_team1);
            bet_team2 = itemView.findViewById(R.id.bet_team2);
            view = itemView.findViewById(R.id.view);
        }
    }
}
