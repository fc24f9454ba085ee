/*
 * Level-selection screen. onCreate loads gold, inTower and introfive from the Bank, resets a tower
 * state below 2 to 0, shows the intro dialog when introfive is 0, and wires five buttons. Each
 * button starts Game with an "LVL" extra from 0 to 4 and finishes this screen. The back key leads
 * to a new MainActivity instead of the default back behavior.
 */
package com.elritor.intuition_training;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Ring extends AppCompatActivity {

    /**
     * toLVL holds the level of the button last tapped and is the value each handler passes to Game
     * as the LVL extra.
     */
    private int gold, exp, myLVL, toLVL, inTower, introfive;
    private Button btnToLVL0, btnToLVL1, btnToLVL2, btnToLVL3, btnToLVL4;

    Dialog d_intro_five;

    Bank bank;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ring);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        bank = Bank.getInstance(this);
        gold = bank.getGOLD();
        inTower = bank.getInTower();
        // Any inTower below 2 is saved back as 0, so after entering Ring, MainActivity no longer
        // shows d_in_tower or skips the entry fee; the finished value 2 is kept unchanged.
        if (inTower < 2) {
            inTower = 0;
            bank.saveInTower(inTower);
        }
        introfive = bank.getIntrofive();

        btnToLVL0 = findViewById(R.id.btn_to_lvl0);
        btnToLVL1 = findViewById(R.id.btn_to_lvl1);
        btnToLVL2 = findViewById(R.id.btn_to_lvl2);
        btnToLVL3 = findViewById(R.id.btn_to_lvl3);
        btnToLVL4 = findViewById(R.id.btn_to_lvl4);


        allBtnOpen();
        // introfive is set to 1 and saved before the dialog is shown; MainActivity saves 0 again
        // every time it is created, so the dialog appears once per trip from the menu to this
        // screen.
        if (introfive == 0) {
            introfive = 1;
            bank.saveIntrofive(introfive);
            d_intro_five = new Dialog(Ring.this);
            d_intro_five.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_intro_five.setContentView(R.layout.d_intro_five);
            d_intro_five.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d_intro_five.setCancelable(true);
            d_intro_five.show();
        }




        // Each level handler first disables every button so a double tap cannot start Game twice,
        // then sends its own number under the key "LVL"; this one sends 0, and the others send 1
        // through 4 in the same way.
        btnToLVL0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                toLVL = 0;
                Intent tar = new Intent(Ring.this, Game.class);
                tar.putExtra("LVL", toLVL);
                startActivity(tar);
                finish();

            }
        });

        btnToLVL1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                toLVL = 1;
                Intent tar = new Intent(Ring.this, Game.class);
                tar.putExtra("LVL", toLVL);
                startActivity(tar);
                finish();
            }
        });

        btnToLVL2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                toLVL = 2;
                Intent tar = new Intent(Ring.this, Game.class);
                tar.putExtra("LVL", toLVL);
                startActivity(tar);
                finish();

            }
        });

        btnToLVL3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                toLVL = 3;
                Intent tar = new Intent(Ring.this, Game.class);
                tar.putExtra("LVL", toLVL);
                startActivity(tar);
                finish();

            }
        });

        btnToLVL4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                toLVL = 4;
                Intent tar = new Intent(Ring.this, Game.class);
                tar.putExtra("LVL", toLVL);
                startActivity(tar);
                finish();

            }
        });

    }

    /**
     * Disables all five level buttons; allBtnOpen enables them all again, and onCreate calls it
     * once so every button starts out enabled.
     */
    public void allBtnClose() {
        btnToLVL0.setEnabled(false);
        btnToLVL1.setEnabled(false);
        btnToLVL2.setEnabled(false);
        btnToLVL3.setEnabled(false);
        btnToLVL4.setEnabled(false);
    }

    public void allBtnOpen() {
        btnToLVL0.setEnabled(true);
        btnToLVL1.setEnabled(true);
        btnToLVL2.setEnabled(true);
        btnToLVL3.setEnabled(true);
        btnToLVL4.setEnabled(true);
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * The back key starts MainActivity and finishes this screen, and returning true marks the key
     * as consumed; any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }
}
