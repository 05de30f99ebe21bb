/*
 * Carries a POINTS count through this screen: onCreate reads it from the starting intent,
 * defaulting to 0, and goToPlay returns it with result code 1, then closes.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

public class WebActivity extends AppCompatActivity {

    WebView webView;
    int data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent iin = getIntent();
        Bundle b = iin.getExtras();
        data = 0;
        if(b!=null)
        {
            data = b.getInt("POINTS");
        }
    }

    public void goToPlay(View view){
        // Reuses the launch intent, so all its extras go back too, with POINTS rewritten to the
        // same value.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("POINTS", data);
        setResult(1,returnIntent);
        finish();
    }
}
