package com.melsaria.administrator.jeudu24game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.Services.OnClearFromRecentService;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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

    /**
     * Starts a player with that score (under 2): the how-to screen opens, and its Play button
     * comes back with the tutorial hand dealt: carr_04, pique_02, clubs_09, coeur_03.
     */
    protected ActivityController<MainActivity> tutorial(String account, int score) throws Exception {
        seedPlayer("Tutee", score, account);
        ActivityController<MainActivity> controller = launch(account);
        playHowTo(controller.get());
        return controller;
    }

    /** Waits for the how-to screen that the activity opens, presses Play and returns what opened it. */
    protected static Intent playHowTo(MainActivity activity) throws Exception {
        ShadowActivity main = shadowOf(activity);
        waitUntil(() -> main.peekNextStartedActivityForResult() != null);
        Intent howTo = main.getNextStartedActivityForResult().intent;
        WebActivity web = Robolectric.buildActivity(WebActivity.class, howTo).setup().get();
        web.findViewById(R.id.buttonPlay).performClick();
        main.receiveResult(howTo, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return howTo;
    }

    /** Picks a menu item of the activity and starts the screen it leads to, checking which one. */
    protected static <T extends android.app.Activity> T open(MainActivity main, int item, Class<T> screen) {
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(item));
        return started(main, screen);
    }

    protected static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** 9 + 3 = 12, 4 - 2 = 2, 12 x 2 = 24 on the tutorial hand, clicked as a player does. */
    protected static void playTo24(MainActivity activity) {
        click(activity, R.id.imageView3, R.id.button2, R.id.imageView4, R.id.imageView, R.id.button3, R.id.imageView2,
                R.id.button4, R.id.txtFinal);
    }

    protected static void click(android.app.Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /** The drawable resource that an image view shows. */
    protected static int picture(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Each row of a list as its adapter draws it: the given text views' texts, joined by "|". */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Stores a player on the web service, as the game's server already knows it. */
    protected static void seedPlayer(String name, int score, String device) throws Exception {
        get("http://api.scores.example/insertPeople.php?name=" + URLEncoder.encode(name, "UTF-8") + "&score=" + score
                + "&device_id=" + URLEncoder.encode(device, "UTF-8"));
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
