/*
 * Shows the achievements screen and overrides the back key, so that pressing back starts
 * MainActivity and finishes this activity instead of returning to whatever screen opened it.
 */
package com.elritor.intuition_training;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

public class Achievements extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // Keys other than back are reported as not handled here.
        return false;
    }
}
