/*
 * Displays the static activity_help layout and holds no state or logic of its own.
 */
package com.example.infoshow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * How to use the app.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
