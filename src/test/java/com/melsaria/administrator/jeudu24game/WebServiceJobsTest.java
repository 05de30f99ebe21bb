/*
 * Drives the app's screens under Robolectric and checks both what they show and what reaches the
 * web service's tables, which each test reads back through get on the PHP endpoints. Every test
 * first seeds players, games or sessions, launches MainActivity for one device and then acts on
 * views by typing, clicking, long-pressing and pressing dialog buttons. The app's requests finish
 * asynchronously, so results are awaited with waitUntil instead of being asserted at once. The
 * helpers phone, type, longPress, presence, chessAndPoker and aliceBobAndCarolInGameSeven hold the
 * setup that several tests share.
 */
package com.melsaria.administrator.jeudu24game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.SQLManaging.GameManagerActivity;
import com.melsaria.administrator.jeudu24game.SQLManaging.StatsActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class WebServiceJobsTest extends AndroidHost {
    /**
     * Base URL of the score, session and challenge endpoints; game 7 is the game whose sessions
     * the tests read there.
     */
    private static final String SCORES = "http://api.scores.example/";
    /**
     * Device id the TelephonyManager reports once phone() has run; rows inserted from the players
     * and games screens carry it, as the assertions on rows and on textIDDevice expect.
     */
    private static final String PHONE = "358240051111110";

    /**
     * Inserts Chess and Poker in that order; the tests that call it expect them back with ids 1
     * and 2, so it runs before any other seeding.
     */
    private static void chessAndPoker() throws Exception {
        get("http://api.example/insert_game.php?name=Chess&param1=2&param2=board");
        get("http://api.example/insert_game.php?name=Poker&param1=4&param2=cards");
    }

    /**
     * Must run before a screen reads the device id; otherwise the screen sees whatever id the
     * shadow held before.
     */
    private void phone() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE);
    }

    /**
     * Writes text straight into the field without key events, so only what the screen reads from
     * it on the next click matters.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Holds a finger on a row past the long-press timeout, then lifts it, as a player does. */
    private static void longPress(ListView list, int position) {
        // Advancing the main looper first lets pending layout finish, so the row exists; adapter
        // position minus the first visible position gives the child index, and a row scrolled off
        // screen would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // Both events share this down time, so the ListView sees one gesture; the one-second idle
        // between them outlasts the system long-press timeout, and that is what fires the
        // long-click listener.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void newPlayerNamesHimselfThenLearnsOnTheTutorialHand() throws Exception {
        // A device with no seeded player is expected to bring up the name dialog, tagged
        // fragment_edit_name.
        MainActivity activity = launch("newbie@example.com").get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null);
        EditNameDialog dialog = (EditNameDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        EditText name = (EditText) dialog.getView().findViewById(R.id.etName);
        // Done pressed with an empty name must leave the dialog open, as the next assertion
        // checks.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(dialog.getDialog().isShowing());

        name.setText("Newbie");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After the name is accepted, the how-to screen starts with 0 points and the tutorial deal
        // is fixed: these four card drawables in this order.
        assertEquals(0, playHowTo(activity).getIntExtra("POINTS", -1));
        assertEquals(asList(R.drawable.carr_04, R.drawable.pique_02, R.drawable.clubs_09, R.drawable.coeur_03),
                asList(picture(activity.Carte01), picture(activity.Carte02), picture(activity.Carte03), picture(activity.Carte04)));
        waitUntil(() -> activity.tvName.getText().toString().equals("Newbie"));
    }

    @Test
    public void aWonHandIsSavedAndShownAtTheNextStart() throws Exception {
        // The plus sign is sent as %2B in the query, since a raw + decodes to a space and would
        // name a different device.
        ActivityController<MainActivity> controller = tutorial("win+ner@example.com", 1);
        playTo24(controller.get());
        waitUntil(() -> get(SCORES + "select_score.php?device_id=win%2Bner@example.com&id_game=7").equals("[{\"score\":2}]"));
        // The first activity is torn down, so the score seen by the fresh MainActivity can only
        // come from what the service stored.
        controller.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> again.tvScore.getText().toString().equals("2"));
    }

    /**
     * Gives "date|active" for the device's session in game 7, e.g. today's yyyyMMdd date followed
     * by |1, or an empty string while no session exists, so waitUntil keeps waiting.
     */
    private static String presence(String device) throws Exception {
        JSONArray sessions = new JSONArray(get(SCORES + "select_session.php?id_game=7"));
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (session.getString("device_id").equals(device)) {
                return session.optString("date") + "|" + session.getString("active");
            }
        }
        return "";
    }

    @Test
    public void presenceFollowsResumePauseAndTaskRemoval() throws Exception {
        seedPlayer("Present", 3, "pre+sent@example.com");
        ActivityController<MainActivity> controller = launch("pre+sent@example.com");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Resuming sets active to 1 and pausing sets it to 0; each state is awaited before the
        // next lifecycle step so the checks cannot overlap.
        waitUntil(() -> presence("pre+sent@example.com").equals(today + "|1"));
        controller.pause();
        waitUntil(() -> presence("pre+sent@example.com").equals(today + "|0"));
        controller.resume();
        waitUntil(() -> presence("pre+sent@example.com").equals(today + "|1"));

        // Removing the task must both mark the player inactive and finish the activity.
        service.onTaskRemoved(new Intent());
        waitUntil(() -> presence("pre+sent@example.com").equals(today + "|0"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playersScreenListsInsertsUpdatesAndDeletes() throws Exception {
        seedPlayer("Alice", 5, "alice@example.com");
        seedPlayer("Bob", 7, "bob-phone");
        phone();
        // Selecting the mysql menu item opens SQLActivity; rows joins the chosen columns of each
        // list row with |.
        SQLActivity players = open(launch("alice@example.com").get(), R.id.mysql, SQLActivity.class);
        ListView list = (ListView) players.findViewById(R.id.listView);
        int[] columns = {R.id.name, R.id.score, R.id.id_device};
        click(players, R.id.buttonSelect);
        waitUntil(() -> rows(list, columns).equals(asList("Alice|5|alice@example.com", "Bob|7|bob-phone")));

        type(players, R.id.editName, "Chloé");
        // editSex holds the score: the inserted row shows 3 and, after the update, 42.
        type(players, R.id.editSex, "3");
        click(players, R.id.buttonInsert);
        waitUntil(() -> rows(list, columns).contains("Chloé|3|" + PHONE));

        type(players, R.id.editSex, "42");
        click(players, R.id.buttonUpdate);
        waitUntil(() -> rows(list, columns).contains("Chloé|42|" + PHONE));

        // Long click at position 1 deletes Bob, the second row; the view argument is null, so the
        // listener works from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        waitUntil(() -> rows(list, columns).equals(asList("Alice|5|alice@example.com", "Chloé|42|" + PHONE)));
    }

    @Test
    public void phoneScreensOpenBeforeThePhoneStateIsGranted() throws Exception {
        // With the phone permission denied, the games screen must still open and the players
        // screen must ask for the permission instead of failing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = launch("dan@example.com").get();
        open(main, R.id.game, SQLGameActivity.class);
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.mysql));
        ActivityController<SQLActivity> players = Robolectric.buildActivity(SQLActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(players.get()).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_PHONE_STATE), asList(asked.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone();
        // Replaying the permission result after the grant makes the screen read PHONE; the label
        // then shows it followed by " null".
        players.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(PHONE + " null", ((TextView) players.get().findViewById(R.id.textIDDevice)).getText().toString());
    }

    @Test
    public void gamesScreenListsFindsInsertsUpdatesDeletesAndJoins() throws Exception {
        chessAndPoker();
        seedPlayer("Dan", 0, PHONE);
        phone();
        SQLGameActivity games = open(launch("dan@example.com").pause().get(), R.id.game, SQLGameActivity.class);
        ListView list = (ListView) games.findViewById(R.id.listView);
        int[] columns = {R.id.id_game, R.id.name, R.id.param1, R.id.param2};
        click(games, R.id.buttonSelect);
        waitUntil(() -> rows(list, columns).equals(asList("1|Chess|2|board", "2|Poker|4|cards")));
        // An id in editText limits the select to game 2; clearing it afterwards makes the later
        // selects list every game again.
        type(games, R.id.editText, "2");
        click(games, R.id.buttonSelect);
        waitUntil(() -> rows(list, columns).equals(asList("2|Poker|4|cards")));

        type(games, R.id.editText, "");
        type(games, R.id.editName, "Go");
        type(games, R.id.editParam1, "19");
        type(games, R.id.editParam2, "stones");
        click(games, R.id.buttonInsert);
        // Go's expected id 4 depends on how many inserts run before it in this test, so changing
        // the setup changes this list.
        waitUntil(() -> rows(list, columns).equals(asList("1|Chess|2|board", "2|Poker|4|cards", "4|Go|19|stones")));

        // The update is checked through the service's players listing for PHONE, which must now
        // carry Go's param values.
        click(games, R.id.buttonUpdate);
        waitUntil(() -> get("http://scores.example/index.php?device_id=" + PHONE).contains("\"param_1\":19,\"param_2\":\"stones\""));

        // A long press on row 0 deletes Chess; the item click on the new row 0 then joins Poker,
        // so PHONE gets a session in game 2 only.
        longPress(list, 0);
        waitUntil(() -> rows(list, R.id.name).equals(asList("Poker", "Go")));
        list.performItemClick(null, 0, 0);
        waitUntil(() -> get("http://api.example/select_session.php?id_game=2").contains("\"device_id\":\"" + PHONE + "\""));
        assertFalse(get("http://api.example/select_session.php?id_game=1").contains(PHONE));
    }

    /** Alice (5 points), Bob (9, online) and Carol (2) in game 7; Alice starts the game. */
    private MainActivity aliceBobAndCarolInGameSeven() throws Exception {
        String[] names = {"Alice", "Bob", "Carol"};
        int[] scores = {5, 9, 2};
        // Bob alone is seeded with active 1; every session starts with the statut Start.
        for (int i = 0; i < 3; i++) {
            String device = names[i].toLowerCase() + "@example.com";
            seedPlayer(names[i], scores[i], device);
            get(SCORES + "insert_session.php?device_id=" + device + "&game_id=7&score=" + scores[i]
                    + "&statut=Start&active=" + (i == 1 ? 1 : 0));
        }
        MainActivity main = launch("alice@example.com").get();
        // Waits until the player's name is shown, so screens opened afterwards start from a loaded
        // player.
        waitUntil(() -> main.tvName.length() > 0);
        return main;
    }

    @Test
    public void statsRankGameSevenAndSetTheOwnRowApart() throws Exception {
        MainActivity main = aliceBobAndCarolInGameSeven();
        StatsActivity stats = open(main, R.id.stats, StatsActivity.class);
        ListView list = (ListView) stats.findViewById(R.id.listView);
        // Rows are ranked by score, highest first; Alice shows active 1 because launching her
        // device marks her session active.
        waitUntil(() -> rows(list, R.id.tvPosition, R.id.id_device, R.id.score, R.id.active)
                .equals(asList("1|Bob|9|1", "2|Alice|5|1", "3|Carol|2|0")));
        // Alice's own row, index 1, must be yellow and differ in colour from both neighbours; only
        // the two active players get the online icon.
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            colours[i] = ((ColorDrawable) row.findViewById(R.id.imageView5).getBackground()).getColor();
            assertEquals(i < 2 ? R.drawable.online : R.drawable.offline, picture(row.findViewById(R.id.onlineStatus)));
        }
        assertEquals(Color.YELLOW, colours[1]);
        assertFalse(colours[0] == colours[1] || colours[2] == colours[1]);
    }

    @Test
    public void challengeCarriesItsStakeToTheChallengedPlayer() throws Exception {
        MainActivity main = aliceBobAndCarolInGameSeven();
        click(main, R.id.buttonChallenge);
        ChallengeActivity challenge = started(main, ChallengeActivity.class);
        ListView list = (ListView) challenge.findViewById(R.id.listView);
        // The challenge list leaves out the player who opened it.
        waitUntil(() -> rows(list, R.id.id_device).equals(asList("Bob", "Carol")));

        // Row 1 is Carol; cancelling her dialog must send nothing, which the empty alert list for
        // Carol confirms.
        list.performItemClick(null, 1, 1);
        idle();
        MyDialogChallenge dialog = (MyDialogChallenge) challenge.getFragmentManager().findFragmentByTag("dialog_challenge");
        dialog.getView().findViewById(R.id.cancelButton).performClick();
        list.performItemClick(null, 0, 0);
        idle();
        dialog = (MyDialogChallenge) challenge.getFragmentManager().findFragmentByTag("dialog_challenge");
        assertEquals("Send a challenge to Bob", ((TextView) dialog.getView().findViewById(R.id.tvChallenger)).getText().toString());
        ((SeekBar) dialog.getView().findViewById(R.id.seekBar)).setProgress(5);
        assertEquals("5", ((TextView) dialog.getView().findViewById(R.id.tvMise)).getText().toString());
        dialog.getView().findViewById(R.id.declineButton).performClick();
        waitUntil(() -> get(SCORES + "select_alert_message.php?device_id=bob@example.com")
                .equals("[{\"challenger\":\"alice@example.com\",\"challenged\":\"bob@example.com\",\"mise\":5}]"));
        assertEquals("[]", get(SCORES + "select_alert_message.php?device_id=carol@example.com"));

        // Opens the challenge screen as Bob through the TM_DEVICE and NAME extras, where Alice's
        // pending challenge shows mail_on and Carol shows mail_off.
        Intent bob = new Intent(app, ChallengeActivity.class).putExtra("TM_DEVICE", "bob@example.com").putExtra("NAME", "Bob");
        ChallengeActivity challenged = Robolectric.buildActivity(ChallengeActivity.class, bob).setup().get();
        ListView bobList = (ListView) challenged.findViewById(R.id.listView);
        // The condition also checks for an adapter and two rows, because the list fills
        // asynchronously and the icon can only be read once both are in place.
        waitUntil(() -> bobList.getAdapter() != null && bobList.getAdapter().getCount() == 2
                && picture(bobList.getAdapter().getView(0, null, bobList).findViewById(R.id.imageStatus)) == R.drawable.mail_on);
        assertEquals(asList("Alice", "Carol"), rows(bobList, R.id.id_device));
        assertEquals(R.drawable.mail_off, picture(bobList.getAdapter().getView(1, null, bobList).findViewById(R.id.imageStatus)));
    }

    @Test
    public void gamesManagerListsEveryStoredGame() throws Exception {
        chessAndPoker();
        GameManagerActivity manager = open(launch("dan@example.com").get(), R.id.games_manager, GameManagerActivity.class);
        ListView list = (ListView) manager.findViewById(R.id.listView);
        waitUntil(() -> rows(list, R.id.id_game, R.id.name, R.id.param1, R.id.param2)
                .equals(asList("1|Chess|2|board", "2|Poker|4|cards")));
    }

    @Test
    public void anUnreachableServiceIsToldAndClearsTheList() throws Exception {
        seedPlayer("Alice", 5, "alice@example.com");
        phone();
        MainActivity main = launch("alice@example.com").get();
        SQLActivity players = open(main, R.id.mysql, SQLActivity.class);
        ListView list = (ListView) players.findViewById(R.id.listView);
        click(players, R.id.buttonSelect);
        waitUntil(() -> rows(list, R.id.name).equals(asList("Alice")));

        // Once the service is stopped, a failed select must empty the list, and the request from
        // MainActivity must end in a toast.
        webService.stop();
        click(players, R.id.buttonSelect);
        waitUntil(() -> rows(list, R.id.name).isEmpty());
        main.SendRequest();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
    }
}
