/*
 * Reuses StatsActivity's start-up, whose onCreate calls load. Here load asks for every game, and
 * its answer replaces the list's adapter with GameListAdapter rows instead of sessions.
 */
package com.melsaria.administrator.jeudu24game.SQLManaging;

import com.melsaria.administrator.jeudu24game.GameListAdapter;
import com.melsaria.administrator.jeudu24game.JSONUtility;
import com.melsaria.administrator.jeudu24game.ListPeople.GameItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every game, loaded the way StatsActivity loads its sessions.
 */
public class GameManagerActivity extends StatsActivity {

    @Override
    protected void load() {
        sendVRequest("http://api.scores.example/select_all_games.php", JSONUtility.SELECT_ALL_GAMES);
    }

    @Override
    protected void showJSON(String json, int _callerMethod) throws JSONException {
        // Only the games answer is handled. Other codes are not passed to the parent, so the
        // session list is never built here.
        if (_callerMethod == JSONUtility.SELECT_ALL_GAMES) {
            ArrayList<GameItem> games = new ArrayList<GameItem>();
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                GameItem game = new GameItem();
                // A missing or non-numeric field throws JSONException, which sendVRequest logs,
                // and then no adapter is set.
                game.setID(json_data.getInt("id"));
                game.setName(json_data.getString("name"));
                game.setParam1(json_data.getString("param_1"));
                game.setParam2(json_data.getString("param_2"));
                games.add(game);
            }
            lv1.setAdapter(new GameListAdapter(this, games));
        }
    }
}
