/*
 * Signs the user in and then serves as the menu. The stored session decides which of two views
 * shows: if a session is found in constant.prefs on create, the login form is hidden and the menu
 * appears. Otherwise the login button posts mobile and password to login.php. On success "1" the
 * session, mobile and is_admin go into preferences, which the other screens send back with their
 * requests, and the view switches to the menu. Any other answer shows the server's "msg" text. The
 * menu buttons open CricketGame and ChatList.
 */
package com.evveza.androidmatkaa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: signs in through "login.php", keeps session, mobile and is_admin in the
 * constant.prefs preferences, then offers the cricket screen and the chats.
 */
public class MainActivity extends AppCompatActivity {

    EditText mobile, password;
    /**
     * Alternatives on one screen: show_menu hides login_form and shows menu, and nothing here
     * switches back.
     */
    View login_form, menu;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        login_form = findViewById(R.id.login_form);
        menu = findViewById(R.id.menu);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // The listeners are wired whether or not a session already exists; only visibility decides
        // which buttons can be reached.
        findViewById(R.id.login).setOnClickListener(view -> login());
        findViewById(R.id.cricket).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, CricketGame.class)));
        findViewById(R.id.chats).setOnClickListener(view -> startActivity(new Intent(MainActivity.this, ChatList.class)));
        // Only the presence of a stored session is checked here; whether the server still accepts
        // it is found out only by later requests.
        if (getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null) != null) {
            show_menu();
        }
    }

    private void show_menu() {
        login_form.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Reads the two fields when Volley builds the body, so the values sent are those in the fields
     * at that moment.
     */
    private void login() {
        String URL = constant.prefix + "login.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Log.e("res", response);
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // Success is the string "1"; any other value, such as "0", takes the error
                        // branch.
                        if (jsonObject1.getString("success").equals("1")) {
                            // apply saves to disk in the background, but the in-memory preferences
                            // change at once, so screens opened right after can already read the
                            // session.
                            getSharedPreferences(constant.prefs, MODE_PRIVATE).edit()
                                    .putString("session", jsonObject1.getString("session"))
                                    .putString("mobile", mobile.getText().toString())
                                    .putString("is_admin", jsonObject1.getString("is_admin"))
                                    .apply();
                            show_menu();
                        } else {
                            // If the failure answer has no "msg", the lookup throws; the catch
                            // below then prints the stack trace and no toast appears.
                            Toast.makeText(MainActivity.this, jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(MainActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile.getText().toString());
                // Sent as typed, with no checks on the device; an empty field is posted as an
                // empty value.
                params.put("password", password.getText().toString());
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
}
