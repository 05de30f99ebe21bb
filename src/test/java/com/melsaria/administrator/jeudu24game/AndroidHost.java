package com.melsaria.administrator.jeudu24game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.melsaria.administrator.jeudu24game.Services.OnClearFromRecentService;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import webservice.WebServiceStub;

/**
 * Plays the device's part for the app: the web service's stand-in, a Google account, granted
 * permissions, media that loads, and the service that MainActivity starts and binds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidHost {
    protected WebServiceStub webService;
    protected Application app;
    protected OnClearFromRecentService service;

    @Before
    public void startHost() throws Exception {
        webService = new WebServiceStub();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        service = Robolectric.setupService(OnClearFromRecentService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OnClearFromRecentService.class), service.onBind(null));
    }

    @After
    public void stopHost() {
        webService.stop();
    }

    /** Starts the game on a device with that Google account, as the launcher does, and lets it deal. */
    protected ActivityController<MainActivity> launch(String account) throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(controller.get().soundPool).notifyResourceLoaded(R.raw.deal_cards, true);
        idle();
        return controller;
    }

    /** Sends a request to the web service, as another device would, and returns its answer. */
    protected static String get(String url) throws Exception {
        try (Scanner answer = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return answer.useDelimiter("\\A").hasNext() ? answer.next() : "";
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
