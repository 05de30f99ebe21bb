/*
 * Drives MainActivity end to end under Robolectric, against the web service set up by AndroidHost.
 * Each test seeds a player and launches the game, then clicks cards and operator buttons. It reads
 * back the card pictures, opacity, result texts, score, stars and dialogs. Where chance would
 * decide the outcome, tests first write into the activity's CardType, listIndex or WinConsecute.
 */
package com.melsaria.administrator.jeudu24game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.SQLManaging.GameManagerActivity;
import com.melsaria.administrator.jeudu24game.SQLManaging.StatsActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AndroidHost {
    /**
     * Card views in slot order. Slot i matches index i of CardType and listIndex, which
     * addUpOthers and special rely on.
     */
    private static final int[] CARDS = {R.id.imageView, R.id.imageView2, R.id.imageView3, R.id.imageView4};

    private ActivityController<MainActivity> controller;

    private MainActivity player(String name, int score) throws Exception {
        String account = name.toLowerCase() + "@example.com";
        seedPlayer(name, score, account);
        controller = launch(account);
        MainActivity activity = controller.get();
        // The profile arrives from another thread, so this waits until the seeded name and score
        // are on screen.
        waitUntil(() -> activity.tvName.getText().toString().equals(name)
                && activity.tvScore.getText().toString().equals("" + score));
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Set<Integer> hand(MainActivity activity) {
        Set<Integer> cards = new HashSet<Integer>();
        for (int id : CARDS) {
            cards.add(picture(activity.findViewById(id)));
        }
        return cards;
    }

    /** The dialog shown under that tag, whose button deals again. */
    private static View dialog(MainActivity activity, String tag) {
        // The dialog's fragment transaction runs on the main looper. Without idling first, the tag
        // is not found yet.
        idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Gives every card but the special one that value, then adds them up, card by card. */
    private static void addUpOthers(MainActivity activity, int value) {
        List<Integer> others = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            if (activity.CardType[i] == 0) {
                activity.listIndex[i] = value;
                others.add(CARDS[i]);
            }
        }
        // Expects exactly three normal cards: fewer makes others.get throw, and a fourth would
        // never be clicked. With value 8 the chain gives 8 + 8 + 8 = 24.
        click(activity, others.get(0), R.id.button2, others.get(1), R.id.button2, others.get(2));
    }

    private static int special(MainActivity activity) {
        for (int i = 0; i < 4; i++) {
            if (activity.CardType[i] != 0) {
                return CARDS[i];
            }
        }
        throw new AssertionError("no special card dealt");
    }

    @Test
    public void startsDealsFourDistinctCardsAndCountsASkippedHand() throws Exception {
        MainActivity activity = player("Alice", 5);
        assertEquals("5", text(activity, R.id.tvScore));
        assertEquals(4, hand(activity).size());
        assertFalse(hand(activity).contains(0));

        click(activity, R.id.button);
        assertEquals(4, hand(activity).size());
        // One skipped hand turns the first star red and leaves the second off.
        assertEquals(R.drawable.star_10_red, picture(activity.imgStar01));
        assertEquals(R.drawable.star_10_off, picture(activity.imgStar02));
    }

    @Test
    public void reachingTwentyFourWinsAPointAndDealsAgain() throws Exception {
        MainActivity activity = tutorial("tutee@example.com", 0).get();
        // On the tutorial hand the 9 and 3 cards make 9 + 3 = 12 the running total.
        click(activity, R.id.imageView3, R.id.button2, R.id.imageView4);
        assertEquals("12", text(activity, R.id.txtFinal));
        // 4 - 2 = 2 starts a new total. The earlier 12 moves to txtRes01, which becomes visible.
        click(activity, R.id.imageView, R.id.button3, R.id.imageView2);
        assertEquals("12", text(activity, R.id.txtRes01));
        assertEquals(View.VISIBLE, activity.TextRes01.getVisibility());
        assertEquals("2", text(activity, R.id.txtFinal));
        // button4 and the total combine the two results into 12 x 2 = 24.
        click(activity, R.id.button4, R.id.txtFinal);

        assertEquals("24", text(activity, R.id.txtFinal));
        assertEquals("1", text(activity, R.id.tvScore));
        assertEquals(R.drawable.star_10_yellow, picture(activity.imgStar01));
        View win = dialog(activity, "dialog");
        assertEquals("Score: 1", ((TextView) win.findViewById(R.id.textDialog)).getText().toString());
        // Closing the win dialog clears the total and deals a hand other than the tutorial one.
        win.findViewById(R.id.declineButton).performClick();
        assertEquals("0", text(activity, R.id.txtFinal));
        assertNotEquals(new HashSet<Integer>(asList(R.drawable.carr_04, R.drawable.pique_02, R.drawable.clubs_09,
                R.drawable.coeur_03)), hand(activity));
    }

    @Test
    public void backFromTheHowToScreenKeepsTheDealtHand() throws Exception {
        // A score of 0 makes the how-to screen open at launch. Cancelling it, unlike pressing
        // Play, must keep the hand already dealt.
        seedPlayer("Tutee", 0, "tutee@example.com");
        MainActivity activity = launch("tutee@example.com").get();
        Set<Integer> dealt = hand(activity);
        ShadowActivity main = shadowOf(activity);
        waitUntil(() -> main.peekNextStartedActivityForResult() != null);
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(dealt, hand(activity));
    }

    @Test
    public void refusedOperationsLeaveTheCardFree() throws Exception {
        MainActivity activity = tutorial("tutee@example.com", 0).get();
        // 2 - 4 is refused, so the second card clicked keeps full opacity.
        click(activity, R.id.imageView2, R.id.button3, R.id.imageView);
        assertEquals(1.0f, activity.Carte01.getAlpha(), 0);
        // 9 with button5 and 2 is refused as well, and the total stays 0.
        click(activity, R.id.imageView3, R.id.button5, R.id.imageView2);
        assertEquals(1.0f, activity.Carte02.getAlpha(), 0);
        assertEquals("0", text(activity, R.id.txtFinal));
    }

    @Test
    public void resetFreesTheHandEvenBeforeAnyCardIsTouched() throws Exception {
        MainActivity activity = player("Alice", 5);
        // A reset before any card is touched must not block the next operation, so two cards added
        // still give a nonzero total.
        click(activity, R.id.buttonRAZ, R.id.imageView, R.id.button2, R.id.imageView2);
        assertNotEquals("0", text(activity, R.id.txtFinal));
        click(activity, R.id.buttonRAZ);
        assertEquals("0", text(activity, R.id.txtFinal));
        for (int id : CARDS) {
            assertEquals(1.0f, activity.findViewById(id).getAlpha(), 0);
        }
    }

    @Test
    public void theDevilTakesTheResultOrTwentyFourForASkip() throws Exception {
        MainActivity activity = player("Alice", 30);
        // After four skipped hands, the next deal holds the devil card.
        click(activity, R.id.button, R.id.button, R.id.button, R.id.button);
        assertEquals(R.drawable.devil_icon_128, picture(activity.findViewById(special(activity))));
        // Three normal cards at 1 each add up to 3. The devil takes that total, so 30 - 3 = 27,
        // shown as -3.
        addUpOthers(activity, 1);
        click(activity, special(activity));
        assertEquals("27", text(activity, R.id.tvScore));
        View devil = dialog(activity, "dialog_devil");
        assertEquals("-3", ((TextView) devil.findViewById(R.id.textMalus)).getText().toString());
        devil.findViewById(R.id.declineButton).performClick();
        assertEquals(4, hand(activity).size());

        click(activity, R.id.button, R.id.button, R.id.button, R.id.button);
        special(activity);
        // Skipping a devil hand costs 24, so 27 - 24 = 3.
        click(activity, R.id.button);
        assertEquals("3", text(activity, R.id.tvScore));
        dialog(activity, "dialog_devil").findViewById(R.id.declineButton).performClick();

        click(activity, R.id.button, R.id.button, R.id.button, R.id.button);
        // Now the devil takes 5 + 5 + 5 = 15 from 3, and the score stops at 0.
        addUpOthers(activity, 5);
        click(activity, special(activity));
        assertEquals("0", text(activity, R.id.tvScore));
    }

    @Test
    public void theChanceCardAfterThreeWinsGivesABonusOrTwentyFour() throws Exception {
        MainActivity activity = tutorial("tutee@example.com", 0).get();
        // With two earlier wins, the tutorial win is the third in a row, and the next deal holds
        // the chance card.
        activity.WinConsecute = 2;
        playTo24(activity);
        dialog(activity, "dialog").findViewById(R.id.declineButton).performClick();
        assertEquals(R.drawable.happy_icon, picture(activity.findViewById(special(activity))));
        // A total of 3 on the chance card adds a bonus of 1 to 3 on top of the point just won.
        addUpOthers(activity, 1);
        click(activity, special(activity));
        int bonus = Integer.parseInt(text(activity, R.id.tvScore)) - 1;
        assertTrue(bonus >= 1 && bonus <= 3);
        View chance = dialog(activity, "dialog_chance");
        assertEquals("+" + bonus, ((TextView) chance.findViewById(R.id.textBonus)).getText().toString());

        // Set before closing the chance dialog, so that the next deal holds the chance card again.
        activity.WinConsecute = 3;
        chance.findViewById(R.id.declineButton).performClick();
        // 8 + 8 + 8 = 24 on the chance card adds 24 points and opens the win dialog, which
        // dialog() would otherwise fail to find.
        addUpOthers(activity, 8);
        click(activity, special(activity));
        assertEquals("" + (1 + bonus + 24), text(activity, R.id.tvScore));
        dialog(activity, "dialog");
    }

    /**
     * Everything the rotation test compares: each card as picture@alpha, then the result texts and
     * visibility, the score and both stars.
     */
    private static List<Object> screen(MainActivity activity) {
        List<Object> screen = new ArrayList<Object>();
        for (int id : CARDS) {
            screen.add(picture(activity.findViewById(id)) + "@" + activity.findViewById(id).getAlpha());
        }
        screen.addAll(asList(text(activity, R.id.txtRes01), activity.TextRes01.getVisibility(), text(activity, R.id.txtFinal),
                text(activity, R.id.tvScore), picture(activity.imgStar01), picture(activity.imgStar02)));
        return screen;
    }

    @Test
    public void rotationKeepsTheHandResultsScoreAndStars() throws Exception {
        MainActivity activity = player("Alice", 5);
        // A skip followed by two operations leaves a red star, a saved result and used cards to
        // carry over.
        click(activity, R.id.button, R.id.imageView, R.id.button2, R.id.imageView2, R.id.imageView3, R.id.button4,
                R.id.imageView4);
        List<Object> before = screen(activity);
        assertTrue(before.contains(R.drawable.star_10_red));

        // recreate rebuilds the activity the way a rotation does, and idle lets the restored state
        // reach the views.
        MainActivity rotated = controller.recreate().get();
        idle();
        assertEquals(before, screen(rotated));
    }

    @Test
    public void menuItemsLeadWhereTheyAreMeantTo() throws Exception {
        MainActivity activity = player("Alice", 5);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(7, menu.size());
        // open also sets up each screen, so each one's start-up load runs against the web service.
        StatsActivity stats = open(activity, R.id.stats, StatsActivity.class);
        assertEquals("alice@example.com", stats.getIntent().getStringExtra("TM_DEVICE"));
        assertEquals("Alice", stats.getIntent().getCharSequenceExtra("NAME").toString());
        open(activity, R.id.mysql, SQLActivity.class);
        open(activity, R.id.game, SQLGameActivity.class);
        open(activity, R.id.games_manager, GameManagerActivity.class);
        WebActivity howTo = open(activity, R.id.howto, WebActivity.class);
        click(howTo, R.id.buttonPlay);
        assertTrue(howTo.isFinishing());

        // option starts no screen, while quitter finishes the game.
        activity.onOptionsItemSelected(menu.findItem(R.id.option));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onOptionsItemSelected(menu.findItem(R.id.quitter));
        assertTrue(activity.isFinishing());
    }
}
