/*
 * Keeps the player's id from the start intent. When the user removes the app's task, it records
 * today's date and active=0 for that id in game 7, tells a registered bound client, and stops
 * itself.
 */
package com.melsaria.administrator.jeudu24game.Services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Outlives the app's task: when the task is removed, it marks the player offline, tells the
 * activity bound to it, and stops.
 */
public class OnClearFromRecentService extends Service {
    private final IBinder binder = new LocalBinder();
    private ServiceCallbacks serviceCallbacks;
    private String userMail;

    public class LocalBinder extends Binder {
        /**
         * Bound clients get this same instance and register themselves through setCallbacks.
         */
        public OnClearFromRecentService getService() {
            return OnClearFromRecentService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            userMail = intent.getStringExtra("userMail");
        }
        // The service is not restarted after the system kills it, so userMail is only what the
        // last start intent carried.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        serviceCallbacks = callbacks;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Records the day only, in yyyyMMdd form.
        String dateConnect = new SimpleDateFormat("yyyyMMdd").format(new Date());
        new InsertTask().execute("http://api.scores.example/update_connect_date.php?date=" + dateConnect
                + "&active=0&device_id=" + Uri.encode(userMail) + "&id_game=7");
        // This stays null until a bound client calls setCallbacks.
        if (serviceCallbacks != null) {
            serviceCallbacks.onTaskRemoved();
        }
        stopSelf();
    }
}
