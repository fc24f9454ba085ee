/*
 * Runs a tutorial duel in which the player and an opponent trade single health points by picking
 * left or right, and a coin flip decides each pick. Each finished round moves a stored tutorial
 * stage forward, and the stage decides which buttons and dialogs appear. A click disables its
 * buttons, draws a random outcome on the main thread, and starts a worker thread. The worker
 * changes the health counters and posts UI runnables to a Handler, with a one-second sleep between
 * the immediate feedback and the follow-up. Stage and gold are read from Bank at start and written
 * back after wins and purchases; restartGame resets one round without touching either.
 */
package com.elritor.intuition_training;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

/**
 * All battle state lives in instance fields. Worker threads write them, and runnables posted back
 * to the main thread read them when they run, not when they are posted.
 */
public class Intro  extends AppCompatActivity {

    /**
     * gold is the working copy of the Bank value and is saved after every change. fatalsLeft and
     * healsLeft start at 1 each round and drop to 0 once bought. attackCount and evasionCount
     * count successful hits and dodges since the last restart. vibrateMode is 0 until the menu
     * toggle sets it to 1 (on) or 2 (off); only 1 vibrates.
     */
    int gold, fatalsLeft, healsLeft, attackCount, evasionCount, vibrateMode;
    /**
     * Tutorial stage, from 0 upward. Within this class it is assigned only in ifWin, where it
     * always rises by one, so it never returns to a lower value while the screen is open.
     */
    int introLvl;
    /**
     * Static, so every instance of this class shares them. randomHp or randomThree sets them on
     * the main thread just before a worker thread starts, and that worker then reads them. Attack
     * and evasion turns read only hitFlag1. Each fatal or heal slot reads its own flag, and
     * correctSlot records which slot held the 1 so the right choice can be shown.
     */
    static int correctSlot, hitFlag1, hitFlag2, hitFlag3;
    /**
     * The round starts at 10 versus 8. The Max copies are fixed per round and are the bases for
     * the 50% and 25% thresholds that pick bar drawables, label colors and when fatals or heals
     * are offered.
     */
    int myHp, myMaxHp, EnemyHp, EnemyMaxHp;
    /**
     * 0 until fatals or heals are first offered in a round; then set to 1 so dOpenFatal or
     * dOpenHeal shows once per round. restartGame sets both back to 0.
     */
    int openF, openH;
    /**
     * Points restored by a successful heal. The worker computes it before overwriting myHp, and
     * hpAnim reads it later on the main thread.
     */
    int hpForAnim;

    Vibrator mVibrator;
    Bank bank;

    ProgressBar pbMyHp, pbEnemyHp;

    TextView enemyHpCount, myHpCount, goldCount;

    Button AttackLeft, AttackRight, EvasionLeft, EvasionRight, HealsOpen, FatalsOpen,
            Fatal1, Fatal2, Fatal3, Heal1, Heal2, Heal3;

    /**
     * Created in onCreate on the main thread, so the no-argument constructor binds it to the main
     * looper. Runnables posted from the workers therefore touch views on the UI thread and run in
     * the order they were posted.
     */
    Handler handler;

    /**
     * Floating "-1" and "+n" labels that animate over the bars. They hold a single space while
     * idle, and ddNull or hpNull blank them again.
     */
    private TextView ddText, hpText;

    /**
     * dIntro0_1 and dIntro0_2 are created only when the screen opens at stage 0. All the others
     * are created on every launch.
     */
    Dialog dIntro0_1, dIntro0_2, dIntro1_1, dIntro1_2, dIntro1_3, dIntro2_1, dIntro3_1,
    dIntro5, dWinAfterFatal, dWinAfterHeal, dOpenHeal, dOpenFatal;
    /**
     * d_intro_attack and d_intro_ev are the hints opened by the stage 0 and stage 1 intro dialogs.
     * d_res is the loss dialog from stage 3 on.
     */
    Dialog d_intro_attack, d_intro_ev, d_res;
    /**
     * One intro dialog per stage. Each is non-cancelable, so only its own button closes it.
     */
    Dialog dailogIntroGame1, dailogIntroGame2, dailogIntroGame3, dailogIntroGame4, dailogIntroGame5, dailogIntroGame6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Gold and stage are read once here. After that the fields are the source of truth, and
        // each change is pushed back with saveGOLD or saveIntroLVL.
        bank = Bank.getInstance(this);
        gold = bank.getGOLD();
        introLvl = bank.getIntroLVL();
        // Each round allows one fatal and one heal purchase. restartGame sets these back to 1.
        healsLeft = 1;
        fatalsLeft = 1;

        //buttons find by Id
        {
            AttackLeft = findViewById(R.id.btn_attack_l);
            AttackRight = findViewById(R.id.btn_attack_r);

            EvasionLeft = findViewById(R.id.btn_evasion_l);
            EvasionRight = findViewById(R.id.btn_evasion_r);

            Fatal1 = findViewById(R.id.btn_fatal_1);
            Fatal2 = findViewById(R.id.btn_fatal_2);
            Fatal3 = findViewById(R.id.btn_fatal_3);

            FatalsOpen = findViewById(R.id.btn_openfatals);

            Heal1 = findViewById(R.id.btn_heal_1);
            Heal2 = findViewById(R.id.btn_heal_2);
            Heal3 = findViewById(R.id.btn_heal_3);

            HealsOpen = findViewById(R.id.btn_openheals);
        }
        // text for animation (-1)
        {
            ddText = findViewById(R.id.ddText);
            // A single space keeps the label present but visually empty until ddAnim writes into
            // it.
            ddText.setTextSize(18);
            ddText.setText(" ");

            hpText = findViewById(R.id.hpText);
            hpText.setTextSize(18);
            hpText.setText(" ");
        }

        enemyHpCount = findViewById(R.id.enemy_hp);
        myHpCount = findViewById(R.id.my_hp);

        pbMyHp = findViewById(R.id.pbMyHp);
        pbEnemyHp = findViewById(R.id.pbEnemyHp);
        // The bars start with the full-health drawables. BarMyHp and BarEnemy swap them as health
        // crosses the 50% and 25% marks.
        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
        enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
        myHpCount.setTextColor(Color.parseColor("#2E6339"));


        goldCount = findViewById(R.id.gold_count_intro);
        // Shows the gold loaded from Bank. ifWin and price rewrite this label each time gold
        // changes.
        goldCount.setText(String.valueOf(gold));

        //setOnBackgroundDrawables
        {
            enemyHpCount.setBackgroundResource(R.drawable.green_circle_half);
            myHpCount.setBackgroundResource(R.drawable.green_circle_half);

            Fatal1.setBackgroundResource(R.drawable.fat_t);
            Fatal2.setBackgroundResource(R.drawable.fat_l);
            Fatal3.setBackgroundResource(R.drawable.fat_r);
            FatalsOpen.setBackgroundResource(R.drawable.fats);
            HealsOpen.setBackgroundResource(R.drawable.heals);

            Heal1.setBackgroundResource(R.drawable.heal_t);
            Heal2.setBackgroundResource(R.drawable.heal_l);
            Heal3.setBackgroundResource(R.drawable.heal_r);

            AttackLeft.setBackgroundResource(R.drawable.at_l);
            AttackRight.setBackgroundResource(R.drawable.at_r);
            EvasionLeft.setBackgroundResource(R.drawable.hl_l);
            EvasionRight.setBackgroundResource(R.drawable.hl_r);
        }

