/*
 * Runs one fight screen of a left-or-right guessing game, repeated fight after fight for a single
 * level. The level comes from the launching intent and sets the enemy's HP and the gold reward;
 * gold, ability levels and progress flags are read from and written back to Bank. Each button
 * click disables its controls and draws random luck on the main thread. It then starts a worker
 * thread that changes the HP and counter fields, posts UI Runnables to the main-thread handler,
 * sleeps one second, and posts the Runnables that restore the buttons or switch between the attack
 * and evasion pairs. Low HP can unlock a paid one-in-three fatal strike that ends the fight, or a
 * heal. Win and loss Runnables pay gold, count finished fights toward an interstitial ad, show a
 * result dialog and call restartGame, all on fields shared by both threads.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

/**
 * Holds the whole fight state in instance fields that the main thread and the worker threads both
 * read and write without locks; views are only changed inside Runnables posted to handler.
 */
public class Game extends AppCompatActivity {

    //global values for methos
    public int rec;
    /**
     * Per-level flags, one per level index 0..4, set to 1 and saved after the first win on that
     * level with full HP. onCreate loads only the current level's flag, so the others stay 0 here.
     * A flag already at 1 makes every later full-HP win on that level pay double.
     */
    public int t1,t2,t3,t4,t5;
    /**
     * Ability levels from Bank. abil_hp at 2 or more gives two heals and the other portrait, and
     * at 3 a heal restores all 10 HP. abil_dd above 0 enables boosted fourth hits; at 2 or more it
     * gives two fatal tries at a price of 20 gold; at 3 it raises the boost base to 3.
     */
    public int abil_hp,abil_dd;
    /**
     * HP gained by the last successful heal, shown by hpAnim as "+ n"; for example healing from 2
     * to 5 stores 3.
     */
    int hpForAnim;
    /**
     * Per-fight values. toLVL is the level index; myMaxHp and EnemyMaxHp are copies taken at fight
     * start, so the 50% and 25% thresholds stay fixed while HP drops. attackCount counts hits
     * since the last missed attack or restart. damage holds the last hit's value, and ddForAbil is
     * the base of the boosted hit.
     */
    int toLVL,myMaxHp,myHp,EnemyHp,EnemyMaxHp,attackCount,evasionCount,fatalsLeft,healsLeft,gold,goldReward,damage,ddForAbil;
    /**
     * Left at 0 until the menu toggle is first used; afterwards 1 when checked and 2 when
     * unchecked. Only the value 1 triggers vibration.
     */
    int vibrateMode;
    Context context;
    /**
     * Luck flags with 1 meaning success. randomHp sets luckOne to 0 or 1 and luckTwo to the
     * opposite; randomThree sets exactly one of the three. They are static, so they are shared by
     * every instance; each click sets them on the main thread before its worker thread starts
     * reading them.
     */
    static int luckOne,luckTwo,luckThree;
    /**
     * Index 0..2 of the winning fatal or heal slot chosen by randomThree. trueFatal and trueHeal
     * read it to reveal that slot after a wrong pick.
     */
    static int pickedSlot;
    /**
     * Bank singleton used as the persistent store for gold, the rec counter, ability levels and
     * the per-level flags; each change is saved right away through its save method.
     */
    Bank prefs;
    Vibrator mVibrator;
    ImageView enemyImg,girlImg;
    TextView goldCount,enemyHpCount,myHpCount;
    Button AttackLeft,AttackRight,EvasionLeft,EvasionRight,Fatal1,Fatal2,Fatal3,FatalsOpen,
            Heal1,Heal2,Heal3,HealsOpen;
    /**
     * Result dialogs built once in onCreate and reused for every fight end. dWin is a win without
     * full HP, dImpWin the first full-HP win on a level, dGoldWin a repeat full-HP win with double
     * gold, and dLose a loss.
     */
    Dialog dWin,dImpWin,dGoldWin,dLose;
    ProgressBar pbEnemyHp, pbMyHp;
    /**
     * Created in onCreate, so it delivers to the main thread. Worker threads post all view changes
     * through it, and posted Runnables run in the order they were posted.
     */
    Handler handler;
    /**
     * One interstitial object reused for every ad request; requests are made only in the load
     * Runnables posted at fight end.
     */
    private InterstitialAd mInterstitialAd;
    private TextView ddText,hpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // CREATE AN AD FOR THE APPLICATION
        mInterstitialAd = new InterstitialAd(this);
        // The unit id comes from a string resource. Nothing is loaded here; each fight end that
        // reaches the rec limit posts a fresh load.
        mInterstitialAd.setAdUnitId(getString(R.string.window));

        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Reads the "LVL" extra, which defaults to 0. Any value other than 0..3 falls into the
        // last-level branches below; for example 7 gives enemy HP 40, a reward of 1000 and the t5
        // flag.
        toLVL = getIntent().getIntExtra("LVL",0);
        prefs = Bank.getInstance(Game.this);
        abil_hp = prefs.getAbil_hp();
        abil_dd = prefs.getAbil_dd();
        rec = prefs.getRec();
        gold = prefs.getGOLD();
        // Starts at 1 and is recomputed on every hit, so this value only matters before the first
        // hit.
        damage = 1;

        // Base of the boosted hit: abil_dd 1 or 2 gives 2, and abil_dd 3 gives 3. With abil_dd 0
        // it stays 0, but the boosted-hit test also requires abil_dd > 0, so that value is never
        // used.
        if(abil_dd > 0) {
            ddForAbil = 2;
            if(abil_dd == 3) {
                ddForAbil = 3;
            }
        }

        // Heal uses per fight: 2 when abil_hp is 2 or more, otherwise 1. restartGame applies the
        // same rules at the start of each new fight.
        if(abil_hp >= 2) {
            healsLeft = 2;
        } else {
            healsLeft = 1;
        }

        // Fatal tries per fight follow the same pattern on abil_dd: 2 at level 2 or more,
        // otherwise 1.
        if(abil_dd >= 2) {
            fatalsLeft = 2;
        } else fatalsLeft = 1;

        enemyImg = findViewById(R.id.imageEnemy);
        girlImg = findViewById(R.id.imageGirl);

        // The portrait changes once abil_hp reaches 2, the same level that grants the second heal.
        if(abil_hp >= 2){
            girlImg.setBackgroundResource(R.drawable.girl_game_h);
        } else { girlImg.setBackgroundResource(R.drawable.girl_game); }


