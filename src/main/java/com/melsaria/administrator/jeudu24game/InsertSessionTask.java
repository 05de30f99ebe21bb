package com.melsaria.administrator.jeudu24game;

import com.melsaria.administrator.jeudu24game.SQLManaging.InsertNameTask;

/**
 * Sends the session insert, then has the activity load the player again.
 */
public class InsertSessionTask extends InsertNameTask {

    public InsertSessionTask(MainActivity activity) {
        super(activity);
    }
}
