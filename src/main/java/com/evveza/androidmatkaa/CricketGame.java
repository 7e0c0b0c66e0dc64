/*
 * Shows two lists of cricket matches, live ones and the user's own, and reloads both from the
 * server about once a second while the screen is in front. onResume starts a self-reposting task
 * on the main-thread handler that calls getdata, and onPause removes it. getdata posts the saved
 * session and mobile values, splits each match into twelve parallel lists and swaps in fresh
 * adapters. bet_api and view_data send a bet or fetch per-team amounts for one match and show the
 * reply in a dialog. All three requests share one Volley queue, which onDestroy stops.
 */
package com.evveza.androidmatkaa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CricketGame extends AppCompatActivity {


    /**
     * match_no and match_no_live are the empty-list labels for the user's matches and the live
     * matches; only getdata changes their visibility.
     */
    TextView view_more,match_no,match_no_live;
    RecyclerView recyclerView,recyclerView_live;
    /**
     * rc holds the live-match adapter and rc1 the user's-match adapter. Both are assigned only in
     * getdata, so bet_api's refresh of them relies on at least one poll having returned a data
     * object.
     */
    adapter_cricketgame rc,rc1;
    Handler handler;
    /**
     * The task that reposts itself; stopPolling removes whatever task is stored here.
     */
    Runnable pollingRunnable;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket_game);
        // Must follow setContentView, because findViewById searches the layout just set, and must
        // come before the listener below, which uses view_more.
        initViews();

        // Created in onCreate on the main thread, so it posts to the main looper and the polling
        // task may touch views.
        handler = new Handler();
        // One queue serves every request of this screen; onDestroy stops its threads.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        view_more.setOnClickListener(view -> {
            startActivity(new Intent(CricketGame.this,Cricket_history.class));
        });
        // The back arrow behaves like the system back key.
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both lists each time the screen comes to the front, not only on first creation,
        // and keeps reloading them until onPause.
        startPolling();
    }

    /**
     * The first fetch runs as soon as the main loop reaches it, then each run fetches and reposts
     * itself 1000 ms later, so requests go out about once a second whether or not the previous
     * reply has arrived. Example: a resume at t=0 gives fetches near 0, 1000 and 2000 ms, and so
     * on until onPause.
     */
    public void startPolling() {

        if (handler == null) {
            // Falls back to the main looper so that view updates from the task still happen on the
            // UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                getdata();
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(pollingRunnable, 0);
    }

    /**
     * Removes pending runs of the stored task. Requests already in the queue still complete, and
     * their replies still rebuild the lists.
     */
    public void stopPolling() {
        if (handler != null && pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden, so no match requests go out in the background.
        stopPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting are not sent once the
        // screen is gone.
        requestQueue.stop();
    }

    /**
     * Requests both match lists and rebuilds both RecyclerViews from the reply. Any parse error
     * abandons the whole reply, so the screen keeps what the last good poll showed.
     */
    private void getdata() {
        String URL=constant.prefix+"match.php";
        @SuppressLint("ShowToast") StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Logs the full reply on every poll, which is about once a second while
                        // the screen is visible.
                        Log.e("res", response);

                        try {
                            // A reply that is not a JSON object throws here and is only printed;
                            // the lists on screen stay as they were.
                            JSONObject jsonObject1 = new JSONObject(response);
                            JSONArray jsonArray;
                            // Twelve parallel lists per section: entry i of each list describes
                            // the i-th match, so every list gets exactly one value per match, in
                            // the same order.
                            ArrayList<String> live_match_date_array = new ArrayList<>();
                            ArrayList<String> live_match_status_array = new ArrayList<>();
                            ArrayList<String> live_team1_name_array = new ArrayList<>();
                            ArrayList<String> live_team2_name_array = new ArrayList<>();
                            ArrayList<String> live_team1_shortname_array = new ArrayList<>();
                            ArrayList<String> live_team2_shortname_array = new ArrayList<>();
                            ArrayList<String> live_team1_img_array = new ArrayList<>();
                            ArrayList<String> live_team2_img_array = new ArrayList<>();
                            ArrayList<String> live_note_array = new ArrayList<>();
                            ArrayList<String> live_match_id_array = new ArrayList<>();
                            ArrayList<String> live_team1_array = new ArrayList<>();
                            ArrayList<String> live_team2_array = new ArrayList<>();

                            ArrayList<String> my_match_date_array = new ArrayList<>();
                            ArrayList<String> my_match_status_array = new ArrayList<>();
                            ArrayList<String> my_team1_name_array = new ArrayList<>();
                            ArrayList<String> my_team2_name_array = new ArrayList<>();
                            ArrayList<String> my_team1_shortname_array = new ArrayList<>();
                            ArrayList<String> my_team2_shortname_array = new ArrayList<>();
                            ArrayList<String> my_team1_img_array = new ArrayList<>();
                            ArrayList<String> my_team2_img_array = new ArrayList<>();
                            ArrayList<String> my_note_array = new ArrayList<>();
                            ArrayList<String> my_match_id_array = new ArrayList<>();
                            ArrayList<String> my_team1_array = new ArrayList<>();
                            ArrayList<String> my_team2_array = new ArrayList<>();
                            // Without a data object nothing below runs: the adapters and both
                            // empty-list labels keep their last state.
                            if (jsonObject1.has("data")) {
                                JSONObject jsonObject11 = jsonObject1.getJSONObject("data");

                                if (jsonObject11.has("live")) {
                                    jsonArray = jsonObject11.getJSONArray("live");

                                    // getString throws on any missing key, which abandons the
                                    // whole reply, including the other section. A numeric value
                                    // comes back as its text, for example a match_id of 42 becomes
                                    // "42".
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        live_match_date_array.add(jsonObject.getString("match_date"));
                                        live_match_status_array.add(jsonObject.getString("match_status"));
                                        live_team1_name_array.add(jsonObject.getString("team1_name"));
                                        live_team2_name_array.add(jsonObject.getString("team2_name"));
                                        live_team1_shortname_array.add(jsonObject.getString("team1_shortname"));
                                        live_team2_shortname_array.add(jsonObject.getString("team2_shortname"));
                                        live_team2_img_array.add(jsonObject.getString("team2_img"));
                                        live_team1_img_array.add(jsonObject.getString("team1_img"));
                                        live_note_array.add(jsonObject.getString("note"));
                                        live_match_id_array.add(jsonObject.getString("match_id"));
                                        live_team1_array.add(jsonObject.getString("team1"));
                                        live_team2_array.add(jsonObject.getString("team2"));
                                    }


                                }

                                // Runs even when live is absent, so a data object without live
                                // shows the no-live-match label.
                                if (live_team1_array.isEmpty()){
                                    match_no_live.setVisibility(View.VISIBLE);
                                }
                                else {
                                    match_no_live.setVisibility(View.GONE);
                                }

                                // Unlike the live label, match_no changes only when my_matches is
                                // present. If the key is absent, the label keeps its previous
                                // visibility.
                                if (jsonObject11.has("my_matches")) {
                                    jsonArray = jsonObject11.getJSONArray("my_matches");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        my_match_date_array.add(jsonObject.getString("match_date"));
                                        my_match_status_array.add(jsonObject.getString("match_status"));
                                        my_team1_name_array.add(jsonObject.getString("team1_name"));
                                        my_team2_name_array.add(jsonObject.getString("team2_name"));
                                        my_team1_shortname_array.add(jsonObject.getString("team1_shortname"));
                                        my_team2_shortname_array.add(jsonObject.getString("team2_shortname"));
                                        my_team1_img_array.add(jsonObject.getString("team1_img"));
                                        my_team2_img_array.add(jsonObject.getString("team2_img"));
                                        my_note_array.add(jsonObject.getString("note"));
                                        my_match_id_array.add(jsonObject.getString("match_id"));
                                        my_team1_array.add(jsonObject.getString("team1"));
                                        my_team2_array.add(jsonObject.getString("team2"));
                                    }

                                    if (my_team1_array.isEmpty()){
                                        match_no.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        match_no.setVisibility(View.GONE);
                                    }
                                }


                                 // A new adapter and layout manager replace the previous ones on
                                 // each successful poll. The last argument tells the adapter which
                                 // section it is showing.
                                 rc = new adapter_cricketgame(CricketGame.this, live_match_date_array,
                                         live_match_status_array, live_team1_name_array, live_team2_name_array, live_team1_shortname_array, live_team2_shortname_array, live_team1_img_array, live_team2_img_array,
                                        live_note_array, live_match_id_array, live_team1_array, live_team2_array,"live");
                                recyclerView_live.setLayoutManager(new GridLayoutManager(CricketGame.this, 1));
                                recyclerView_live.setAdapter(rc);

                                rc1 = new adapter_cricketgame(CricketGame.this, my_match_date_array,
                                        my_match_status_array, my_team1_name_array, my_team2_name_array, my_team1_shortname_array, my_team2_shortname_array, my_team1_img_array, my_team2_img_array,
                                        my_note_array, my_match_id_array, my_team1_array, my_team2_array,"my_match");
                                recyclerView.setLayoutManager(new GridLayoutManager(CricketGame.this, 1));
                                recyclerView.setAdapter(rc1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Also fires for each failed poll, so a lost connection can show this
                        // toast about once a second until onPause.
                        Toast.makeText(CricketGame.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the request body, so it reads the values stored at send
                // time; a missing key gives null.
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));


                return params;
            }
        };

        // Zero initial timeout with Volley's default retry count and backoff multiplier; bet_api
        // and view_data set the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Sends one bet for a match and shows the server's verdict. Polling is stopped first and is
     * not restarted here: after a reply a single getdata refreshes the lists, and periodic polling
     * resumes only at the next onResume. On a network error neither the refresh nor the restart
     * happens.
     */
    public void bet_api(String match_idz,String amount,String team_side) {
        stopPolling();
        String URL=constant.prefix+"cricket_bet.php";
        @SuppressLint("ShowToast") StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res", response);

                        try {
                            JSONObject jsonObject1 = new JSONObject(response);



                            // Only the exact text "1" counts as success. A JSON number 1 also
                            // reads as "1", but true or "ok" lead to the error dialog, and a
                            // missing success key throws into the catch below.
                            if (jsonObject1.getString("success").equals("1")){

                                // Redraws the current adapters at once. Their data is still the
                                // previous poll's until the getdata call below replaces them.
                                rc1.notifyDataSetChanged();
                                rc.notifyDataSetChanged();
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(CricketGame.this);
                                View successView = LayoutInflater.from(CricketGame.this).inflate(R.layout.bid_success, null);
                                @SuppressLint("MissingInflatedId") TextView submit = successView.findViewById(R.id.submit);
                                builder1.setView(successView);
                                // The success dialog closes with back or an outside tap as well as
                                // with its submit text.
                                builder1.setCancelable(true);
                                final AlertDialog alert11 = builder1.create();
                                alert11.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                alert11.show();


                                submit.setOnClickListener(v -> alert11.dismiss());
                            }
                            else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(CricketGame.this);
                                View v = LayoutInflater.from(CricketGame.this).inflate(R.layout.error, null);
                                @SuppressLint("MissingInflatedId") TextView close = v.findViewById(R.id.close);
                                @SuppressLint("MissingInflatedId") TextView msg = v.findViewById(R.id.msg);
                                // If "msg" is missing, getString throws before the dialog is
                                // shown. The catch below then tells the user and reloads.
                                msg.setText(jsonObject1.getString("msg"));
                                builder1.setView(v);
                                // Not cancelable, so only the Close text dismisses the error
                                // dialog.
                                builder1.setCancelable(false);
                                final AlertDialog alert11 = builder1.create();

                                close.setOnClickListener(v1 -> alert11.dismiss());
                                alert11.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                alert11.show();
                            }

                            // Runs after either dialog is shown, so the lists reload behind it.
                            getdata();



                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without a readable verdict still gets an outcome and a reload.
                            Toast.makeText(CricketGame.this, "Could not read the bet result", Toast.LENGTH_SHORT).show();
                            getdata();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(CricketGame.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                // amount, match_id and team_side are sent exactly as the caller passed them;
                // nothing here checks or converts them.
                params.put("amount", amount);
                params.put("match_id", match_idz);
                params.put("team_side", team_side);
                // session and mobile are left out of the log
                Log.e("params","amount="+amount+", match_id="+match_idz+", team_side="+team_side);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }


    /**
     * Looks up the five views that getdata and onCreate use. An id missing from
     * activity_cricket_game leaves its field null until something calls a method on it.
     */
    public void initViews(){
        view_more=findViewById(R.id.view_more);
        recyclerView=findViewById(R.id.recyclerView);
        recyclerView_live=findViewById(R.id.recyclerView_live);
        match_no=findViewById(R.id.match_no);
        match_no_live=findViewById(R.id.match_no_live);
    }

    /**
     * Fetches the per-team amounts for one match and shows them as rows of team and amount in a
     * dialog. Polling is not touched, so the match lists keep refreshing behind the dialog.
     */
    public void view_data(String match_idz) {
        String URL=constant.prefix+"view_data.php";
        @SuppressLint("ShowToast") StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res", response);

                        try {
                            JSONObject jsonObject1 = new JSONObject(response);


                            AlertDialog.Builder builder1 = new AlertDialog.Builder(CricketGame.this);
                            View v = LayoutInflater.from(CricketGame.this).inflate(R.layout.view_bet, null);
                            @SuppressLint("MissingInflatedId") RecyclerView recyer = v.findViewById(R.id.recyer);
                            @SuppressLint("MissingInflatedId") TextView submit = v.findViewById(R.id.submit);
                            @SuppressLint("MissingInflatedId") ImageView close = v.findViewById(R.id.close);
                            builder1.setView(v);
                            builder1.setCancelable(true);
                             // The dialog is built before the reply is parsed. If data is missing,
                             // or a row lacks team or amount, the exception skips show(), so no
                             // dialog appears.
                             final AlertDialog alert11 = builder1.create();

                            JSONArray jsonArray = jsonObject1.getJSONArray("data");
                            ArrayList<String> team_name=new ArrayList<>();
                            ArrayList<String> amount=new ArrayList<>();
                            // team_name and amount are parallel: entry i pairs the i-th team with
                            // the i-th amount. An empty data array still shows the dialog, with
                            // empty lists.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                team_name.add(jsonObject.getString("team"));
                                amount.add(jsonObject.getString("amount"));
                            }
                            adapter_cricket_view adapter=new adapter_cricket_view(CricketGame.this,team_name,amount);
                            recyer.setLayoutManager(new GridLayoutManager(CricketGame.this, 1));
                            recyer.setAdapter(adapter);
                            // The submit text and the close icon both only dismiss the dialog.
                            submit.setOnClickListener(v1 -> alert11.dismiss());
                            close.setOnClickListener(v1 -> alert11.dismiss());
                            alert11.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            alert11.show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Nothing is shown for the match, only this toast; the caller gets no
                        // other signal that the fetch failed.
                        Toast.makeText(CricketGame.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            //adding parameters to the request
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                // Only the match id is added to the session and mobile values; the reply is
                // expected to hold the amounts for that match.
                params.put("match_id", match_idz);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