        // Base gold for the level; a win may double it once and then forGold restores it. Each
        // branch below loads only that level's flag and sets the enemy image.
        goldReward = forGold(toLVL);
        if(toLVL == 0) {
            t1 = prefs.getAbil_t1();
            enemyImg.setBackgroundResource(R.drawable.enemy_five0);
        } else if (toLVL== 1){
            t2 = prefs.getAbil_t2();
            enemyImg.setBackgroundResource(R.drawable.enemy_five1);
        } else if (toLVL == 2) {
            t3 = prefs.getAbil_t3();
            enemyImg.setBackgroundResource(R.drawable.enemy_five2);
        } else if (toLVL == 3) {
            t4 = prefs.getAbil_t4();
            enemyImg.setBackgroundResource(R.drawable.enemy_five3);
        } else {
            t5 = prefs.getAbil_t5();
            enemyImg.setBackgroundResource(R.drawable.enemy_five4);
        }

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

        ddText = findViewById(R.id.ddText);
        ddText.setTextSize(18);
        ddText.setText(" ");
        hpText = findViewById(R.id.hpText);
        hpText.setTextSize(18);
        hpText.setText(" ");

        enemyHpCount = findViewById(R.id.enemy_hp);
        myHpCount = findViewById(R.id.my_hp);

        pbMyHp = findViewById(R.id.pbMyHp);
        pbEnemyHp = findViewById(R.id.pbEnemyHp);
        // The enemy bar uses the "_left" drawable variants and the player bar the plain ones; the
        // threshold Runnables swap between the same two families.
        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
        // Both counters start in the same text color that countEnemyHP and countMyHP use while HP
        // is above half.
        enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
        myHpCount.setTextColor(Color.parseColor("#2E6339"));

        goldCount = findViewById(R.id.gold_count_intro);
        goldCount.setText(String.valueOf(gold));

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

        // The fatal and heal controls stay hidden until a low-HP threshold reveals them. The
        // attack pair is hidden too, so the first turn uses the evasion pair as the layout shows
        // it.
        FatalsOpen.setVisibility(View.INVISIBLE);
        Fatal1.setVisibility(View.INVISIBLE);
        Fatal2.setVisibility(View.INVISIBLE);
        Fatal3.setVisibility(View.INVISIBLE);

        HealsOpen.setVisibility(View.INVISIBLE);
        Heal1.setVisibility(View.INVISIBLE);
        Heal2.setVisibility(View.INVISIBLE);
        Heal3.setVisibility(View.INVISIBLE);

        AttackLeft.setVisibility(View.INVISIBLE);
        AttackRight.setVisibility(View.INVISIBLE);

        // таблица победы
        dWin = new Dialog(this);
        // Every dialog has no title bar and a transparent window background, so only the layout's
        // own drawing shows; each can be dismissed with back or an outside tap.
        dWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dWin.setContentView(R.layout.d_win);
        dWin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dWin.setCancelable(true);

        dImpWin = new Dialog(this);
        dImpWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dImpWin.setContentView(R.layout.d_impwin);
        dImpWin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dImpWin.setCancelable(true);

        dGoldWin = new Dialog(this);
        dGoldWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dGoldWin.setContentView(R.layout.d_goldwin);
        dGoldWin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dGoldWin.setCancelable(true);

        dLose = new Dialog(this);
        dLose.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dLose.setContentView(R.layout.d_lose);
        dLose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dLose.setCancelable(true);

        // ХР для бойцов
        // баланс хр
        myHp = 10;
        // The max copies fix the thresholds for the whole fight. For example, level 2 has enemy HP
        // 20, so the half style starts at 10 and the low style at 5; the player's 10 HP gives 5
        // and 2.5.
        myMaxHp = myHp;
        EnemyHp = enemyHp(toLVL);
        EnemyMaxHp = EnemyHp;

        myHpCount.setText(String.valueOf(myHp));
        enemyHpCount.setText(String.valueOf(EnemyHp));

        // The bar maximum is set to the fight's HP before the progress, so full HP shows a full
        // bar.
        pbMyHp.setMax(myHp);
        pbEnemyHp.setMax(EnemyHp);
        pbMyHp.setProgress(myHp);
        pbEnemyHp.setProgress(EnemyHp);

