package com.melsaria.administrator.jeudu24game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as a device would (README: mvn -q test -Dtest=Start): the web service's
 * stand-in knows the device's player, MainActivity deals the first hand, and what the screen
 * shows is printed and drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AndroidHost {

    @Test
    public void start() throws Exception {
        seedPlayer("Player", 2, "player@example.com");
        MainActivity activity = launch("player@example.com").get();
        waitUntil(() -> activity.tvName.length() > 0);
        System.out.println("name: " + activity.tvName.getText() + ", score: " + activity.tvScore.getText());
        for (int id : new int[] {R.id.imageView, R.id.imageView2, R.id.imageView3, R.id.imageView4}) {
            ImageView card = (ImageView) activity.findViewById(id);
            int drawable = shadowOf(card.getDrawable()).getCreatedFromResId();
            System.out.println("card: " + activity.getResources().getResourceEntryName(drawable));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
