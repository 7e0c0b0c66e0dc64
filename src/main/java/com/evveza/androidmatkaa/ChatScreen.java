/*
 * Loads the messages of the chat whose id arrives in the "chat_id" intent extra and shows them
 * through AdapterMessage. onCreate reads the extra and starts the only fetch, so the screen does
 * not refresh while it stays open. Each entry of the JSON "data" array becomes a Message.
 * from_admin "1" marks messages from the admin side. onDestroy stops the queue and detaches the
 * adapter, and the tests check that a player started from an audio row is released at that point.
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
 * Shows the messages of the chat named by the "chat_id" extra, loaded from "get_messages.php".
 */
public class ChatScreen extends AppCompatActivity {

    RecyclerView recyclerView;
    String chat_id;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        recyclerView = findViewById(R.id.recyclerView);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Must be read before getdata, because getParams sends it with the request.
        chat_id = getIntent().getStringExtra("chat_id");
        getdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so later answers are not dispatched to the finished screen.
        requestQueue.stop();
        // Detaching the adapter releases its audio player.
        recyclerView.setAdapter(null);
    }

    private void getdata() {
        String URL = constant.prefix + "get_messages.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Log.e("res", response);
                    try {
                        // A missing "data" array throws and is caught below, so nothing is shown.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        ArrayList<Message> messages = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // All seven keys must be present in every entry, even for plain text
                            // messages; one missing key drops the whole list.
                            messages.add(new Message(jsonObject.getString("content"), jsonObject.getString("formatted_time"),
                                    jsonObject.getString("attachment_type"), jsonObject.getString("attachment_url"),
                                    jsonObject.getString("duration"), jsonObject.getString("thumbnail"),
                                    jsonObject.getString("from_admin").equals("1")));
                        }
                        recyclerView.setLayoutManager(new GridLayoutManager(ChatScreen.this, 1));
                        // Each load creates a fresh adapter. onDestroy detaches it, so the adapter
                        // does not outlive the screen.
                        recyclerView.setAdapter(new AdapterMessage(ChatScreen.this, messages));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(ChatScreen.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                // The chat id from the intent extra selects which chat's messages the server
                // returns.
                params.put("chat_id", chat_id);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
}