        {
            // The fatal and heal controls stay hidden until openFatals, openHeals, toFatals or
            // toHeals show them.
            FatalsOpen.setVisibility(View.INVISIBLE);
            Fatal1.setVisibility(View.INVISIBLE);
            Fatal2.setVisibility(View.INVISIBLE);
            Fatal3.setVisibility(View.INVISIBLE);
            HealsOpen.setVisibility(View.INVISIBLE);
            Heal1.setVisibility(View.INVISIBLE);
            Heal2.setVisibility(View.INVISIBLE);
            Heal3.setVisibility(View.INVISIBLE);
        }

        //dialogs
        {
            // Cancelable hint dialogs with transparent windows. They are not shown directly at
            // start; the intro dialog buttons of stages 0 and 1 open them.
            d_intro_attack = new Dialog(this);
            d_intro_attack.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_intro_attack.setContentView(R.layout.d_intro_attack);
            d_intro_attack.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            d_intro_attack.setCancelable(true);

            d_intro_ev = new Dialog(this);
            d_intro_ev.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_intro_ev.setContentView(R.layout.d_intro_ev);
            d_intro_ev.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            d_intro_ev.setCancelable(true);


            dailogIntroGame1 = new Dialog(this);
            dailogIntroGame1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame1.setContentView(R.layout.dialog_intro_game1);
            // With cancel disabled, back or an outside tap cannot close the dialog, so the player
            // has to press its button.
            dailogIntroGame1.setCancelable(false);
            Button button = dailogIntroGame1.findViewById(R.id.btn_intro_game1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first and then showing the attack hint keeps only one dialog on
                    // screen at a time.
                    try {
                        dailogIntroGame1.dismiss();
                        d_intro_attack.show();
                    } catch (Exception e){}
                }
            });

            dailogIntroGame2 = new Dialog(this);
            dailogIntroGame2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame2.setContentView(R.layout.dialog_intro_game2);
            dailogIntroGame2.setCancelable(false);
            Button button2 = dailogIntroGame2.findViewById(R.id.btn_intro_game2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dailogIntroGame2.dismiss();
                        d_intro_ev.show();
                    } catch (Exception e){}
                }
            });

            dailogIntroGame3 = new Dialog(this);
            dailogIntroGame3.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame3.setContentView(R.layout.dialog_intro_game3);
            dailogIntroGame3.setCancelable(false);
            Button button3 = dailogIntroGame3.findViewById(R.id.btn_intro_game3);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intro dialogs for stages 2 to 4 only close themselves; the battle
                    // continues with whatever buttons the stage branch made visible.
                    try {
                        dailogIntroGame3.dismiss();
                    } catch (Exception e){}
                }
            });

            dailogIntroGame4 = new Dialog(this);
            dailogIntroGame4.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame4.setContentView(R.layout.dialog_intro_game4);
            dailogIntroGame4.setCancelable(false);
            Button button4 = dailogIntroGame4.findViewById(R.id.btn_intro_game4);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dailogIntroGame4.dismiss();
                    } catch (Exception e){}
                }
            });

            dailogIntroGame5 = new Dialog(this);
            dailogIntroGame5.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame5.setContentView(R.layout.dialog_intro_game5);
            dailogIntroGame5.setCancelable(false);
            Button button5 = dailogIntroGame5.findViewById(R.id.btn_intro_game5);
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dailogIntroGame5.dismiss();
                    } catch (Exception e){}
                }
            });


            dailogIntroGame6 = new Dialog(this);
            dailogIntroGame6.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dailogIntroGame6.setContentView(R.layout.dialog_intro_game6);
            dailogIntroGame6.setCancelable(false);
            Button button6 = dailogIntroGame6.findViewById(R.id.btn_intro_game6);
            button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Ends the tutorial by opening Abilities and finishing this screen.
                        // Finishing also makes the handler drop any runnables still queued.
                        Intent intent = new Intent(Intro.this, Abilities.class);
                        startActivity(intent);
                        finish();

                        dailogIntroGame6.dismiss();
                    } catch (Exception e){}
                }
            });


            // Shown by ifLose once the stage is 3 or higher. The stage is kept, and the round
            // simply restarts.
            d_res = new Dialog(this);
            d_res.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_res.setContentView(R.layout.d_res);
            d_res.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            d_res.setCancelable(true);


            dIntro1_1 = new Dialog(this);
            dIntro1_1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro1_1.setContentView(R.layout.d_intro_lvl1_1);
            dIntro1_1.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro1_1.setCancelable(true);

            dIntro1_2 = new Dialog(this);
            dIntro1_2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro1_2.setContentView(R.layout.d_intro_lvl1_2);
            dIntro1_2.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro1_2.setCancelable(true);

            dIntro1_3 = new Dialog(this);
            dIntro1_3.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro1_3.setContentView(R.layout.d_intro_lvl1_3);
            dIntro1_3.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro1_3.setCancelable(true);

            // Shown by ifLose at stage 2. It is built from the same layout as dIntro1_3.
            dIntro2_1 = new Dialog(this);
            dIntro2_1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro2_1.setContentView(R.layout.d_intro_lvl1_3);
            dIntro2_1.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro2_1.setCancelable(true);

            dIntro3_1 = new Dialog(this);
            dIntro3_1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro3_1.setContentView(R.layout.d_intro_lvl3_1);
            dIntro3_1.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro3_1.setCancelable(true);

            // Shown by ifWin when stage 5 is completed.
            dIntro5 = new Dialog(this);
            dIntro5.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dIntro5.setContentView(R.layout.d_intro_lvl5);
            dIntro5.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dIntro5.setCancelable(true);

            // Shown by the FatalNGreen runnables when a bought fatal strike guesses the right
            // slot.
            dWinAfterFatal = new Dialog(this);
            dWinAfterFatal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dWinAfterFatal.setContentView(R.layout.d_win_fatal);
            dWinAfterFatal.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dWinAfterFatal.setCancelable(true);

            dWinAfterHeal = new Dialog(this);
            dWinAfterHeal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dWinAfterHeal.setContentView(R.layout.d_win_heal);
            dWinAfterHeal.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dWinAfterHeal.setCancelable(true);

            // Shown by openHeals, and by openFatals for dOpenFatal, the first time the option
            // appears in a round, as tracked by openH and openF.
            dOpenHeal = new Dialog(this);
            dOpenHeal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dOpenHeal.setContentView(R.layout.d_open_heal);
            dOpenHeal.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dOpenHeal.setCancelable(true);

            dOpenFatal = new Dialog(this);
            dOpenFatal.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dOpenFatal.setContentView(R.layout.d_open_fatal);
            dOpenFatal.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
            dOpenFatal.setCancelable(true);

            // The stored stage picks the starting buttons and intro dialog. Stage 0 shows only
            // attack buttons, and its misses never hand the turn to defense, so the player cannot
            // lose. Stage 1 shows only evasion buttons. Stages 2 and 3 show attack plus their
            // intro dialog. Stage 4 and later show attack with no dialog.
            if(introLvl==0){
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);

                dailogIntroGame1.show();

                // These dialogs exist only when the screen opened at stage 0. dialogCheck touches
                // them only while introLvl is still 0, and introLvl never drops, so they are
                // always created before use.
                dIntro0_1 = new Dialog(this);
                dIntro0_1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dIntro0_1.setContentView(R.layout.d_intro_lvl0_1);
                dIntro0_1.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                dIntro0_1.setCancelable(true);

                dIntro0_2 = new Dialog(this);
                dIntro0_2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dIntro0_2.setContentView(R.layout.d_intro_lvl0_2);
                dIntro0_2.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
                dIntro0_2.setCancelable(true);
            }
            else if(introLvl==1){
                dailogIntroGame2.show();

                AttackLeft.setVisibility(View.INVISIBLE);
                AttackRight.setVisibility(View.INVISIBLE);
                EvasionLeft.setVisibility(View.VISIBLE);
                EvasionRight.setVisibility(View.VISIBLE);
            }
            else if(introLvl==2){
                dailogIntroGame3.show();

                AttackLeft.setVisibility(View.VISIBLE);
                AttackRight.setVisibility(View.VISIBLE);
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);
            }
            else if(introLvl==3){
                dailogIntroGame4.show();

                AttackLeft.setVisibility(View.VISIBLE);
                AttackRight.setVisibility(View.VISIBLE);
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);
            }
            else{
                AttackLeft.setVisibility(View.VISIBLE);
                AttackRight.setVisibility(View.VISIBLE);
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);
            }


        }

        //base
        {
            // The same starting values as restartGame. Setting each bar's max to its starting
            // health makes progress equal the raw health number.
            myHp = 10;
            myMaxHp = myHp;
            EnemyHp = 8;
            EnemyMaxHp = EnemyHp;

            myHpCount.setText(String.valueOf(myHp));
            enemyHpCount.setText(String.valueOf(EnemyHp));
            pbMyHp.setMax(myHp);
            pbEnemyHp.setMax(EnemyHp);
            pbMyHp.setProgress(myHp);
            pbEnemyHp.setProgress(EnemyHp);
        }

        handler = new Handler () {
            @Override
            public void dispatchMessage(Message msg) {
                // A worker turn may end after the screen was left; what it still posts is dropped
                // then, so no result is shown or saved on a finishing screen.
                if (!isFinishing()) super.dispatchMessage(msg);
            }
        };

        //minus hp bars1
        {
            // Vibrates for 500 ms. It is posted only when vibrateMode is 1.
            Runnable vib = new Runnable() {
                @Override
                public void run() {
                    mVibrator.vibrate(500);
                }
            };

            // Resets to the full drawable first so that a heal above a threshold restores it. With
            // myMaxHp 10, health of 5 or less uses the middle drawable and 2 or less the low one,
            // because 10*0.25 = 2.5 and the int is compared after widening to double.
            Runnable BarMyHp = new Runnable() {
                @Override
                public void run() {
                    pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
                    if (myHp <= myMaxHp * 0.5) {
                        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp));
                        myHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                        if (myHp <= myMaxHp * 0.25) {
                            pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp));
                            myHpCount.setBackgroundResource(R.drawable.red_circle_half);
                        }
                    }
                    pbMyHp.setProgress(myHp);
                }
            };

            // Same scheme as BarMyHp on the mirrored drawables. With EnemyMaxHp 8, the middle
            // drawable starts at 4 and the low one at 2.
            Runnable BarEnemy = new Runnable() {
                @Override
                public void run() {
                    pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
                    if (EnemyHp <= EnemyMaxHp * 0.5) {
                        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp_left));
                        enemyHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                        if (EnemyHp <= EnemyMaxHp * 0.25) {
                            pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp_left));
                            enemyHpCount.setBackgroundResource(R.drawable.red_circle_half);
                        }
                    }
                    pbEnemyHp.setProgress(EnemyHp);
                }
            };

            // Queued directly before countEnemyHP on the same handler, so the label ends on the
            // new count once both have run.
            Runnable minusEnemyHP = new Runnable() {
                @Override
                public void run() {
                    enemyHpCount.setText("-1");
                    enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
                }
            };

            // The colors switch at the same 50% and 25% marks as BarEnemy, so for 8 max: 5 or more
            // keeps the start color, 3 to 4 the second, and 2 or less the third.
            Runnable countEnemyHP = new Runnable() {
                @Override
                public void run() {
                    enemyHpCount.setText(String.valueOf(EnemyHp));
                    enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
                    if (EnemyHp <= EnemyMaxHp * 0.5) {
                        enemyHpCount.setTextColor(Color.parseColor("#4B4B4B"));
                        if (EnemyHp <= EnemyMaxHp * 0.25) {
                            enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
                        }
                    }
                }
            };


            Runnable minusMyHP = new Runnable() {
                @Override
                public void run() {
                    myHpCount.setText("-1");
                    myHpCount.setTextColor(Color.parseColor("#CF3476"));
                }
            };

            Runnable countMyHP = new Runnable() {
                @Override
                public void run() {
                    myHpCount.setText(String.valueOf(myHp));
                    myHpCount.setTextColor(Color.parseColor("#2E6339"));
                    if (myHp <= myMaxHp * 0.5) {
                        myHpCount.setTextColor(Color.parseColor("#4B4B4B"));
                        if (myHp <= myMaxHp * 0.25) {
                            myHpCount.setTextColor(Color.parseColor("#B73F45"));
                        }
                    }
                }
            };

            // Only swaps visibility. Enabling the evasion buttons is left to backEvasionButtons,
            // which the attack workers post just before this.
            Runnable ChangeAttackToEvasion = new Runnable() {
                @Override
                public void run() {
                    AttackLeft.setVisibility(View.INVISIBLE);
                    AttackRight.setVisibility(View.INVISIBLE);
                    EvasionLeft.setVisibility(View.VISIBLE);
                    EvasionRight.setVisibility(View.VISIBLE);
                }
            };

            Runnable ChangeEvasionToAttack = new Runnable() {
                @Override
                public void run() {
                    EvasionLeft.setVisibility(View.INVISIBLE);
                    EvasionRight.setVisibility(View.INVISIBLE);
                    AttackLeft.setVisibility(View.VISIBLE);
                    AttackRight.setVisibility(View.VISIBLE);
                }
            };


            //attack / evasion button colors
            Runnable attackLeft = new Runnable() {
                @Override
                public void run() {
                    // Green marks a landed attack. On a miss the turn passes to the opponent, so a
                    // FatalsOpen button offered earlier in this turn is hidden as well.
                    if (hitFlag1 ==1) {
                        AttackLeft.setBackgroundResource(R.drawable.at_l_green);
                    } else{
                        FatalsOpen.setVisibility(View.INVISIBLE);
                        AttackLeft.setBackgroundResource(R.drawable.at_l_red);
                    }
                }
            };
            Runnable attackRight = new Runnable() {
                @Override
                public void run() {
                    if (hitFlag1 ==1) {
                        AttackRight.setBackgroundResource(R.drawable.at_r_green);
                    } else{
                        FatalsOpen.setVisibility(View.INVISIBLE);
                        AttackRight.setBackgroundResource(R.drawable.at_r_red);
                    }
                }
            };
            Runnable evasionLeft = new Runnable() {
                @Override
                public void run() {
                    // In the evasion runnables hitFlag1 == 1 means the opponent landed a hit, so
                    // the colors are the reverse of the attack case. A dodge hides HealsOpen
                    // because the turn passes back to attack.
                    if (hitFlag1 ==1) {
                        EvasionLeft.setBackgroundResource(R.drawable.hl_l_red);
                    } else{
                        HealsOpen.setVisibility(View.INVISIBLE);
                        EvasionLeft.setBackgroundResource(R.drawable.hl_l_green);
                    }
                }
            };
            Runnable evasionRight = new Runnable() {
                @Override
                public void run() {
                    if (hitFlag1 ==1) {
                        EvasionRight.setBackgroundResource(R.drawable.hl_r_red);
                    } else{
                        HealsOpen.setVisibility(View.INVISIBLE);
                        EvasionRight.setBackgroundResource(R.drawable.hl_r_green);
                    }
                }
            };


            // Restores the neutral attack images and re-enables everything a click disabled.
            // FatalsOpen and HealsOpen are only enabled here; whether they are visible is decided
            // by openFatals, openHeals and the miss runnables.
            Runnable backAttackButtons = new Runnable() {
                @Override
                public void run() {
                    AttackLeft.setBackgroundResource(R.drawable.at_l);
                    AttackRight.setBackgroundResource(R.drawable.at_r);
                    AttackLeft.setEnabled(true);
                    AttackRight.setEnabled(true);
                    FatalsOpen.setEnabled(true);
                    HealsOpen.setEnabled(true);

                }
            };

            Runnable backEvasionButtons = new Runnable() {
                @Override
                public void run() {
                    EvasionLeft.setBackgroundResource(R.drawable.hl_l);
                    EvasionRight.setBackgroundResource(R.drawable.hl_r);
                    EvasionLeft.setEnabled(true);
                    EvasionRight.setEnabled(true);
                    FatalsOpen.setEnabled(true);
                    HealsOpen.setEnabled(true);
                }
            };

            Runnable EvasionButtonsAfterFatal = new Runnable() {
                @Override
                public void run() {
                    {
                        Fatal1.setVisibility(View.INVISIBLE);
                        Fatal2.setVisibility(View.INVISIBLE);
                        Fatal3.setVisibility(View.INVISIBLE);

                        Fatal1.setBackgroundResource(R.drawable.fat_t);
                        Fatal2.setBackgroundResource(R.drawable.fat_l);
                        Fatal3.setBackgroundResource(R.drawable.fat_r);

                        EvasionLeft.setBackgroundResource(R.drawable.hl_l);
                        EvasionRight.setBackgroundResource(R.drawable.hl_r);

                        EvasionLeft.setVisibility(View.VISIBLE);
                        EvasionRight.setVisibility(View.VISIBLE);

                        EvasionLeft.setEnabled(true);
                        EvasionRight.setEnabled(true);

                        Fatal1.setEnabled(true);
                        Fatal2.setEnabled(true);
                        Fatal3.setEnabled(true);
                    }
                }
            };

            Runnable EvasionButtonsAfterHeal = new Runnable() {
                @Override
                public void run() {
                    {
                        Heal1.setVisibility(View.INVISIBLE);
                        Heal2.setVisibility(View.INVISIBLE);
                        Heal3.setVisibility(View.INVISIBLE);

                        Heal1.setBackgroundResource(R.drawable.heal_t);
                        Heal2.setBackgroundResource(R.drawable.heal_l);
                        Heal3.setBackgroundResource(R.drawable.heal_r);

                        EvasionLeft.setBackgroundResource(R.drawable.hl_l);
                        EvasionRight.setBackgroundResource(R.drawable.hl_r);

                        EvasionLeft.setVisibility(View.VISIBLE);
                        EvasionRight.setVisibility(View.VISIBLE);

                        EvasionLeft.setEnabled(true);
                        EvasionRight.setEnabled(true);

                        Heal1.setEnabled(true);
                        Heal2.setEnabled(true);
                        Heal3.setEnabled(true);
                    }
                }
            };

            Runnable AttackButtonsAfterHeal = new Runnable() {
                @Override
                public void run() {
                    {
                        Heal1.setVisibility(View.INVISIBLE);
                        Heal2.setVisibility(View.INVISIBLE);
                        Heal3.setVisibility(View.INVISIBLE);

                        Heal1.setBackgroundResource(R.drawable.heal_t);
                        Heal2.setBackgroundResource(R.drawable.heal_l);
                        Heal3.setBackgroundResource(R.drawable.heal_r);

                        AttackLeft.setBackgroundResource(R.drawable.at_l);
                        AttackRight.setBackgroundResource(R.drawable.at_r);

                        AttackLeft.setEnabled(true);
                        AttackRight.setEnabled(true);

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);

                        Heal1.setEnabled(true);
                        Heal2.setEnabled(true);
                        Heal3.setEnabled(true);
                    }
                }
            };

            Runnable AttackButtonsAfterFatal = new Runnable() {
                @Override
                public void run() {
                    {
                        Fatal1.setVisibility(View.INVISIBLE);
                        Fatal2.setVisibility(View.INVISIBLE);
                        Fatal3.setVisibility(View.INVISIBLE);

                        Fatal1.setBackgroundResource(R.drawable.fat_t);
                        Fatal2.setBackgroundResource(R.drawable.fat_l);
                        Fatal3.setBackgroundResource(R.drawable.fat_r);

                        AttackLeft.setBackgroundResource(R.drawable.at_l);
                        AttackRight.setBackgroundResource(R.drawable.at_r);

                        AttackLeft.setEnabled(true);
                        AttackRight.setEnabled(true);

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);

                        Fatal1.setEnabled(true);
                        Fatal2.setEnabled(true);
                        Fatal3.setEnabled(true);
                    }
                }
            };

            // Every fatal and heal worker posts this first. It undoes the disabling done by the
            // FatalsOpen or HealsOpen click, while the turn buttons are still hidden behind the
            // choice buttons.
            Runnable backEnabled = new Runnable() {
                @Override
                public void run() {
                    AttackLeft.setEnabled(true);
                    AttackRight.setEnabled(true);
                    EvasionLeft.setEnabled(true);
                    EvasionRight.setEnabled(true);
                }
            };




            //If Win / If lose
            Runnable ifWin = new Runnable() {
                @Override
                public void run() {
                    // restartGame runs first, and the stage branch then overrides button
                    // visibility and opens the next dialog. Progression: 0→1 and 1→2 give no gold,
                    // 2→3, 3→4, 4→5 and 5→6 add 200 each, and 6→7 adds 1000. For example, 150 gold
                    // when finishing stage 2 becomes 350. At stage 7 or higher no branch matches
                    // and gold is saved unchanged.
                    restartGame();

                    if(introLvl==0){
                        introLvl = 1;

                        AttackLeft.setVisibility(View.INVISIBLE);
                        AttackRight.setVisibility(View.INVISIBLE);
                        EvasionLeft.setVisibility(View.VISIBLE);
                        EvasionRight.setVisibility(View.VISIBLE);

                        dailogIntroGame2.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==1){
                        introLvl = 2;

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);

                        dailogIntroGame3.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==2){
                        introLvl = 3;
                        // The first stage that pays gold. Stages 0 and 1 only change which buttons
                        // and dialog appear.
                        gold+=200;

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);

                        dailogIntroGame4.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==3){
                        gold+=200;
                        introLvl = 4;

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);

                        dIntro3_1.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==4){
                        gold+=200;
                        introLvl = 5;

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);

                        dailogIntroGame5.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==5){
                        gold+=200;
                        introLvl = 6;

                        // Stage 5 leaves button visibility to restartGame and the caller. A fatal
                        // win follows with AttackButtonsAfterFatal.
                        dIntro5.show();
                        bank.saveIntroLVL(introLvl);
                    }
                    else if(introLvl==6){
                        // The final stage pays 1000 and opens dailogIntroGame6, whose button
                        // leaves this screen for Abilities.
                        gold+=1000;
                        introLvl = 7;



                        dailogIntroGame6.show();
                        bank.saveIntroLVL(introLvl);
                    }

                    // Runs after every branch, including the no-change case, so the label and Bank
                    // always match the field after a win.
                    goldCount.setText(String.valueOf(gold));
                    bank.saveGOLD(gold);
                }
            };

            Runnable price = new Runnable() {
                @Override
                public void run() {
                    // Each fatal or heal purchase costs 40. The gates that reveal FatalsOpen and
                    // HealsOpen require gold of at least 40 when they are evaluated on the worker.
                    gold -= 40;
                    goldCount.setText(String.valueOf(gold));
                    bank.saveGOLD(gold);
                }
            };

            Runnable toast = new Runnable() {
                @Override
                public void run() {
                    // Builds a toast from the custom miss layout, placed 40 px above the bottom
                    // edge. It is posted only on a dodge at stage 1.
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.miss, findViewById(R.id.MissLayout));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.BOTTOM, 0, 40);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                }
            };



            Runnable ifLose = new Runnable() {
                @Override
                public void run() {
                    // A loss keeps the stage and only restarts the round. Stage 1 shows dIntro1_3,
                    // stage 2 shows dIntro2_1, and stage 3 or higher shows d_res. The button
                    // layout matches what the stage started with.
                    restartGame();

                    if(introLvl==1){
                        dIntro1_3.show();
                    }
                    else if(introLvl==2){
                        dIntro2_1.show();

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);
                    }
                    else if(introLvl>=3){
                        d_res.show();

                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);
                    }
                    else{
                        AttackLeft.setVisibility(View.VISIBLE);
                        AttackRight.setVisibility(View.VISIBLE);
                        EvasionLeft.setVisibility(View.INVISIBLE);
                        EvasionRight.setVisibility(View.INVISIBLE);
                    }
                }
            };


            Runnable dialogCheck = new Runnable() {
                @Override
                public void run() {
                    // Posted after attackCount or evasionCount has been incremented, so at stage 0
                    // the second and sixth landed attacks of a round open the two hints. At stage
                    // 1 the third dodge opens dIntro1_1. Exact equality means each hint shows once
                    // per count value.
                    if(introLvl ==0){
                        if(attackCount == 2){
                            dIntro0_1.show();
                        }

                        if(attackCount == 6){
                            dIntro0_2.show();
                        }
                    }
                    if(introLvl ==1){
                        if(evasionCount == 3){
                            dIntro1_1.show();
                        }
                    }

                }
            };

            Runnable openFatals = new Runnable() {
                @Override
                public void run() {
                    // Each posting shows the button again, since a missed attack hides it. The
                    // explanatory dialog opens only on the first offer of the round.
                    FatalsOpen.setVisibility(View.VISIBLE);
                    if(openF==0){
                        openF=1;
                        dOpenFatal.show();

                    }
                }
            };

            Runnable openHeals = new Runnable() {
                @Override
                public void run() {
                    HealsOpen.setVisibility(View.VISIBLE);
                    if(openH==0){
                        openH=1;
                        dOpenHeal.show();
                    }
                }
            };

            //Buttons Open
            Runnable toFatals = new Runnable() {
                @Override
                public void run() {
                    // Swaps all turn buttons for the three fatal choices and hides the opener so a
                    // second purchase cannot start.
                    AttackRight.setVisibility(View.INVISIBLE);
                    AttackLeft.setVisibility(View.INVISIBLE);
                    EvasionLeft.setVisibility(View.INVISIBLE);
                    EvasionRight.setVisibility(View.INVISIBLE);

                    Fatal1.setVisibility(View.VISIBLE);
                    Fatal2.setVisibility(View.VISIBLE);
                    Fatal3.setVisibility(View.VISIBLE);

                    FatalsOpen.setVisibility(View.INVISIBLE);

                }
            };

            Runnable toHeals = new Runnable() {
                @Override
                public void run() {
                    AttackRight.setVisibility(View.INVISIBLE);
                    AttackLeft.setVisibility(View.INVISIBLE);
                    EvasionLeft.setVisibility(View.INVISIBLE);
                    EvasionRight.setVisibility(View.INVISIBLE);

                    Heal1.setVisibility(View.VISIBLE);
                    Heal2.setVisibility(View.VISIBLE);
                    Heal3.setVisibility(View.VISIBLE);

                    HealsOpen.setVisibility(View.INVISIBLE);

                }
            };

            Runnable trueFatal = new Runnable() {
                @Override
                public void run() {
                    // After a wrong pick, marks the slot that randomThree chose so the player sees
                    // the right answer. It is posted after the red runnable, so the wrong slot
                    // keeps its red image.
                    if(correctSlot==0){Fatal1.setBackgroundResource(R.drawable.t_n);}
                    if(correctSlot==1){Fatal2.setBackgroundResource(R.drawable.l_n);}
                    if(correctSlot==2){Fatal3.setBackgroundResource(R.drawable.r_n);}
                }
            };

            Runnable trueHeal = new Runnable() {
                @Override
                public void run() {
                    if(correctSlot==0){Heal1.setBackgroundResource(R.drawable.t_n);}
                    if(correctSlot==1){Heal2.setBackgroundResource(R.drawable.l_n);}
                    if(correctSlot==2){Heal3.setBackgroundResource(R.drawable.r_n);}
                }
            };





            //minus hp bar anim
            Runnable ddAnim = new Runnable() {
                @Override
                public void run() {
                    // The "-1" over the opponent bar. It is posted only for a landed attack, and
                    // ddNull blanks the text one second later.
                    ddText.setText("-1");
                    ddText.setTextColor(Color.parseColor("#B73F45"));
                    Animation animation = AnimationUtils.loadAnimation(Intro.this, R.anim.dd_anim);
                    ddText.startAnimation(animation);
                }
            };

            //+HP bar anim
            Runnable hpAnim = new Runnable() {
                @Override
                public void run() {
                    // Reads hpForAnim at run time. The worker has already stored it before
                    // posting, so it shows the points just restored, such as "+ 3" when healing
                    // from 2.
                    hpText.setText("+ " + hpForAnim);
                    hpText.setTextColor(Color.parseColor("#2E6339"));
                    Animation animation = AnimationUtils.loadAnimation(Intro.this, R.anim.hp_anim);
                    hpText.startAnimation(animation);
                }
            };



            Runnable ddNull = new Runnable() {
                @Override
                public void run() {
                    ddText.setText(" ");
                }
            };
            Runnable hpNull = new Runnable() {
                @Override
                public void run() {
                    hpText.setText(" ");
                }
            };








            //choice to labels
            Runnable Fatal1Green = new Runnable() {
                @Override
                public void run() {
                    // The right slot turns green and the win-by-fatal dialog opens. ifWin follows
                    // one second later from the worker.
                    Fatal1.setBackgroundResource(R.drawable.t_green);
                    dWinAfterFatal.show();
                }
            };

            Runnable Fatal1Red = new Runnable() {
                @Override
                public void run() {
                    Fatal1.setBackgroundResource(R.drawable.t_red);
                }
            };

            Runnable Fatal2Green = new Runnable() {
                @Override
                public void run() {
                    Fatal2.setBackgroundResource(R.drawable.l_green);
                    dWinAfterFatal.show();
                }
            };

            Runnable Fatal2Red = new Runnable() {
                @Override
                public void run() {
                    Fatal2.setBackgroundResource(R.drawable.l_red);
                }
            };

            Runnable Fatal3Green = new Runnable() {
                @Override
                public void run() {
                    Fatal3.setBackgroundResource(R.drawable.r_green);
                    dWinAfterFatal.show();
                }
            };

            Runnable Fatal3Red = new Runnable() {
                @Override
                public void run() {
                    Fatal3.setBackgroundResource(R.drawable.r_red);
                }
            };

            Runnable Heal1Green = new Runnable() {
                @Override
                public void run() {
                    Heal1.setBackgroundResource(R.drawable.t_green);
                    dWinAfterHeal.show();
                }
            };

            Runnable Heal1Red = new Runnable() {
                @Override
                public void run() {
                    Heal1.setBackgroundResource(R.drawable.t_red);
                }
            };

            Runnable Heal2Green = new Runnable() {
                @Override
                public void run() {
                    Heal2.setBackgroundResource(R.drawable.l_green);
                    dWinAfterHeal.show();
                }
            };

            Runnable Heal2Red = new Runnable() {
                @Override
                public void run() {
                    Heal2.setBackgroundResource(R.drawable.l_red);
                }
            };

            Runnable Heal3Green = new Runnable() {
                @Override
                public void run() {
                    Heal3.setBackgroundResource(R.drawable.r_green);
                    dWinAfterHeal.show();
                }
            };

            Runnable Heal3Red = new Runnable() {
                @Override
                public void run() {
                    Heal3.setBackgroundResource(R.drawable.r_red);
                }
            };




            View.OnClickListener attackLeftClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables both purchase buttons and both attack buttons before the worker
                    // starts, so another turn cannot begin during the one-second feedback.
                    // randomHp then draws the outcome on this thread before the worker reads
                    // hitFlag1.
                    FatalsOpen.setEnabled(false);
                    HealsOpen.setEnabled(false);

                    AttackLeft.setEnabled(false);
                    AttackRight.setEnabled(false);

                    randomHp();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // hitFlag1 == 1 is a landed attack.
                                if (hitFlag1 == 1) {
                                    attackCount++;

                                    handler.post(ddAnim);

                                    // EnemyHp is lowered on the worker before BarEnemy and
                                    // countEnemyHP are queued, so they read the new value when
                                    // they run.
                                    EnemyHp--;
                                    handler.post(BarEnemy);
                                    handler.post(attackLeft);
                                    handler.post(minusEnemyHP);
                                    handler.post(countEnemyHP);

                                    // The sleep holds the colored button and the "-1" for a second
                                    // before the buttons return to neutral.
                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    handler.post(ddNull);
                                    handler.post(backAttackButtons);
                                    handler.post(dialogCheck);

                                    // Fatal gate: with EnemyMaxHp 8 the limit is 2.0, so from
                                    // EnemyHp 2 down, at stage 5 or later, with at least 40 gold,
                                    // and if no fatal was bought this round. It is checked before
                                    // the win test, so a killing hit can also post openFatals.
                                    if(EnemyHp <= EnemyMaxHp*0.25 && introLvl>=5 && gold>=40 && fatalsLeft>0){
                                        handler.post(openFatals);
                                    }
                                    // Eight landed hits reach 0. ifWin is queued after
                                    // backAttackButtons and dialogCheck, so it runs last and its
                                    // restart wins over them.
                                    if(EnemyHp <= 0) {
                                        handler.post(ifWin);
                                    }
                                } else {
                                    // On a miss the opponent loses nothing. Vibration is posted
                                    // only when the menu toggle set vibrateMode to 1.
                                    if(vibrateMode==1) {
                                        handler.post(vib);
                                        mVibrator.cancel();
                                    }
                                    handler.post(attackLeft);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    handler.post(ddNull);

                                    // Heal gate: myMaxHp 10 gives 2.5, so health of 1 or 2
                                    // qualifies. myHp != 0 keeps the offer off a round that is
                                    // already lost.
                                    if(myHp <= myMaxHp*0.25 && introLvl>=5 && gold>=40 && healsLeft>0 && myHp!=0){
                                        handler.post(openHeals);
                                    }

                                    // At stage 0 a miss keeps the player attacking. From stage 1
                                    // on it hands the turn to the evasion buttons.
                                    if(introLvl==0){
                                        handler.post(backAttackButtons);
                                    }
                                    else{
                                        handler.post(backEvasionButtons);
                                        handler.post(ChangeAttackToEvasion);
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };


            AttackLeft.setOnClickListener(attackLeftClick);

            // Same flow as attackLeftClick. Only the button that gets colored differs.
            View.OnClickListener attackRightClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FatalsOpen.setEnabled(false);
                    HealsOpen.setEnabled(false);

                    AttackLeft.setEnabled(false);
                    AttackRight.setEnabled(false);
                    randomHp();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (hitFlag1 == 1) {
                                    attackCount++;

                                    handler.post(ddAnim);

                                    EnemyHp--;
                                    handler.post(BarEnemy);
                                    handler.post(attackRight);
                                    handler.post(minusEnemyHP);
                                    handler.post(countEnemyHP);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    handler.post(ddNull);
                                    handler.post(backAttackButtons);
                                    handler.post(dialogCheck);

                                    if(EnemyHp <= EnemyMaxHp*0.25 && gold>=40 && introLvl>=5 && fatalsLeft>0){
                                        handler.post(openFatals);
                                    }
                                    if(EnemyHp <= 0) {
                                        handler.post(ifWin);
                                    }
                                } else {
                                    if(vibrateMode==1) {
                                        handler.post(vib);
                                        mVibrator.cancel();
                                    }
                                    handler.post(attackRight);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    handler.post(ddNull);

                                    if(myHp <= myMaxHp*0.25 && introLvl>=5 && gold>=40 && healsLeft>0 && myHp!=0){
                                        handler.post(openHeals);
                                    }

                                    if(introLvl==0){
                                        handler.post(backAttackButtons);
                                    }
                                    else{
                                        handler.post(backEvasionButtons);
                                        handler.post(ChangeAttackToEvasion);
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };


            AttackRight.setOnClickListener(attackRightClick);

            View.OnClickListener evasionLeftClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the purchase and evasion buttons, then draws the outcome with
                    // randomHp before the worker starts, as in the attack handlers.
                    FatalsOpen.setEnabled(false);
                    HealsOpen.setEnabled(false);

                    EvasionLeft.setEnabled(false);
                    EvasionRight.setEnabled(false);
                    randomHp();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Here hitFlag1 == 1 means the opponent guessed the same side and
                                // hits the player.
                                if (hitFlag1 == 1) {
                                    if(vibrateMode==1) {
                                        handler.post(vib);
                                        mVibrator.cancel();
                                    }
                                    // Each hit costs one point, so ten hits lose a round from the
                                    // starting 10.
                                    myHp = myHp - 1;

                                    handler.post(BarMyHp);
                                    handler.post(evasionLeft);
                                    handler.post(minusMyHP);
                                    handler.post(countMyHP);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    // Re-enables evasion. The player stays on defense after being
                                    // hit until a dodge hands the turn back.
                                    handler.post(backEvasionButtons);

                                    if(myHp <= myMaxHp*0.25 && introLvl>=5 && gold>=40 && healsLeft>0 && myHp!=0){
                                        handler.post(openHeals);
                                    }
                                    // ifLose is queued after backEvasionButtons and after any
                                    // openHeals, so its restart runs last.
                                    if (myHp <= 0) {
                                        handler.post(ifLose);
                                    }
                                } else {
                                    // A dodge. Stage 1 shows the miss toast and counts toward its
                                    // goal.
                                    if(introLvl==1){
                                        handler.post(toast);
                                    }
                                    evasionCount++;

                                    handler.post(evasionLeft);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    // A dodge can also reveal FatalsOpen, using the same EnemyHp
                                    // gate as the attack handlers, because the turn is about to
                                    // return to attack.
                                    if(EnemyHp <= EnemyMaxHp*0.25 && gold>=40 && introLvl>=5 && fatalsLeft>0){
                                        handler.post(openFatals);
                                    }

                                    handler.post(dialogCheck);

                                    // Stage 1 is won by six dodges in one round. For example, the
                                    // third dodge shows dIntro1_1 through dialogCheck and the
                                    // sixth posts ifWin. The counter is zeroed here and again by
                                    // restartGame.
                                    if(evasionCount==6 && introLvl ==1){
                                        evasionCount=0;
                                        handler.post(ifWin);
                                    }
                                    // Stage 1 has no attack phase, so evasion stays active. Later
                                    // stages switch back to attack.
                                    if(introLvl==1){handler.post(backEvasionButtons);}
                                    else{
                                        handler.post(backAttackButtons);
                                        handler.post(ChangeEvasionToAttack);
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };

            EvasionLeft.setOnClickListener(evasionLeftClick);

            // Same flow as evasionLeftClick. Only the button that gets colored differs.
            View.OnClickListener evasionRightClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FatalsOpen.setEnabled(false);
                    HealsOpen.setEnabled(false);

                    EvasionLeft.setEnabled(false);
                    EvasionRight.setEnabled(false);
                    randomHp();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (hitFlag1 ==1) {
                                    if(vibrateMode==1) {
                                        handler.post(vib);
                                        mVibrator.cancel();
                                    }
                                    myHp = myHp - 1;

                                    handler.post(BarMyHp);
                                    handler.post(evasionRight);
                                    handler.post(minusMyHP);
                                    handler.post(countMyHP);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    handler.post(backEvasionButtons);

                                    if(myHp <= myMaxHp*0.25 && introLvl>=5 && gold>=40 && healsLeft>0 && myHp!=0){
                                        handler.post(openHeals);
                                    }
                                    if(myHp<=0) {
                                        handler.post(ifLose);
                                    }
                                } else {
                                    if(introLvl==1){
                                        handler.post(toast);
                                    }
                                    evasionCount++;

                                    handler.post(evasionRight);

                                    TimeUnit.MILLISECONDS.sleep(1000);

                                    if(EnemyHp <= EnemyMaxHp*0.25 && gold>=40 && introLvl>=5 && fatalsLeft>0){
                                        handler.post(openFatals);
                                    }

                                    handler.post(dialogCheck);
                                    if(evasionCount==6 && introLvl ==1){
                                        evasionCount=0;
                                        handler.post(ifWin);
                                    }
                                    if(introLvl==1){
                                        handler.post(backEvasionButtons);
                                        }
                                    else{handler.post(backAttackButtons);
                                        handler.post(ChangeEvasionToAttack);}

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };

            EvasionRight.setOnClickListener(evasionRightClick);




            //fatal_heal open
            {
                FatalsOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locks the turn buttons while the fatal choices are up. backEnabled,
                        // posted by whichever fatal is picked, unlocks them.
                        AttackLeft.setEnabled(false);
                        AttackRight.setEnabled(false);
                        EvasionLeft.setEnabled(false);
                        EvasionRight.setEnabled(false);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // price is queued before toFatals, so the cost is charged and
                                // saved before the choices appear. fatalsLeft is zeroed on the
                                // worker so later gates cannot offer a second fatal this round.
                                handler.post(price);
                                fatalsLeft=0;
                                handler.post(toFatals);
                            }
                        }).start();
                    }
                });


                //fatal

                Fatal1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three choices are locked until the follow-up runnables re-enable
                        // them. randomThree draws one correct slot, so each pick has a
                        // one-in-three chance.
                        Fatal1.setEnabled(false);
                        Fatal2.setEnabled(false);
                        Fatal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);

                                    // Fatal1 reads hitFlag1, Fatal2 hitFlag2 and Fatal3 hitFlag3.
                                    // randomThree sets exactly one of them.
                                    if (hitFlag1 == 1) {
                                        // A correct fatal drops the opponent straight to 0. ifWin
                                        // runs one second later and AttackButtonsAfterFatal is
                                        // queued behind it.
                                        EnemyHp = 0;

                                        handler.post(Fatal1Green);

                                        handler.post(BarEnemy);

                                        TimeUnit.MILLISECONDS.sleep(1000);
                                        handler.post(ifWin);

                                        handler.post(AttackButtonsAfterFatal);
                                    } else {
                                        // A wrong pick costs nothing beyond the 40 gold. After the
                                        // reveal the turn goes to evasion, as it would after a
                                        // missed attack.
                                        handler.post(Fatal1Red);
                                        handler.post(trueFatal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterFatal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                // Same as Fatal1 but tests hitFlag2, which randomThree sets when correctSlot is 1.
                Fatal2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fatal1.setEnabled(false);
                        Fatal2.setEnabled(false);
                        Fatal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);

                                    if (hitFlag2 == 1) {
                                        EnemyHp = 0;

                                        handler.post(Fatal2Green);

                                        handler.post(BarEnemy);

                                        TimeUnit.MILLISECONDS.sleep(1000);
                                        handler.post(ifWin);

                                        handler.post(AttackButtonsAfterFatal);
                                    } else {
                                        handler.post(Fatal2Red);
                                        handler.post(trueFatal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterFatal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                // Same as Fatal1 but tests hitFlag3, which randomThree sets when correctSlot is 2.
                Fatal3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fatal1.setEnabled(false);
                        Fatal2.setEnabled(false);
                        Fatal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);

                                    if (hitFlag3 == 1) {
                                        EnemyHp = 0;

                                        handler.post(Fatal3Green);

                                        handler.post(BarEnemy);

                                        TimeUnit.MILLISECONDS.sleep(1000);
                                        handler.post(ifWin);

                                        handler.post(AttackButtonsAfterFatal);
                                    } else {
                                        handler.post(Fatal3Red);
                                        handler.post(trueFatal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterFatal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });


                //heal open
                HealsOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locks the turn buttons like the fatal opener. The worker then charges
                        // price, zeroes healsLeft, and shows the three heal choices.
                        AttackLeft.setEnabled(false);
                        AttackRight.setEnabled(false);
                        EvasionLeft.setEnabled(false);
                        EvasionRight.setEnabled(false);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(price);
                                healsLeft=0;
                                handler.post(toHeals);
                            }
                        }).start();
                    }
                });

                //heal
                Heal1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same locking and one-in-three draw as the fatal choices.
                        Heal1.setEnabled(false);
                        Heal2.setEnabled(false);
                        Heal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);
                                    if (hitFlag1 == 1) {
                                        // A correct heal sets health to exactly 5 and does not add
                                        // a fixed amount. From 2 that means hpForAnim 3 and health
                                        // 5, and BarMyHp then picks the middle drawable because 5
                                        // <= 10*0.5.
                                        hpForAnim = 5 - myHp;

                                        myHp = 5;

                                        handler.post(Heal1Green);

                                        handler.post(BarMyHp);
                                        handler.post(countMyHP);

                                        handler.post(hpAnim);

                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(hpNull);

                                        // After the "+n" text fades, play resumes with attack.
                                        handler.post(AttackButtonsAfterHeal);
                                    } else {
                                        handler.post(Heal1Red);
                                        handler.post(trueHeal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterHeal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                // Same as Heal1 but tests hitFlag2.
                Heal2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Heal1.setEnabled(false);
                        Heal2.setEnabled(false);
                        Heal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);

                                    if (hitFlag2 == 1) {
                                        hpForAnim = 5 - myHp;

                                        myHp = 5;

                                        handler.post(Heal2Green);

                                        handler.post(BarMyHp);
                                        handler.post(countMyHP);

                                        handler.post(hpAnim);

                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(hpNull);

                                        handler.post(AttackButtonsAfterHeal);
                                    } else {
                                        handler.post(Heal2Red);
                                        handler.post(trueHeal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterHeal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                // Same as Heal1 but tests hitFlag3.
                Heal3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Heal1.setEnabled(false);
                        Heal2.setEnabled(false);
                        Heal3.setEnabled(false);
                        randomThree();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.post(backEnabled);
                                    if (hitFlag3 == 1) {
                                        hpForAnim = 5 - myHp;

                                        myHp = 5;

                                        handler.post(Heal3Green);

                                        handler.post(BarMyHp);
                                        handler.post(countMyHP);

                                        handler.post(hpAnim);

                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(hpNull);

                                        handler.post(AttackButtonsAfterHeal);
                                    } else {
                                        handler.post(Heal3Red);
                                        handler.post(trueHeal);
                                        TimeUnit.MILLISECONDS.sleep(1000);

                                        handler.post(EvasionButtonsAfterHeal);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }

        }
    }



    /**
     * Resets one round: purchase allowances, first-offer flags, counters, health, bars, labels and
     * turn buttons. It touches views, so it is called from ifWin and ifLose, which run on the main
     * thread. Stage, gold, and the fatal or heal choice buttons are left for the caller to handle.
     */
    public void restartGame(){
        healsLeft=1;
        fatalsLeft=1;
        openF=0;
        openH=0;

        AttackLeft.setBackgroundResource(R.drawable.at_l);
        AttackRight.setBackgroundResource(R.drawable.at_r);

        EvasionLeft.setBackgroundResource(R.drawable.hl_l);
        EvasionRight.setBackgroundResource(R.drawable.hl_r);

        AttackLeft.setEnabled(true);
        AttackRight.setEnabled(true);
        EvasionLeft.setEnabled(true);
        EvasionRight.setEnabled(true);

        // Zeroing the counters makes the stage 0 hints and the stage 1 six-dodge goal count per
        // round.
        attackCount=0;
        evasionCount=0;

        myHp = 10;
        myMaxHp = myHp;
        EnemyHp = 8;
        EnemyMaxHp = EnemyHp;

        FatalsOpen.setVisibility(View.INVISIBLE);
        HealsOpen.setVisibility(View.INVISIBLE);

        myHpCount.setTextColor(Color.parseColor("#2E6339"));
        enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
        enemyHpCount.setBackgroundResource(R.drawable.green_circle_half);
        myHpCount.setBackgroundResource(R.drawable.green_circle_half);

        pbMyHp.setMax(myHp);
        pbEnemyHp.setMax(EnemyHp);
        pbMyHp.setProgress(myHp);
        pbEnemyHp.setProgress(EnemyHp);
        // Full-health drawables are restored because BarMyHp and BarEnemy may have switched them
        // during the last round.
        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));

        myHpCount.setText(String.valueOf(myHp));
        enemyHpCount.setText(String.valueOf(EnemyHp));

    }

    static void randomHp(){
        // Math.random() is in [0, 1), so doubling and truncating gives 0 or 1 with equal chance.
        // For example, 0.73 becomes 1.46, which becomes 1. hitFlag2 is set to the opposite value.
        hitFlag1 = (int)(Math.random()*2);
        if(hitFlag1 ==1){
            hitFlag2 =0;
        }
        else{
            hitFlag2 =1;
        }
    }
    static void randomThree(){
        // All flags are cleared first so that exactly one ends at 1. Math.random()*3 truncates to
        // 0, 1 or 2; for example, 0.5 becomes 1.5, which becomes 1 and sets hitFlag2.
        hitFlag1=0;
        hitFlag2=0;
        hitFlag3=0;

        correctSlot = (int)(Math.random()*3);
        if(correctSlot==0){hitFlag1=1;}
        if(correctSlot==1){hitFlag2=1;}
        if(correctSlot==2){hitFlag3=1;}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // добавляем пункты в меню
        getMenuInflater().inflate(R.menu.game_menu, menu);

        // An item added with only a title gets the item ID Menu.NONE, which is 0, and that is what
        // onOptionsItemSelected matches. It starts unchecked, which agrees with vibrateMode
        // starting at a non-vibrating value.
        menu.add(R.string.vib).setCheckable(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 0:
                // Options-menu items do not toggle their own check state, so it is flipped here
                // and then mapped to vibrateMode: 1 vibrates, 2 does not.
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    vibrateMode=1;
                }
                else{
                    vibrateMode=2;
                }
                break;
        }
        // Other items, including the inflated game_menu entries, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the duel for MainActivity and finishes this screen. Other keys return false
        // without calling super, so this activity reports them as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intro.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
