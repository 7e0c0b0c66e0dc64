/*
 * Shows the signed-in user's cricket bets. A POST to cricket_history.php carries the stored
 * session and mobile. The team and amount of each "data" entry go into two parallel lists, and
 * adapter_cricket_view pairs them by position. The fetch runs once from onCreate, so a bet placed
 * elsewhere appears only when the screen is opened again.
 */
package com.evveza.androidmatkaa;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every bet of the user, team and amount, loaded from "cricket_history.php".
 */
public class Cricket_history extends AppCompatActivity {

    RecyclerView recyclerView;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket_history);
        recyclerView = findViewById(R.id.recyclerView);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The back control behaves like the system back key and closes this screen.
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        getdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * On a JSON error the list stays empty; on a network error a toast appears.
     */
    private void getdata() {
        String URL = constant.prefix + "cricket_history.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Log.e("res", response);
                    try {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        // Filled in the same loop, so entry i of both lists belongs to the same
                        // bet.
                        ArrayList<String> team_name = new ArrayList<>();
                        ArrayList<String> amount = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            team_name.add(jsonObject.getString("team"));
                            // The amount is kept as the server's string and displayed as is, with
                            // no number parsing.
                            amount.add(jsonObject.getString("amount"));
                        }
                        recyclerView.setLayoutManager(new GridLayoutManager(Cricket_history.this, 1));
                        // The adapter takes its row count from team_name, which the loop keeps the
                        // same length as amount.
                        recyclerView.setAdapter(new adapter_cricket_view(Cricket_history.this, team_name, amount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(Cricket_history.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Same credentials that MainActivity saved after login; the server uses them to
                // pick whose bets to return.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                return params;
            }
        };
        // The request is queued and the response arrives later on the main thread.
        requestQueue.add(postRequest);
    }
}
