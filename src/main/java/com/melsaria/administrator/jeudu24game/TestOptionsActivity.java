/*
 * Shows the activity_test_options layout and nothing more: no state, no click handlers, no result.
 */
package com.melsaria.administrator.jeudu24game;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TestOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_options);
    }
}
