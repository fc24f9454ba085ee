/*
 * Shows the activity_note layout and nothing more; it has no state, handlers or other logic.
 */
package com.elritor.intuition_training;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Note extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
    }
}