        // Built with the no-argument constructor on the main thread, so it uses the main looper
        // and every posted Runnable may touch views.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // A worker turn may end after the screen was left; what it still posts is dropped
                // then, so no result is shown or saved on a finishing screen.
                if (!isFinishing()) super.dispatchMessage(msg);
            }
        };

        // The three vibration Runnables are identical 500 ms pulses. They are posted only when
        // vibrateMode is 1: one when the player is hit while dodging, and the left and right ones
        // on a missed attack.
        final Runnable vibrateEvasion = new Runnable() {
            @Override
            public void run() {
                mVibrator.vibrate(500);
            }
        };

        final Runnable vibrateRight = new Runnable() {
            @Override
            public void run() {
                mVibrator.vibrate(500);
            }
        };

        final Runnable vibrateLeft = new Runnable() {
            @Override
            public void run() {
                mVibrator.vibrate(500);
            }
        };

        // The four load Runnables are identical; each sends a new ad request. Every fight end that
        // reaches the rec limit posts one, directly followed by its matching show Runnable.
        final Runnable loadAd = new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };

        final Runnable loadAdEvasion = new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };

        final Runnable loadAdRight = new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };

        final Runnable loadReclama = new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };

        // Shows the ad only if it already reports loaded. Showing resets rec to 0 and saves it;
        // otherwise rec stays at 3 or more, so the next fight end tries again. The other three
        // show Runnables follow the same rules.
        final Runnable showAd = new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    rec = 0;
                    prefs.saveRec(rec);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        };

        final Runnable showAdEvasion = new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    rec = 0;
                    prefs.saveRec(rec);
                } else {Log.d("TAG","The interstitial wasn't loaded yet.");}
            }
        }; // реклама на уклонении

        final Runnable showAdRight = new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    rec = 0;
                    prefs.saveRec(rec);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        };

        final Runnable reclama = new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    rec = 0;
                    prefs.saveRec(rec);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }; //конец рекламы

        // Recolors the enemy bar for the current HP. It first resets to the full-health drawable,
        // then applies the half and quarter styles. Example with EnemyMaxHp 12: HP 7 keeps full
        // style, 6 gets the half style because 6 ≤ 6.0, and 3 gets the low style because 3 ≤ 3.0.
        // Progress is set last.
        final Runnable barEnemy = new Runnable() {
            @Override
            public void run() {
                pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
                if (EnemyHp <= (EnemyMaxHp * 0.5)) {
                    pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp_left));
                    enemyHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                    if (EnemyHp <= (EnemyMaxHp * 0.25)) {
                        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp_left));
                        enemyHpCount.setBackgroundResource(R.drawable.red_circle_half);

                    }
                }
                pbEnemyHp.setProgress(EnemyHp);
            }
        };

        // Same thresholds as barEnemy. It runs after a fatal hit has set EnemyHp to 0, so it
        // always ends in the low style with an empty bar.
        final Runnable barEnemyFatal = new Runnable() {
            @Override
            public void run() {
                pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
                if (EnemyHp <= (EnemyMaxHp * 0.5)) {
                    pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp_left));
                    enemyHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                    if (EnemyHp <= (EnemyMaxHp * 0.25)) {
                        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp_left));
                        enemyHpCount.setBackgroundResource(R.drawable.red_circle_half);

                    }
                }
                pbEnemyHp.setProgress(EnemyHp);
            }
        };

        // Same as barEnemy; posted by the right attack button.
        final Runnable barEnemyRight = new Runnable() {
            @Override
            public void run() {
                pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
                if (EnemyHp <= (EnemyMaxHp * 0.5)) {
                    pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp_left));
                    enemyHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                    if (EnemyHp <= (EnemyMaxHp * 0.25)) {
                        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp_left));
                        enemyHpCount.setBackgroundResource(R.drawable.red_circle_half);

                    }
                }
                pbEnemyHp.setProgress(EnemyHp);
            }
        };

        // Writes the fixed text "-1" in the damage color whatever the real damage was;
        // countEnemyTextRight, posted right after it in the same turn, then writes the HP number.
        final Runnable minusEnemyTextRight = new Runnable() {
            @Override
            public void run() {
                enemyHpCount.setText("-1");
                enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
            }
        };

        // Left-attack version of the fixed "-1" text; countEnemyHP follows it in the same turn.
        final Runnable minusEnemyHP = new Runnable() {
            @Override
            public void run() {
                enemyHpCount.setText("-1");
                enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
            }
        };

        // Shows the enemy HP number and picks its text color with the same 50% and 25% thresholds
        // as the bar, so text and bar change style together.
        final Runnable countEnemyTextRight = new Runnable() {
            @Override
            public void run() {
                enemyHpCount.setText(String.valueOf(EnemyHp));
                enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
                if (EnemyHp <= (EnemyMaxHp * 0.5)) {
                    enemyHpCount.setTextColor(Color.parseColor("#4B4B4B"));
                    if (EnemyHp <= (EnemyMaxHp * 0.25)) {
                        enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
                    }
                }
            }
        };

        // Left-attack copy of countEnemyTextRight with the same thresholds.
        final Runnable countEnemyHP = new Runnable() {
            @Override
            public void run() {
                enemyHpCount.setText(String.valueOf(EnemyHp));
                enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
                if (EnemyHp <= (EnemyMaxHp * 0.5)) {
                    enemyHpCount.setTextColor(Color.parseColor("#4B4B4B"));
                    if (EnemyHp <= (EnemyMaxHp * 0.25)) {
                        enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
                    }
                }
            }
        };

        // Player bar with the fixed max of 10: HP 5 takes the half style, and HP 2 takes the low
        // style because the quarter line is 2.5. A heal posts this too, and the drawable resets
        // first so the bar can return to the fuller style.
        final Runnable BarMyHp = new Runnable() {
            @Override
            public void run() {
                pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
                if (myHp <= (myMaxHp * 0.5)) {
                    pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_norm_hp));
                    myHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                    if (myHp <= (myMaxHp * 0.25)) {
                        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_low_hp));
                        myHpCount.setBackgroundResource(R.drawable.red_circle_half);
                    }
                }
                pbMyHp.setProgress(myHp);
            }
        };

        // Fixed "-1" text for the player's counter; the dodge code always follows it with
        // countMyHP in the same turn.
        final Runnable minusMyHP = new Runnable() {
            @Override
            public void run() {
                myHpCount.setText("-1");
                myHpCount.setTextColor(Color.parseColor("#CF3476"));
            }
        };

        // Writes the player's HP number with the same threshold colors as the enemy counter; a
        // heal to 10 also brings back the first color.
        final Runnable countMyHP = new Runnable() {
            @Override
            public void run() {
                myHpCount.setText(String.valueOf(myHp));
                myHpCount.setTextColor(Color.parseColor("#2E6339"));
                if (myHp <= (myMaxHp * 0.5)) {
                    myHpCount.setTextColor(Color.parseColor("#4B4B4B"));
                    if (myHp <= (myMaxHp * 0.25)) {
                        myHpCount.setTextColor(Color.parseColor("#B73F45"));
                    }
                }
            }
        };

        // Same swap as ChangeAttackToEvasion; the right attack posts it after a miss.
        final Runnable attackToEvasionRight = new Runnable() {
            @Override
            public void run() {
                AttackLeft.setVisibility(View.INVISIBLE);
                AttackRight.setVisibility(View.INVISIBLE);
                EvasionLeft.setVisibility(View.VISIBLE);
                EvasionRight.setVisibility(View.VISIBLE);
            }
        };

        // A successful dodge hands the turn to the attack pair.
        final Runnable ChangeEvasionToAttack = new Runnable() {
            @Override
            public void run() {
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);
                AttackLeft.setVisibility(View.VISIBLE);
                AttackRight.setVisibility(View.VISIBLE);
            }
        };

        // A missed attack hands the turn to the evasion pair.
        final Runnable ChangeAttackToEvasion = new Runnable() {
            @Override
            public void run() {
                AttackLeft.setVisibility(View.INVISIBLE);
                AttackRight.setVisibility(View.INVISIBLE);
                EvasionLeft.setVisibility(View.VISIBLE);
                EvasionRight.setVisibility(View.VISIBLE);
            }
        };

        // Reads luckOne, which was drawn before the worker started. A hit turns the button green;
        // a miss turns it red and hides the fatal button, because the turn moves to evasion and
        // the offer is checked again after the next dodge.
        final Runnable attackLeft = new Runnable() {
            @Override
            public void run() {
                if (luckOne == 1) {
                    AttackLeft.setBackgroundResource(R.drawable.at_l_green);
                } else {FatalsOpen.setVisibility(View.INVISIBLE);
                    AttackLeft.setBackgroundResource(R.drawable.at_l_red); }
            }
        };

        final Runnable attackRight = new Runnable() {
            @Override
            public void run() {
                if (luckOne == 1) {
                    AttackRight.setBackgroundResource(R.drawable.at_r_green);
                } else {FatalsOpen.setVisibility(View.INVISIBLE);
                    AttackRight.setBackgroundResource(R.drawable.at_r_red); }
            }
        };

        // Opposite sense from attack: luckOne 1 means the player was hit, shown in red. A dodge
        // shows green and hides the heal button, since the turn moves to attack.
        final Runnable evasionLeft = new Runnable() {
            @Override
            public void run() {
                if(luckOne == 1) {
                    EvasionLeft.setBackgroundResource(R.drawable.hl_l_red);
                } else { HealsOpen.setVisibility(View.INVISIBLE);
                    EvasionLeft.setBackgroundResource(R.drawable.hl_l_green); }
            }
        };

        //Повтор на правое
        final Runnable evasionRight = new Runnable() {
            @Override
            public void run() {
                if(luckOne == 1) {
                    EvasionRight.setBackgroundResource(R.drawable.hl_r_red);
                } else{ HealsOpen.setVisibility(View.INVISIBLE);
                    EvasionRight.setBackgroundResource(R.drawable.hl_r_green); }
            }
        };

        // Restores the attack images and re-enables the pair after a hit's one-second pause. It
        // also re-enables the fatal and heal buttons that the click disabled, without changing
        // whether they are visible.
        final Runnable backAttackButtons = new Runnable() {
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

        // Copy of backAttackButtons, posted by the right attack.
        final Runnable backAttackRight = new Runnable() {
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

        // Copy of backAttackButtons, posted after a dodge before the swap to attack, so the pair
        // is already reset when it appears.
        final Runnable backAttackEvasion = new Runnable() {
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

        // Resets and re-enables the evasion pair and the fatal and heal buttons. It is posted
        // after a missed attack, before the swap to evasion.
        final Runnable backEvasionButtons = new Runnable() {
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

        // Same as backEvasionButtons; posted by the right attack after a miss.
        final Runnable backEvasionRight = new Runnable() {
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

        // Resets both evasion buttons, so it also serves the right evasion button's hit branch.
        final Runnable backEvasionLeft = new Runnable() {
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

        // After a wrong fatal pick: hides the three slots, restores their images and enabled state
        // for a later try, and hands the turn to the evasion pair.
        final Runnable EvasionButtonsAfterFatal = new Runnable() {
            @Override
            public void run() {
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
        };

        // After a wrong heal pick: resets the three heal slots and hands the turn to the evasion
        // pair.
        final Runnable EvasionButtonsAfterHeal = new Runnable() {
            @Override
            public void run() {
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
        };

        // After a successful heal: resets the heal slots and shows the attack pair, so the player
        // attacks next.
        final Runnable AttackButtonsAfterHeal = new Runnable() {
            @Override
            public void run() {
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
        };

        // After a winning fatal. restartGame has already run in winFatal, posted just before, so
        // the new fight starts on the attack pair with the slots reset.
        final Runnable AttackButtonsAfterFatal = new Runnable() {
            @Override
            public void run() {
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
        };

        // Ends a won fight. It counts the fight in rec, chooses the dialog and gold, calls
        // restartGame, then pays out. When an ad was posted just before, its show has already set
        // rec to 0, so this increment leaves 1.
        final Runnable win = new Runnable() {
            @Override
            public void run() {
                rec++;
                prefs.saveRec(rec);
                // Full HP means the player was never hit, or a level-3 heal brought them back to
                // 10; any other HP shows the plain win dialog.
                if(myHp == 10) {
                    // Only the branch for toLVL can match. The first full-HP win on a level saves
                    // its flag and shows dImpWin at the base reward; later ones double it. Example
                    // at level 1: the first win pays 200, and every later one pays 400 with
                    // dGoldWin.
                    if (toLVL == 0 && t1 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 0 && t1 == 0) {
                        t1 = 1;
                        prefs.saveAbil_t1(t1);
                        dImpWin.show(); }
                    if (toLVL == 1 && t2 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 1 && t2 == 0) {
                        t2 = 1;
                        prefs.saveAbil_t2(t2);
                        dImpWin.show(); }
                    if (toLVL == 2 && t3 == 1)  {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 2 && t3 == 0) {
                        t3 = 1;
                        prefs.saveAbil_t3(t3);
                        dImpWin.show(); }
                    if (toLVL == 3 && t4 == 1)   {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 3 && t4 == 0) {
                        t4 = 1;
                        prefs.saveAbil_t4(t4);
                        dImpWin.show(); }
                    if (toLVL == 4 && t5 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 4 && t5 == 0) {
                        t5 = 1;
                        prefs.saveAbil_t5(t5);
                        dImpWin.show(); }
                } else { dWin.show();}
                // restartGame does not touch gold or goldReward, so the doubled value is still
                // paid. forGold then restores the base, so the doubling never compounds across
                // fights.
                restartGame();
                gold = gold + goldReward;
                goldCount.setText(String.valueOf(gold));
                prefs.saveGOLD(gold);
                goldReward = forGold(toLVL);
            }
        };

        // Same steps as win; posted by the right attack.
        final Runnable winRight = new Runnable() {
            @Override
            public void run() {
                rec++;
                prefs.saveRec(rec);
                if(myHp == 10) {
                    if (toLVL == 0 && t1 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 0 && t1 == 0) {
                        t1 = 1;
                        prefs.saveAbil_t1(t1);
                        dImpWin.show(); }
                    if (toLVL == 1 && t2 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 1 && t2 == 0) {
                        t2 = 1;
                        prefs.saveAbil_t2(t2);
                        dImpWin.show(); }
                    if (toLVL == 2 && t3 == 1)  {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 2 && t3 == 0) {
                        t3 = 1;
                        prefs.saveAbil_t3(t3);
                        dImpWin.show(); }
                    if (toLVL == 3 && t4 == 1)   {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 3 && t4 == 0) {
                        t4 = 1;
                        prefs.saveAbil_t4(t4);
                        dImpWin.show(); }
                    if (toLVL == 4 && t5 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 4 && t5 == 0) {
                        t5 = 1;
                        prefs.saveAbil_t5(t5);
                        dImpWin.show(); }
                } else { dWin.show();}
                restartGame();
                gold = gold + goldReward;
                goldCount.setText(String.valueOf(gold));
                prefs.saveGOLD(gold);
                goldReward = forGold(toLVL);
            }
        };

        // Same steps as win; posted after a winning fatal pick, followed by
        // AttackButtonsAfterFatal.
        final Runnable winFatal = new Runnable() {
            @Override
            public void run() {
                rec++;
                prefs.saveRec(rec);
                if(myHp == 10) {
                    if (toLVL == 0 && t1 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 0 && t1 == 0) {
                        t1 = 1;
                        prefs.saveAbil_t1(t1);
                        dImpWin.show(); }
                    if (toLVL == 1 && t2 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 1 && t2 == 0) {
                        t2 = 1;
                        prefs.saveAbil_t2(t2);
                        dImpWin.show(); }
                    if (toLVL == 2 && t3 == 1)  {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 2 && t3 == 0) {
                        t3 = 1;
                        prefs.saveAbil_t3(t3);
                        dImpWin.show(); }
                    if (toLVL == 3 && t4 == 1)   {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 3 && t4 == 0) {
                        t4 = 1;
                        prefs.saveAbil_t4(t4);
                        dImpWin.show(); }
                    if (toLVL == 4 && t5 == 1) {
                        goldReward = goldReward*2;
                        dGoldWin.show();
                    } else if (toLVL == 4 && t5 == 0) {
                        t5 = 1;
                        prefs.saveAbil_t5(t5);
                        dImpWin.show(); }
                } else { dWin.show();}
                restartGame();
                gold = gold + goldReward;
                goldCount.setText(String.valueOf(gold));
                prefs.saveGOLD(gold);
                goldReward = forGold(toLVL);
            }
        };

        // A loss still counts in rec toward the next ad, but pays no gold before resetting the
        // fight.
        final Runnable ifLose = new Runnable() {
            @Override
            public void run() {
                rec++;
                prefs.saveRec(rec);
                dLose.show();
                restartGame();
            }
        };

        // The three fatal-reveal Runnables only make the fatal button visible; the price and tries
        // were already checked by whichever turn posted them.
        final Runnable openFatals = new Runnable() {
            @Override
            public void run() {
                FatalsOpen.setVisibility(View.VISIBLE);
            }
        };

        final Runnable openFatalsRight = new Runnable() {
            @Override
            public void run() {
                FatalsOpen.setVisibility(View.VISIBLE);
            }
        };

        final Runnable openFatalsEvasion = new Runnable() {
            @Override
            public void run() {
                FatalsOpen.setVisibility(View.VISIBLE);
            }
        };

        // The three heal-reveal Runnables, each only showing the heal button.
        final Runnable openHeals = new Runnable() {
            @Override
            public void run() {
                HealsOpen.setVisibility(View.VISIBLE); } };

        final Runnable openHealsRight = new Runnable() {
            @Override
            public void run() {
                HealsOpen.setVisibility(View.VISIBLE); } };

        final Runnable openHealsEvasion = new Runnable() {
            @Override
            public void run() {
                HealsOpen.setVisibility(View.VISIBLE); } };

        // Charges the fatal price on the main thread: 40 gold when abil_dd is 1 or less, otherwise
        // 20, the same prices the reveal conditions check. It then replaces all movement buttons
        // with the three fatal slots.
        final Runnable toFatals = new Runnable() {
            @Override
            public void run() {
                if(abil_dd <= 1){
                    gold = gold - 40;
                    goldCount.setText(String.valueOf(gold));
                    prefs.saveGOLD(gold); } else {
                    gold = gold - 20;
                    goldCount.setText(String.valueOf(gold));
                    prefs.saveGOLD(gold); }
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

        // Charges 40 gold only when abil_hp is below 1; with any heal ability the heal is free,
        // which matches the reveal conditions that skip the gold check then.
        final Runnable toHeals = new Runnable() {
            @Override
            public void run() {
                if(abil_hp < 1){
                    gold = gold - 40;
                    goldCount.setText(String.valueOf(gold));
                    prefs.saveGOLD(gold);
                }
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

        // After a wrong fatal pick, shows the winning slot's image chosen by pickedSlot; the
        // clicked slot was already set to red.
        final Runnable trueFatal = new Runnable() {
            @Override
            public void run() {
                if(pickedSlot == 0) {  Fatal1.setBackgroundResource(R.drawable.t_n); }
                if(pickedSlot == 1) {  Fatal2.setBackgroundResource(R.drawable.l_n); }
                if(pickedSlot == 2) {  Fatal3.setBackgroundResource(R.drawable.r_n); }
            }
        };

        // Heal version of trueFatal, using the same pickedSlot.
        final Runnable trueHeal = new Runnable() {
            @Override
            public void run() {
                if(pickedSlot == 0) {  Heal1.setBackgroundResource(R.drawable.t_n); }
                if(pickedSlot == 1) {  Heal2.setBackgroundResource(R.drawable.l_n); }
                if(pickedSlot == 2) {  Heal3.setBackgroundResource(R.drawable.r_n); } } };

        // The green and red Runnables below mark a fatal or heal slot as the winning or losing
        // pick; each one touches a single button.
        final Runnable Fatal1Green = new Runnable() {
            @Override
            public void run() {
                Fatal1.setBackgroundResource(R.drawable.t_green);

            }
        };

        final Runnable Fatal1Red = new Runnable() {
            @Override
            public void run() {
                Fatal1.setBackgroundResource(R.drawable.t_red);
            }
        };

        final Runnable Fatal2Green = new Runnable() {
            @Override
            public void run() {
                Fatal2.setBackgroundResource(R.drawable.l_green);

            }
        };

        final Runnable Fatal2Red = new Runnable() {
            @Override
            public void run() {
                Fatal2.setBackgroundResource(R.drawable.l_red);
            }
        };

        final Runnable Fatal3Green = new Runnable() {
            @Override
            public void run() {
                Fatal3.setBackgroundResource(R.drawable.r_green);

            }
        };

        final Runnable Fatal3Red = new Runnable() {
            @Override
            public void run() {
                Fatal3.setBackgroundResource(R.drawable.r_red);
            }
        };

        final Runnable Heal1Green = new Runnable() {
            @Override
            public void run() {
                Heal1.setBackgroundResource(R.drawable.t_green);

            }
        };

        final Runnable Heal1Red = new Runnable() {
            @Override
            public void run() {
                Heal1.setBackgroundResource(R.drawable.t_red);
            }
        };

        final Runnable Heal2Green = new Runnable() {
            @Override
            public void run() {
                Heal2.setBackgroundResource(R.drawable.l_green);

            }
        };

        final Runnable Heal2Red = new Runnable() {
            @Override
            public void run() {
                Heal2.setBackgroundResource(R.drawable.l_red);
            }
        };

        final Runnable Heal3Green = new Runnable() {
            @Override
            public void run() {
                Heal3.setBackgroundResource(R.drawable.r_green);

            }
        };

        final Runnable Heal3Red = new Runnable() {
            @Override
            public void run() {
                Heal3.setBackgroundResource(R.drawable.r_red);
            }
        };

        // Posted on every hit. The larger text size applies to every fourth hit in a row, even
        // with abil_dd 0, when the damage stays 1.
        final Runnable ddAnim = new Runnable() {
            @Override
            public void run() {
                if(attackCount % 4 == 0) {
                    ddText.setTextSize(22);
                } else { ddText.setTextSize(18); }
                ddText.setText("-" + damage);
                ddText.setTextColor(Color.parseColor("#B73F45"));
                Animation anim = AnimationUtils.loadAnimation(Game.this, R.anim.dd_anim);
                ddText.startAnimation(anim);
            }
        };

        // A heal leaves myHp at 5 or 10, so the circle background is picked for those two values
        // only; the text shows the gain stored in hpForAnim.
        final Runnable hpAnim = new Runnable() {
            @Override
            public void run() {
                if(myHp == 5){
                    myHpCount.setBackgroundResource(R.drawable.graydark_circle_half); }
                else if(myHp == 10) {
                    myHpCount.setBackgroundResource(R.drawable.green_circle_half); }
                hpText.setText("+ " + hpForAnim);
                hpText.setTextColor(Color.parseColor("#2E6339"));
                Animation anim = AnimationUtils.loadAnimation(Game.this, R.anim.hp_anim);
                hpText.startAnimation(anim);
            }
        };

        // Clears the damage text once the one-second pause has passed; hpNull does the same for
        // the heal text.
        final Runnable ddNull = new Runnable() {
            @Override
            public void run() {
                ddText.setText(" ");
            }
        };

        final Runnable hpNull = new Runnable() {
            @Override
            public void run() {
                hpText.setText(" ");
            }
        };

        // Posted first in every slot pick. It re-enables the attack and evasion pairs that
        // FatalsOpen or HealsOpen disabled; which pair shows is decided by the After Runnables
        // posted later.
        final Runnable backEnabled = new Runnable() {
            @Override
            public void run() {
                AttackLeft.setEnabled(true);
                AttackRight.setEnabled(true);
                EvasionLeft.setEnabled(true);
                EvasionRight.setEnabled(true);
            }
        };

        // Disables all action buttons on the main thread before the worker starts, so a second tap
        // cannot start another turn; randomHp also runs here, before the worker reads luckOne.
        AttackLeft.setOnClickListener(new View.OnClickListener() {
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
                            // luckOne 1 is a hit; anything else is a miss that passes the turn to
                            // evasion.
                            if (luckOne == 1) {
                                attackCount++;
                                // каждый четвёртый удар: ddForAbil в степени attackCount/4
                                if ((attackCount % 4 == 0) && (abil_dd > 0)) { damage = (int) Math.pow(ddForAbil, ((attackCount/4.0)-(attackCount/4) > 0) ? 0 : (attackCount/4) );
                                    handler.post(ddAnim); } else {damage = 1;
                                    handler.post(ddAnim); }
                                // A boosted hit can push HP below zero, for example 2 - 4 = -2;
                                // the end test below uses ≤ 0 for that reason.
                                EnemyHp = (EnemyHp - damage);
                                handler.post(barEnemy);
                                handler.post(attackLeft);
                                handler.post(minusEnemyHP);
                                handler.post(countEnemyHP);
                                // The worker sleeps so the result stays on screen for one second
                                // before the buttons are restored; all actions stay disabled
                                // during the pause.
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(ddNull);
                                handler.post(backAttackButtons);
                                // The fatal offer needs the enemy at or below a quarter (3 HP at
                                // level 0), at least one try left, and gold for the price: 40
                                // below abil_dd 2, or 20 from 2 upward.
                                if(EnemyHp <= (EnemyMaxHp*0.25)){
                                    if (gold >= 40 && abil_dd < 2 && fatalsLeft > 0) {
                                        handler.post(openFatals);
                                    } else if (gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) {
                                        handler.post(openFatals); }
                                }

                                // The ad Runnables are posted before win, so the ad check runs
                                // first, and a shown ad resets rec before win adds this fight.
                                if (EnemyHp <= 0) {
                                    if (rec >= 3) {
                                        handler.post(loadReclama);
                                        handler.post(reclama);
                                    }
                                    handler.post(win);
                                }   } else {
                                // A miss resets the streak, so boosted hits need four hits in a
                                // row again. The enemy takes no damage, and the turn passes to
                                // evasion.
                                attackCount = 0;
                                if (vibrateMode == 1) {
                                    handler.post(vibrateLeft);
                                    mVibrator.cancel(); }
                                handler.post(attackLeft);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(ddNull);
                                // The heal offer needs myHp at 2 or below (a quarter of 10 is 2.5)
                                // but not 0, and a heal left. Without a heal ability it also needs
                                // 40 gold; with one it is free.
                                if(myHp <= (myMaxHp*0.25)){
                                    if ((gold >= 40) && (healsLeft > 0) && (myHp != 0) && (abil_hp == 0) && (myHp != 0)) {handler.post(openHeals); }else if ((myHp <= (myMaxHp*0.25)) && (healsLeft > 0) && (myHp != 0) && (abil_hp > 0) && (myHp != 0)) { handler.post(openHeals); }}
                                handler.post(backEvasionButtons);
                                handler.post(ChangeAttackToEvasion); }
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start();        }     });

        // Mirror of the left attack that posts the right-hand Runnables; the left and right
        // choices share the same single draw, luckOne.
        AttackRight.setOnClickListener(new View.OnClickListener() {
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
                            if (luckOne == 1) {
                                attackCount++;
                                if ((attackCount % 4 == 0) && (abil_dd > 0)) { damage = (int) Math.pow(ddForAbil, ((attackCount/4.0)-(attackCount/4) > 0) ? 0 : (attackCount/4) );
                                    handler.post(ddAnim); } else {damage = 1;
                                    handler.post(ddAnim); }
                                EnemyHp = (EnemyHp - damage);
                                handler.post(barEnemyRight);
                                handler.post(attackRight);
                                handler.post(minusEnemyTextRight);
                                handler.post(countEnemyTextRight);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(ddNull);
                                handler.post(backAttackRight);
                                if(EnemyHp <= (EnemyMaxHp*0.25)){
                                    if (gold >= 40 && abil_dd < 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsRight); }
                                    else if (gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsRight); }
                                }
                                if (EnemyHp <= 0) {
                                    if (rec >= 3) {
                                        handler.post(loadAdRight);
                                        handler.post(showAdRight);
                                    }
                                    handler.post(winRight);
                                } } else {
                                attackCount = 0;
                                if (vibrateMode == 1) {
                                    handler.post(vibrateRight);
                                    mVibrator.cancel(); }
                                handler.post(attackRight);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(ddNull);
                                if(myHp <= (myMaxHp*0.25)){
                                    if ((gold >= 40) && (healsLeft > 0) && (myHp != 0) && (abil_hp == 0) && (myHp != 0)) {handler.post(openHealsRight); }else if ((myHp <= (myMaxHp*0.25)) && (healsLeft > 0) && (myHp != 0) && (abil_hp > 0) && (myHp != 0)) { handler.post(openHealsRight); }}
                                handler.post(backEvasionRight);
                                handler.post(attackToEvasionRight); }
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start();
            }        });      //удар вправо

        // In evasion luckOne 1 means the player is hit and loses 1 HP; anything else is a dodge
        // that gives the turn to attack.
        EvasionLeft.setOnClickListener(new View.OnClickListener() {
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
                            if (luckOne == 1) {
                                if (vibrateMode == 1) {
                                    handler.post(vibrateEvasion);
                                    mVibrator.cancel(); }
                                // The only place the player loses HP; each hit costs exactly 1, so
                                // a fight at full HP allows nine hits before the tenth ends it.
                                myHp = (myHp - 1);
                                handler.post(BarMyHp);
                                handler.post(evasionLeft);
                                handler.post(minusMyHP);
                                handler.post(countMyHP);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(backEvasionLeft);

                                // Same heal offer as after a missed attack, checked right after
                                // the HP drop.
                                if(myHp <= (myMaxHp*0.25)){
                                    if ((gold >= 40) && (healsLeft > 0) && (myHp != 0) && (abil_hp == 0)) {handler.post(openHealsEvasion); }
                                    else if ((myHp <= (myMaxHp*0.25)) && (healsLeft > 0) && (myHp != 0) && (abil_hp > 0)) { handler.post(openHealsEvasion); }
                                }
                                // Reaching 0 loses the fight; the optional ad is posted before
                                // ifLose, in the same order as on a win.
                                if (myHp <= 0) {
                                    if (rec >= 3) {
                                        handler.post(loadAdEvasion);
                                        handler.post(showAdEvasion);
                                    }
                                    handler.post(ifLose);
                                } } else {
                                // A dodge does no damage. The fatal offer is checked here because
                                // the enemy may already be low when the turn returns to attack.
                                evasionCount++;
                                handler.post(evasionLeft);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                if(EnemyHp <= (EnemyMaxHp*0.25)){
                                    if (gold >= 40 && abil_dd < 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsEvasion); }
                                    else if (gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsEvasion); }}
                                handler.post(backAttackEvasion);
                                handler.post(ChangeEvasionToAttack); }
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start();  }        });

        //уклонение вправо
        EvasionRight.setOnClickListener(new View.OnClickListener() {
            // Mirror of the left evasion, posting evasionRight for the image; the reset uses
            // backEvasionLeft, which restores both buttons.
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
                            if (luckOne == 1) {
                                if (vibrateMode == 1) {
                                    handler.post(vibrateEvasion);
                                    mVibrator.cancel(); }
                                myHp = (myHp - 1);
                                handler.post(BarMyHp);
                                handler.post(evasionRight);
                                handler.post(minusMyHP);
                                handler.post(countMyHP);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(backEvasionLeft);

                                if(myHp <= (myMaxHp*0.25)){
                                    if ((gold >= 40) && (healsLeft > 0) && (myHp != 0) && (abil_hp == 0)) {handler.post(openHealsEvasion); }
                                    else if ((myHp <= (myMaxHp*0.25)) && (healsLeft > 0) && (myHp != 0) && (abil_hp > 0)) { handler.post(openHealsEvasion); }
                                }
                                if (myHp <= 0) {
                                    if (rec >= 3) {
                                        handler.post(loadAdEvasion);
                                        handler.post(showAdEvasion);
                                    }
                                    handler.post(ifLose);
                                } } else {
                                evasionCount++;
                                handler.post(evasionRight);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                if(EnemyHp <= (EnemyMaxHp*0.25)){
                                    if (gold >= 40 && abil_dd < 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsEvasion); }
                                    else if (gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) {
                                        handler.post(openFatalsEvasion); }}
                                handler.post(backAttackEvasion);
                                handler.post(ChangeEvasionToAttack); }
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start();  }        });

        // Blocks the movement buttons until a slot pick posts backEnabled, uses up one try on the
        // worker, and posts toFatals, which charges gold and shows the slots.
        FatalsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fatalsLeft--;
                            handler.post(toFatals);
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Redraws luck with randomThree, so only one slot of three wins; Fatal1 wins when luckOne
        // is 1, which pickedSlot 0 sets.
        Fatal1.setOnClickListener(new View.OnClickListener() {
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
                            if (luckOne  == 1) {
                                // A winning fatal ends the fight by setting enemy HP to 0,
                                // whatever HP was left.
                                EnemyHp = 0;
                                handler.post(Fatal1Green);
                                handler.post(barEnemyFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                // Same ad rule as a normal win: at 3 or more counted fights, load
                                // and try to show before winFatal.
                                if (rec >= 3) {
                                    handler.post(loadAd);
                                    handler.post(showAd);
                                }
                                handler.post(winFatal);
                                // winFatal has already reset the fight, and this then shows the
                                // attack pair for the new fight.
                                handler.post(AttackButtonsAfterFatal);
                            } else {
                                // A wrong pick reveals the right slot, pauses, then moves to the
                                // evasion pair; the spent try is not returned.
                                handler.post(Fatal1Red);
                                handler.post(trueFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterFatal); }
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Same as Fatal1, but wins only on luckTwo, which pickedSlot 1 sets.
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
                            if (luckTwo  == 1) {
                                EnemyHp = 0;
                                handler.post(Fatal2Green);
                                handler.post(barEnemyFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                if (rec >= 3) {
                                    handler.post(loadAd);
                                    handler.post(showAd);
                                }
                                handler.post(winFatal);
                                handler.post(AttackButtonsAfterFatal);
                            } else {
                                handler.post(Fatal2Red);
                                handler.post(trueFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterFatal);} }
                        catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Same as Fatal1, but wins only on luckThree, which pickedSlot 2 sets.
        Fatal3.setOnClickListener(new View.OnClickListener() {@Override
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
                            if (luckThree == 1) {
                                EnemyHp = 0;
                                handler.post(Fatal3Green);
                                handler.post(barEnemyFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                if (rec >= 3) {
                                    handler.post(loadAd);
                                    handler.post(showAd);
                                }
                                handler.post(winFatal);
                                handler.post(AttackButtonsAfterFatal);
                            } else {
                                handler.post(Fatal3Red);
                                handler.post(trueFatal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterFatal);}}
                        catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Heal version of FatalsOpen: it blocks movement, uses up one heal on the worker, and lets
        // toHeals charge gold and show the heal slots.
        HealsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            healsLeft--;
                            handler.post(toHeals);
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Heal pick drawn with randomThree; slot 1 wins on luckOne. A wrong pick moves to evasion
        // without any HP change.
        Heal1.setOnClickListener(new View.OnClickListener() {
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
                            if (luckOne == 1) {
                                // Below heal level 3 a heal sets HP to 5, otherwise to 10; the
                                // gain is the difference, for example 2 → 5 gives +3, and 1 → 10
                                // gives +9.
                                if(abil_hp < 3) {
                                    hpForAnim = (5 - myHp);
                                    myHp = 5; } else {
                                    hpForAnim = (10 - myHp);
                                    myHp = 10; }
                                handler.post(Heal1Green);
                                handler.post(BarMyHp);
                                handler.post(countMyHP);
                                handler.post(hpAnim);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(hpNull);
                                handler.post(AttackButtonsAfterHeal); } else {
                                handler.post(Heal1Red);
                                handler.post(trueHeal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterHeal);} }
                        catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Same as Heal1 but wins on luckTwo.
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
                            if (luckTwo == 1) {
                                if(abil_hp < 3) {
                                    hpForAnim = (5 - myHp);
                                    myHp = 5; } else {
                                    hpForAnim = (10 - myHp);
                                    myHp = 10; }
                                handler.post(Heal2Green);
                                handler.post(BarMyHp);
                                handler.post(countMyHP);
                                handler.post(hpAnim);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(hpNull);
                                handler.post(AttackButtonsAfterHeal); } else {
                                handler.post(Heal2Red);
                                handler.post(trueHeal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterHeal);} }
                        catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });

        // Same as Heal1 but wins on luckThree.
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
                            if (luckThree == 1) {
                                if(abil_hp < 3) {
                                    hpForAnim = (5 - myHp);
                                    myHp = 5; } else {
                                    hpForAnim = (10 - myHp);
                                    myHp = 10; }
                                handler.post(Heal3Green);
                                handler.post(BarMyHp);
                                handler.post(countMyHP);
                                handler.post(hpAnim);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(hpNull);
                                handler.post(AttackButtonsAfterHeal); } else {
                                handler.post(Heal3Red);
                                handler.post(trueHeal);
                                TimeUnit.MILLISECONDS.sleep(1000);
                                handler.post(EvasionButtonsAfterHeal);} }
                        catch (InterruptedException e) {e.printStackTrace(); } }
                }).start(); } });   }

    //Подвожу итоги, очищаем и начинает игру заново
    public void restartGame(){

        // Starts a new fight on the main thread, called from the win and loss Runnables. It leaves
        // gold, rec and the level flags alone, and it does not choose between the attack and
        // evasion pairs; the caller or the next turn decides that. Uses are reset here from the
        // current ability fields.
        if(abil_hp >= 2){
            healsLeft = 2;
        } else { healsLeft = 1; }

        if(abil_dd >= 2) {
            fatalsLeft = 2;
        } else fatalsLeft = 1;

        AttackLeft.setBackgroundResource(R.drawable.at_l);
        AttackRight.setBackgroundResource(R.drawable.at_r);
        EvasionLeft.setBackgroundResource(R.drawable.hl_l);
        EvasionRight.setBackgroundResource(R.drawable.hl_r);
        AttackLeft.setEnabled(true);
        AttackRight.setEnabled(true);
        EvasionLeft.setEnabled(true);
        EvasionRight.setEnabled(true);
        // Clearing the streak means a boosted hit never carries into the next fight.
        attackCount = 0;
        evasionCount = 0;
        myHp = 10;
        myMaxHp = myHp;
        // enemyHp also writes the EnemyHp field itself; the max copy is taken right after, so the
        // new thresholds match the new fight.
        EnemyHp = enemyHp(toLVL);
        EnemyMaxHp = EnemyHp;
        FatalsOpen.setVisibility(View.INVISIBLE);
        HealsOpen.setVisibility(View.INVISIBLE);
        myHpCount.setTextColor(Color.parseColor("#2E6339"));
        enemyHpCount.setTextColor(Color.parseColor("#2E6339"));
        enemyHpCount.setBackgroundResource(R.drawable.green_circle_half);
        myHpCount.setBackgroundResource(R.drawable.green_circle_half);
        // Bars and counters return to the full-health style, because the threshold Runnables only
        // run on the next HP change.
        pbMyHp.setMax(myHp);
        pbEnemyHp.setMax(EnemyHp);
        pbMyHp.setProgress(myHp);
        pbEnemyHp.setProgress(EnemyHp);
        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
        myHpCount.setText(String.valueOf(myHp));
        enemyHpCount.setText(String.valueOf(EnemyHp));
    }

    //уровень удачи
    static void randomHp(){
        // Math.random() lies in [0, 1), so times 2 cast to int gives 0 or 1 with equal chance;
        // luckTwo is set to the opposite, and luckThree is left unchanged.
        luckOne =  (int)(Math.random()*2);
        if(luckOne==1){
            luckTwo=0;
        }  else {
            luckTwo=1;
        }
    }

    //Золото
    public int forGold(int toLVL){
        // Base reward per level: 100, 200, 300, 500, and 1000 for any other index. The value is
        // also stored in goldReward, which is how win undoes its doubling.
        if(toLVL == 0) {
            goldReward = 100;
        } else if (toLVL == 1) {
            goldReward = 200;
        } else if (toLVL == 2) {
            goldReward = 300;
        } else if (toLVL == 3) {
            goldReward = 500;
        } else {
            goldReward = 1000;
        }
        return goldReward;
    }

    /**
     * Enemy HP per level: 12, 16, 20, 28, and 40 for any other index. The method also assigns
     * EnemyHp directly, so calling it changes the current fight's HP.
     */
    public int enemyHp(int toLVL) {
        if(toLVL == 0 ) {
            EnemyHp =12;
        } else if (toLVL == 1){
            EnemyHp =16;
        } else if (toLVL == 2) {
            EnemyHp =20; }
        else if (toLVL == 3) {
            EnemyHp =28; }
        else {
            EnemyHp =40; }
        return EnemyHp;
    }

    /**
     * Clears all three flags first, then picks pickedSlot in 0..2, each with a one-in-three
     * chance, and sets only the matching flag, so exactly one slot wins.
     */
    static void randomThree(){
        luckOne = 0;
        luckTwo = 0;
        luckThree = 0;
        pickedSlot = (int)(Math.random()*3);

        if (pickedSlot == 0) {
            luckOne  = 1;
        }
        if (pickedSlot == 1) {
            luckTwo = 1;
        }
        if (pickedSlot == 2) {
            luckThree = 1;
        }
    }

    /**
     * The vibration item is added without an id, so its id is 0, and it starts unchecked;
     * vibrateMode stays 0 until the first tap.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_menu, menu);
        menu.add(R.string.vib).setCheckable(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // пункт 0 - переключатель вибрации из onCreateOptionsMenu
        switch (item.getItemId()) {
            case 0: {
                // Checkable menu items do not toggle themselves, so the state is flipped here and
                // vibrateMode follows it: 1 when checked, 2 when not.
                item.setChecked(!item.isChecked());
                if(item.isChecked()) {
                    vibrateMode = 1;
                } else vibrateMode = 2;
                break; } }
        // Every item, including the vibration toggle, is also passed to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Back always returns to the Ring activity and closes this screen, dropping the fight in
     * progress; any other key returns false without calling the superclass handler.
     */
    @Override public boolean onKeyDown (int keyCode, KeyEvent event){
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(Game.this, Ring.class));
                finish();
                return true; } return false; }


}
