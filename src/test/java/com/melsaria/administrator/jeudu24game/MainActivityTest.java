package com.melsaria.administrator.jeudu24game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MainActivityTest extends AndroidHost {

    @Test
    public void startsAndDealsFourDistinctCards() throws Exception {
        get("http://api.scores.example/insertPeople.php?name=Alice&score=5&device_id=alice@example.com");
        MainActivity activity = launch("alice@example.com").get();
        waitUntil(() -> activity.tvName.getText().toString().equals("Alice"));
        assertEquals("5", activity.tvScore.getText().toString());
        Set<Integer> cards = new HashSet<Integer>();
        for (int id : new int[] {R.id.imageView, R.id.imageView2, R.id.imageView3, R.id.imageView4}) {
            int drawable = picture(activity.findViewById(id));
            assertNotEquals(0, drawable);
            cards.add(drawable);
        }
        assertEquals(4, cards.size());
    }
}
