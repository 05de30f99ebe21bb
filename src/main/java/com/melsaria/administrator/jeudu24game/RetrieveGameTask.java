package com.melsaria.administrator.jeudu24game;

import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;

import java.io.ByteArrayInputStream;

/**
 * Fetches the games off the UI thread, then hands the whole answer to the activity.
 */
public class RetrieveGameTask extends InsertTask {
    private final SQLGameActivity activity;

    public RetrieveGameTask(SQLGameActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(byte[] answer) {
        activity.updateAdapter(new ByteArrayInputStream(answer));
    }
}
