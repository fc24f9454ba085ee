/*
 * Shows a seven-tower progress screen and routes each tower button to a game, an info dialog or a
 * locked dialog. onCreate reads saved progress from the Bank singleton (flags t1–t5, the tower
 * level, inTower and the intro flag) and moves the level forward with whatLvl. It then colours the
 * buttons with btnLvl and gives each one a click listener that depends on that level and those
 * flags. The current tower starts GameTower with the level in the "lvltower" extra. The back key
 * either goes straight to MainActivity, when inTower is 2, or opens dialogLeave, whose second
 * button clears the saved progress before leaving.
 */
package com.elritor.intuition_training;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class Championship extends AppCompatActivity {
    /**
     * t1–t5 are per-tower flags from the bank; the code only tests them against 1 (passed) and 0
     * (locked). inTower equal to 2 picks the win background and changes how onKeyDown and
     * btn_not_leave behave.
     */
    public int t1,t2,t3,t4,t5,gold,introtower,inTower;
    public Button btn_lvl1,btn_lvl2,btn_lvl3,btn_lvl4,btn_lvl5,btn_lvl6,btn_lvl7;
    /**
     * Index of the current tower, 0 for tower 1 up to 6 for tower 7; btnLvl also handles 7, where
     * all seven towers are shown as passed.
     */
    public int lvl;
    Dialog dialogLeave,dialogFreeGuard,dialogFreeTower,dialogClose,d_intro_tower;
    Bank bank;
    ConstraintLayout mConstraintLayout;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_championship);
        // The same Bank instance is used for every read here and for the saves in the intro block
        // and in btn_not_leave.
        bank = Bank.getInstance(this);
        inTower = bank.getInTower();
        mConstraintLayout =  findViewById(R.id.constraint_tower);
        if(inTower == 2) mConstraintLayout.setBackgroundResource(R.drawable.tower_main_win);
        else mConstraintLayout.setBackgroundResource(R.drawable.tower_main);
        handler = new Handler();

        t1 = bank.getAbil_t1();
        t2 = bank.getAbil_t2();
        t3 = bank.getAbil_t3();
        t4 = bank.getAbil_t4();
        t5 = bank.getAbil_t5();
        gold = bank.getGOLD();
        introtower = bank.getIntrotower();

        /**Определение уровня*/
        lvl = bank.getLVLTower();
        // The result replaces lvl for every button rule below, but it is not saved back to the
        // bank here.
        lvl = whatLvl(t1,t2,t3,t4,t5,lvl);

        // The buttons must be looked up before btnLvl and allBtnOpen run, because both methods use
        // these fields directly.
        btn_lvl1 = findViewById(R.id.btn_tower1);
        btn_lvl2 = findViewById(R.id.btn_tower2);
        btn_lvl3 = findViewById(R.id.btn_tower3);
        btn_lvl4 = findViewById(R.id.btn_tower4);
        btn_lvl5 = findViewById(R.id.btn_tower5);
        btn_lvl6 = findViewById(R.id.btn_tower6);
        btn_lvl7 = findViewById(R.id.btn_tower7);

        // btnLvl only sets the images. allBtnOpen enables all seven buttons, so every button can
        // be clicked and the listeners set below decide what a click does.
        btnLvl(t1,t2,t3,t4,t5,lvl);
        allBtnOpen();
        // The flag is saved as 1 before the dialog opens, so the intro appears only on the first
        // visit, even if the screen closes while it is showing.
        if(introtower == 0){
            introtower = 1;
            bank.saveIntrotower(introtower);
            d_intro_tower = new Dialog(this);
            d_intro_tower.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_intro_tower.setContentView(R.layout.d_intro_tower);
            d_intro_tower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d_intro_tower.setCancelable(true);
            d_intro_tower.show();
        }

        // The dialog cannot be cancelled, so the user has to pick one of its two buttons to close
        // it.
        dialogLeave = new Dialog(this);
        dialogLeave.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLeave.setContentView(R.layout.dialog_leave_tower_start);
        dialogLeave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLeave.setCancelable(false);
        // Both buttons come from the dialog's own view, so they exist only after the
        // setContentView call above. They are captured by the listeners near the end of onCreate.
        final Button btn_leave = dialogLeave.findViewById(R.id.btn_leave_tower_start);
        final Button btn_not_leave = dialogLeave.findViewById(R.id.btn_not_leave_tower_start);

        dialogFreeGuard = new Dialog(this);
        dialogFreeGuard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFreeGuard.setContentView(R.layout.dialog_free_guard);
        dialogFreeGuard.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFreeGuard.setCancelable(true);

        dialogFreeTower = new Dialog(this);
        dialogFreeTower.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFreeTower.setContentView(R.layout.dialog_free_tower);
        dialogFreeTower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFreeTower.setCancelable(true);

        dialogClose = new Dialog(this);
        dialogClose.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogClose.setContentView(R.layout.dialog_tower_close);
        dialogClose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogClose.setCancelable(true);

        //текущая башня запускает игру,
        //пройденная показывает диалог,
        //остальные закрыты - при нажатии показываем диалог закрытой башни.

        if(lvl == 0) btn_lvl1.setOnClickListener(new View.OnClickListener() {
            // Clicking the current tower first disables all seven buttons, so a quick second tap
            // cannot start a second game. It then passes lvl as "lvltower" to GameTower and
            // finishes this screen.
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 0 || t1 == 1) btn_lvl1.setOnClickListener(new View.OnClickListener() {
            // Used when lvl is already past tower 1, or when t1 is 1 even if lvl is not. The
            // passed-tower check is made before the locked check, so a passed flag always wins.
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {if (t1 == 0) btn_lvl1.setOnClickListener(new View.OnClickListener() {
            // Used only when lvl is below this tower and t1 is exactly 0. If t1 held any other
            // value, this button would get no listener, and clicking it would do nothing.
            @Override
            public void onClick(View v) {
                dialogClose.show();
            }
        });}}

        // Towers 2 to 5 follow the same three-way rule with the threshold moved up by one each
        // time. For example, with lvl 1 and t4 equal to 1, button 2 starts the game, button 1
        // shows dialogFreeGuard, button 4 also shows dialogFreeGuard and button 3 depends on t3.
        if(lvl == 1) btn_lvl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 1 || t2 == 1) btn_lvl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {if (t2 == 0) btn_lvl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClose.show();
            }
        });}}

        if(lvl == 2) btn_lvl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 2 || t3 == 1) btn_lvl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {if (t3 == 0) btn_lvl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClose.show();
            }
        });}}

        if(lvl == 3) btn_lvl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 3 || t4 == 1) btn_lvl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {if (t4 == 0) btn_lvl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClose.show();
            }
        });}}

        if(lvl == 4) btn_lvl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 4 || t5 == 1) btn_lvl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {if (t5 == 0) btn_lvl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClose.show();
            }
        });}}

        // Tower 6 has no flag, so only lvl decides. Any lvl below 5 sets a listener that always
        // shows dialogClose.
        if(lvl == 5) btn_lvl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 5) btn_lvl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeGuard.show();
            }
        });
        else {
            btn_lvl6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.show();
                }
            });
        }}

        // A passed tower 7 opens dialogFreeTower instead of dialogFreeGuard. whatLvl never raises
        // lvl above 5, so a value above 6 can only come straight from the saved level.
        if(lvl == 6) btn_lvl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtnClose();
                Intent i = new Intent(Championship.this, GameTower.class);
                i.putExtra("lvltower", lvl);
                startActivity(i);
                finish();
            }
        });
        else {if (lvl > 6) btn_lvl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFreeTower.show();
            }
        });
        else {
            btn_lvl7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogClose.show();
                }
            });
        }}

        // This button only closes the dialog and leaves the tower screen open. The second dismiss
        // runs even if the first one threw inside the try.
        btn_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogLeave.dismiss();
                } catch (Exception e){}
                dialogLeave.dismiss();
            }
        });

        // This button takes the user to MainActivity. When inTower is 2 the saved progress is
        // kept. In every other case inTower and the tower level are both saved as 0, so the next
        // visit starts at tower 1 unless whatLvl moves it forward from the flags.
        btn_not_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are disabled before the switch, so taps on the screen behind cannot
                // start anything while the new activity opens.
                allBtnClose();
                if(inTower == 2) {
                    try {
                        Intent i = new Intent(Championship.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    } catch (Exception e){}
                    // The dialog is dismissed after finish() so that it is not left showing while
                    // the activity closes.
                    dialogLeave.dismiss();
                }else{
                    try {
                        inTower = 0;
                        bank.saveInTower(inTower);
                        lvl = 0;
                        bank.saveLVLTower(lvl);
                        Intent i = new Intent(Championship.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    } catch (Exception e){}
                    dialogLeave.dismiss();
                }
            }
        });

    }

    /**
     * The parameters shadow the fields of the same names. The method picks one of eight full sets
     * of images from lvl (0 to 7): towers before lvl green, the tower at lvl with its "_dr" image,
     * and later towers gray. For any other lvl, no set is chosen and only the flag rules below
     * apply.
     */
    public void btnLvl(int t1, int t2, int t3, int t4, int t5, int lvl){
        if(lvl == 0){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_dr);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_gray);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_gray);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_gray);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_gray);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_gray);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 1){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_dr);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_gray);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_gray);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_gray);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_gray);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 2){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_dr);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_gray);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_gray);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_gray);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 3){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_dr);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_gray);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_gray);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 4){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_green);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_dr);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_gray);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 5){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_green);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_green);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_dr);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_gray);
        }
        if(lvl == 6){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_green);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_green);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_green);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_dr);
        }
        if(lvl == 7){
            btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
            btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
            btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
            btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_green);
            btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_green);
            btn_lvl6.setBackgroundResource(R.drawable.btn_tower6_green);
            btn_lvl7.setBackgroundResource(R.drawable.btn_tower7_green);
        }

        // These rules run after the level set, so a flag of 1 turns its tower green whatever lvl
        // says. For example, lvl 2 with t4 equal to 1 gives towers 1 and 2 green, 3 "_dr", 4 green
        // and 5 to 7 gray.
        if(t1 == 1) btn_lvl1.setBackgroundResource(R.drawable.btn_tower1_green);
        if(t2 == 1) btn_lvl2.setBackgroundResource(R.drawable.btn_tower2_green);
        if(t3 == 1) btn_lvl3.setBackgroundResource(R.drawable.btn_tower3_green);
        if(t4 == 1) btn_lvl4.setBackgroundResource(R.drawable.btn_tower4_green);
        if(t5 == 1) btn_lvl5.setBackgroundResource(R.drawable.btn_tower5_green);



    }

    /**
     * Disables all seven buttons before the screen is left, so no second listener can fire during
     * the switch. allBtnOpen below is the reverse and is called once in onCreate.
     */
    public void allBtnClose(){
        btn_lvl1.setEnabled(false);
        btn_lvl2.setEnabled(false);
        btn_lvl3.setEnabled(false);
        btn_lvl4.setEnabled(false);
        btn_lvl5.setEnabled(false);
        btn_lvl6.setEnabled(false);
        btn_lvl7.setEnabled(false);
    }

    public void allBtnOpen(){
        btn_lvl1.setEnabled(true);
        btn_lvl2.setEnabled(true);
        btn_lvl3.setEnabled(true);
        btn_lvl4.setEnabled(true);
        btn_lvl5.setEnabled(true);
        btn_lvl6.setEnabled(true);
        btn_lvl7.setEnabled(true);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When inTower is 2, any key, not only back, opens MainActivity and finishes. The method
        // then returns false, so the key event is not marked as handled.
        if(inTower == 2){
            startActivity (new Intent (this, MainActivity.class));
            finish();
        }
        else {
            // Otherwise only the back key is caught: it opens dialogLeave and returns true, which
            // stops the default back action. Every other key returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogLeave.show();
                return true;
            }
        } return false;
    }

    /**
     * The checks run in order, and each one sees the lvl set by the one before, so a single call
     * can move forward several steps. For example, lvl 0 with t1 and t2 equal to 1 and t3 equal to
     * 0 goes to 1, then to 2, and stops at 2. Only the check that matches the current lvl can
     * fire, so lvl 2 with t1 equal to 1 stays at 2. The result is never raised above 5.
     */
    public int whatLvl(int t1, int t2, int t3, int t4, int t5, int lvl){

        if(lvl == 0 && t1 == 1) lvl = 1;
        if(lvl == 1 && t2 == 1) lvl = 2;
        if(lvl == 2 && t3 == 1) lvl = 3;
        if(lvl == 3 && t4 == 1) lvl = 4;
        if(lvl == 4 && t5 == 1) lvl = 5;

        return lvl;

    }
}
