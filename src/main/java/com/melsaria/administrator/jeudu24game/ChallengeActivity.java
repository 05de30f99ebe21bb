/*
 * Takes the parent's ranked player list, removes the viewer's own row and then asks the server
 * which devices sent alerts to this one, flagging those rows as unread. The two answers arrive in
 * that order, because the alert request is only sent once the session answer is handled. A tapped
 * row is remembered in challenged before the stake dialog opens, and the dialog's reply sends the
 * stake against that remembered player.
 */
package com.melsaria.administrator.jeudu24game;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.melsaria.administrator.jeudu24game.ListPeople.SessionItem;
import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;
import com.melsaria.administrator.jeudu24game.SQLManaging.StatsActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the other players of game 7. Those who challenged TM_DEVICE show mail_on; a tap opens
 * MyDialogChallenge, whose stake is sent as a challenge to that player.
 */
public class ChallengeActivity extends StatsActivity implements MyDialogChallenge.EditChallengeDialogListener {
    /**
     * Set on every tap before the dialog opens. onFinishEditDialog reads it, so it must still hold
     * the row the dialog was opened for.
     */
    SessionItem challenged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                challenged = (SessionItem) lv1.getItemAtPosition(position);
                MyDialogChallenge.newInstance(0, name, challenged.getName()).show(getFragmentManager(), "dialog_challenge");
            }
        });
    }

    @Override
    protected void showJSON(String json, int _callerMethod) throws JSONException {
        // Each alert entry's challenger is matched against the rows by device id. Every matching
        // row is flagged, and challengers with no row are ignored.
        if (_callerMethod == JSONUtility.SELECT_ALERT_MESSAGE) {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                String challenger = jArray.getJSONObject(i).getString("challenger");
                for (SessionItem session : sessions) {
                    if (session.getID_Player().equals(challenger)) {
                        session.setUnReadMessage(true);
                    }
                }
            }
        } else {
            // Any other code (here the session answer asked for by the inherited load) rebuilds
            // the list first. That rebuild resets every unread flag, so the alert query has to run
            // after it.
            super.showJSON(json, _callerMethod);
            // The viewer's row is removed after the parent has already attached the adapter, which
            // is why notifyDataSetChanged runs below for both branches.
            for (Iterator<SessionItem> it = sessions.iterator(); it.hasNext(); ) {
                if (it.next().getID_Player().equals(tmDevice)) {
                    it.remove();
                }
            }
            sendVRequest("http://api.scores.example/select_alert_message.php?device_id=" + Uri.encode(tmDevice),
                    JSONUtility.SELECT_ALERT_MESSAGE);
        }
        ((BaseAdapter) lv1.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onFinishEditDialog(String inputText, int Mise) {
        // Any other dialog result sends nothing. The insert's answer is dropped by InsertTask.
        if (inputText.equals("MISE")) {
            new InsertTask().execute("http://api.scores.example/insert_challenge.php?challenger=" + Uri.encode(tmDevice)
                    + "&challenged=" + Uri.encode(challenged.getID_Player()) + "&mise=" + Mise);
        }
    }
}
