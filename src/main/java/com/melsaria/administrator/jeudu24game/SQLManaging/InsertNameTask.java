package com.melsaria.administrator.jeudu24game.SQLManaging;

import com.melsaria.administrator.jeudu24game.MainActivity;

/**
 * Sends the insert, then has the activity load the player again.
 */
public class InsertNameTask extends InsertTask {
    private final MainActivity activity;

    public InsertNameTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(byte[] answer) {
        activity.SendRequest();
    }
}
