/*
 * Fetches the signed-in user's chats from get_chats.php and shows them through
 * AdapterConversation. onCreate only prepares the list view and the request queue. The fetch runs
 * from onResume, so it happens on first start and again whenever the screen comes back to the
 * front. Each successful answer becomes two parallel lists, one of Conversation rows and one of
 * chat ids, and a new adapter replaces the old one instead of updating it.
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
 * Lists the user's chats (all chats for an admin) from "get_chats.php"; a row opens ChatScreen.
 */
public class ChatList extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Built in onCreate and stopped in onDestroy; getdata adds to it, which is safe because
     * onResume always follows onCreate.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        recyclerView = findViewById(R.id.recyclerView);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so a chat just read no longer shows as new.
        getdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * A JSONException drops the whole answer, so the adapter from the previous load stays. A
     * network error shows only a toast.
     */
    private void getdata() {
        String URL = constant.prefix + "get_chats.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Log.e("res", response);
                    try {
                        // An answer without a "data" array throws here and is caught below,
                        // leaving the list as it was.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        // Same order in both lists: row i opens chat_ids[i].
                        ArrayList<Conversation> conversations = new ArrayList<>();
                        ArrayList<String> chat_ids = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every entry needs name, mobile, last_message, is_new and chat_id;
                            // one missing key aborts the loop, and no partial list is shown.
                            conversations.add(new Conversation(jsonObject.getString("name"), jsonObject.getString("mobile"),
                                    jsonObject.getString("last_message"), jsonObject.getString("is_new").equals("1")));
                            chat_ids.add(jsonObject.getString("chat_id"));
                        }
                        // A one-column grid behaves as a plain vertical list; the manager is set
                        // again on every load.
                        recyclerView.setLayoutManager(new GridLayoutManager(ChatList.this, 1));
                        recyclerView.setAdapter(new AdapterConversation(ChatList.this, conversations, chat_ids));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // The same message appears for any Volley error, including server-side HTTP
                    // errors, not only a lost connection.
                    Toast.makeText(ChatList.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Session and mobile are those MainActivity stored after login, read when Volley
                // builds the request body rather than when the request is created.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
}
