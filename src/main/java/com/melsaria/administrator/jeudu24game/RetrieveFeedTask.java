package com.melsaria.administrator.jeudu24game;

import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;

import java.io.ByteArrayInputStream;

/**
 * Fetches the players off the UI thread, then hands the whole answer to the activity.
 */
public class RetrieveFeedTask extends InsertTask {
    private final SQLActivity activity;

    public RetrieveFeedTask(SQLActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(byte[] answer) {
        activity.updateAdapter(new ByteArrayInputStream(answer));
    }
}
