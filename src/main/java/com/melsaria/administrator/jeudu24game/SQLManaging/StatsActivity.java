/*
 * Loads the sessions of game 7 through a Volley queue and turns each JSON entry into a SessionItem
 * with its colors and online picture. The rows are sorted from the highest score down, numbered by
 * rank and shown. Subclasses change the request by overriding load and the handling by overriding
 * showJSON. The caller code passed to sendVRequest travels with its request, so showJSON can tell
 * the answers apart.
 */
package com.melsaria.administrator.jeudu24game.SQLManaging;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melsaria.administrator.jeudu24game.JSONUtility;
import com.melsaria.administrator.jeudu24game.ListPeople.SessionItem;
import com.melsaria.administrator.jeudu24game.R;
import com.melsaria.administrator.jeudu24game.SessionListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ranks the players of game 7 by score. TM_DEVICE names the player whose row is set apart.
 */
public class StatsActivity extends AppCompatActivity {
    protected String tmDevice, name;
    protected ListView lv1;
    protected RequestQueue requestQueue;
    /**
     * The adapter set in showJSON reads this same list, so subclasses can edit it afterwards and
     * then notify the adapter.
     */
    protected ArrayList<SessionItem> sessions = new ArrayList<SessionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        lv1 = (ListView) findViewById(R.id.listView);
        tmDevice = getIntent().getStringExtra("TM_DEVICE");
        // Built by string concatenation, so a missing NAME extra becomes the text "null".
        name = "" + getIntent().getCharSequenceExtra("NAME");
        requestQueue = Volley.newRequestQueue(this);
        // Runs last, because sendVRequest needs requestQueue and the answer needs lv1 and
        // tmDevice.
        load();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so queued requests are not sent once the activity is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }

    protected void load() {
        sendVRequest("http://api.scores.example/select_session.php?id_game=7", JSONUtility.SELECT_SESSION);
    }

    protected void sendVRequest(String _url, final int _callerMethod) {
        StringRequest stringRequest = new StringRequest(_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers the answer on the main thread, so showJSON may touch
                            // views. A parse error is only logged.
                            showJSON(response, _callerMethod);
                        } catch (JSONException e) {
                            Log.e("log_tag", "Error parsing data " + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(StatsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(stringRequest);
    }

    protected void showJSON(String json, int _callerMethod) throws JSONException {
        if (_callerMethod == JSONUtility.SELECT_SESSION) {
            JSONArray jArray = new JSONArray(json);
            // The list is cleared only after the answer parses as an array. An entry that fails
            // later leaves the rows read so far in the list, with no new adapter set.
            sessions.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                SessionItem session = new SessionItem();
                session.setID_Player(json_data.getString("device_id"));
                session.setName(json_data.getString("name"));
                session.setID_Game(json_data.getInt("id_game"));
                session.setScore("" + json_data.getInt("score"));
                session.setStatus(json_data.getString("statut"));
                session.setActive(json_data.getString("active"));
                // A row counts as online only when active is exactly "1". Any other value gets
                // gray and the offline picture.
                boolean online = "1".equals(session.getActive());
                session.setColor(session.getID_Player().equals(tmDevice) ? Color.YELLOW : Color.TRANSPARENT);
                session.setStatusColor(online ? Color.GREEN : Color.GRAY);
                session.setOnlineStatusImgID(online ? R.drawable.online : R.drawable.offline);
                session.setUnReadMessage(false);
                sessions.add(session);
            }
            Collections.sort(sessions, new Comparator<SessionItem>() {
                @Override
                public int compare(SessionItem a, SessionItem b) {
                    // Higher scores come first. For rows scoring 7 and 12, compare(7-row, 12-row)
                    // gives 12 - 7 = 5 > 0, so 12 is placed first. The sort is stable, so tied
                    // rows keep the server's order.
                    return Integer.parseInt(b.getScore()) - Integer.parseInt(a.getScore());
                }
            });
            for (int i = 0; i < sessions.size(); i++) {
                // Ranks are 1-based text, and ties still get distinct ranks: scores 12, 7, 7
                // become "1", "2", "3".
                sessions.get(i).setPosition("" + (i + 1));
            }
            lv1.setAdapter(new SessionListAdapter(this, sessions));
        }
    }
}
