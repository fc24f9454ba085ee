/*
 * Runs one floor of a turn-based tower fight in which every move is a coin flip or a one-in-three
 * guess. onCreate reads gold and ability levels from Bank, builds the screen, and then defines
 * Runnables that only change views. Each button listener starts a worker thread that rolls with
 * randomHp or randomThree, updates the shared HP, combo and gold fields, sleeps one second, and
 * posts those Runnables to the main-thread Handler. Play alternates between an attack phase and an
 * evasion phase, and a lightning or heal menu appears when the enemy or the player falls to a
 * quarter of max HP. Winning advances and saves the tower floor, while losing, leaving or pausing
 * mid-fight resets it through Bank.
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

import java.util.concurrent.TimeUnit;

/**
 * Keeps all fight state in instance fields so the anonymous Runnables and worker threads created
 * in onCreate can read and change it between moves; onCreate only passes savedInstanceState to
 * super, so nothing of a running fight is restored from it.
 */
public class GameTower extends AppCompatActivity {

    /**
     * EnemyHp and myHp are current hit points, and the two Max fields keep the starting values
     * that the 50% and 25% thresholds are computed from. damage is what one hit removes, hpForAnim
     * is the gain shown by the heal label, and lvl is the floor: 0 to 6 during a fight and 7 after
     * the last win.
     */
    int EnemyHp, EnemyMaxHp, myHp, myMaxHp, damage, hpForAnim, abil_hp, lvl;
    /**
     * vibrateSetting is 0 until the menu item is touched, 1 when it is checked and 2 when it is
     * unchecked; only 1 vibrates. ddForAbil is the base of the combo damage power (0, 2 or 3).
     * inTower is set to 2 only by the final win and is otherwise 0 in this activity.
     */
    int vibrateSetting, abil_dd, ddForAbil, inTower;
    /**
     * These static fields are shared by every instance. randomHp gives roll1 and roll2 opposite
     * 0/1 values, and randomThree makes exactly one of roll1..roll3 equal 1 and records its index
     * in chosenSlot.
     */
    static int roll1, roll2, roll3, chosenSlot;

    TextView enemyHpCount, myHpCount, goldCount;
    private TextView ddText;
    private TextView hpText;
    ProgressBar pbEnemyHp, pbMyHp;
    ImageView enemyImg;
    ImageView girlImg;
    Button AttackLeft, AttackRight, EvasionLeft, EvasionRight;
    Button Fatal1, Fatal2, Fatal3, FatalsOpen;
    Button Heal1, Heal2, Heal3, HealsOpen;

    Dialog dialogLeave, dialogWin, dialogLose, dialogWinEnd;
    Bank bank;
    Context context;
    /**
     * gold mirrors the bank balance and is saved after every purchase. comboCount counts
     * consecutive hits and drives the damage multiplier. fatalsLeft and healsLeft are how many
     * more times each special menu may be opened in this fight. cFatals and cHeals hold the counts
     * read from Bank, and evasionCount counts successful dodges.
     */
    int gold, exp, comboCount, cFatals, fatalsLeft, cHeals, healsLeft, evasionCount;

    /**
     * Created on the main thread in onCreate, so every Runnable posted to it runs on the UI
     * thread; the worker threads change views only through it.
     */
    Handler handler;

    Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tower);

        // Used by the vib Runnable and cancelled from the worker threads after a failed move.
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent i = getIntent();
        // The caller passes the floor number; a missing extra means floor 0. It selects both the
        // enemy picture and the enemy HP.
        lvl = i.getIntExtra("lvltower", 0);

        // Bank is the persistent store for gold, ability levels and tower progress. The values
        // read here are taken once per fight and then kept in fields.
        bank = Bank.getInstance(GameTower.this);
        gold = bank.getGOLD();
        damage = bank.getAbil_dd();
        abil_hp = bank.getAbil_hp();
        abil_dd = bank.getAbil_dd();
        cFatals = bank.getFatals();
        cHeals = bank.getHeals();
        // Every ordinary hit deals 1 damage, replacing the value read into damage above; only
        // every fourth consecutive hit can deal more.
        damage = 1;
        // ddForAbil stays 0 when abil_dd is 0, and the combo branch also requires abil_dd > 0, so
        // a zero base is never raised to a power. Levels 1 and 2 give base 2, and level 3 gives
        // base 3.
        if (abil_dd > 0) {
            ddForAbil = 2;
            if (abil_dd == 3) {ddForAbil = 3;}
        }
        // At level 2 or higher, an ability allows two uses of its menu per fight instead of one;
        // for example, abil_hp 2 gives healsLeft 2.
        if (abil_hp >= 2) {healsLeft = 2;} else {healsLeft = 1;}
        if (abil_dd >= 2) {fatalsLeft = 2;} else {fatalsLeft = 1;}

        enemyImg = findViewById(R.id.imageEnemy);
        girlImg = findViewById(R.id.imageGirl);

        // The player picture switches to a different drawable once the health ability reaches
        // level 2.
        if (abil_hp >= 2) {
            girlImg.setBackgroundResource(R.drawable.girl_game_h);
        } else {
            girlImg.setBackgroundResource(R.drawable.girl_game);
        }

        // A lvl outside 0 to 6 matches no branch, so the enemy picture stays as the layout defines
        // it.
        if (lvl == 0) {enemyImg.setBackgroundResource(R.drawable.enemy_tower0); }
        else if (lvl == 1) {enemyImg.setBackgroundResource(R.drawable.enemy_tower1); }
        else if (lvl == 2) {enemyImg.setBackgroundResource(R.drawable.enemy_tower2); }
        else if (lvl == 3) {enemyImg.setBackgroundResource(R.drawable.enemy_tower3); }
        else if (lvl == 4) {enemyImg.setBackgroundResource(R.drawable.enemy_tower4); }
        else if (lvl == 5) {enemyImg.setBackgroundResource(R.drawable.enemy_tower5); }
        else if (lvl == 6) {enemyImg.setBackgroundResource(R.drawable.enemy_tower6); }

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
        // The floating damage and heal labels start blank and hold text only while a move plays
        // out.
        ddText.setTextSize(18);
        ddText.setText(" ");
        hpText = findViewById(R.id.hpText);
        hpText.setTextSize(18);
        hpText.setText(" ");
        enemyHpCount = findViewById(R.id.enemy_hp);
        myHpCount = findViewById(R.id.my_hp);
        pbMyHp = findViewById(R.id.pbMyHp);
        pbEnemyHp = findViewById(R.id.pbEnemyHp);
        // Both bars start with their full-health drawables; BarEnemy and BarMyHp swap these as HP
        // drops.
        pbMyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp));
        pbEnemyHp.setProgressDrawable(getResources().getDrawable(R.drawable.pg_many_hp_left));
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

        // The fight opens in the evasion phase: the attack buttons and both special menus are
        // hidden, and the evasion buttons keep their layout visibility, so the first choice
        // offered is which side to dodge.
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

        // The player always starts at 10 HP, so the thresholds are 5 and 2.5. In whole HP, 5 or
        // less turns the bar to the middle state, and 2 or less turns it to the low state and
        // allows the heal offer.
        myHp = 10;
        myMaxHp = myHp;
        // enemyHp also assigns EnemyHp itself. For an unknown floor it returns the field's current
        // value, which is still 0 at this point, so the enemy would start with no HP.
        EnemyHp = enemyHp(lvl);
        EnemyMaxHp = EnemyHp;
        myHpCount.setText(String.valueOf(myHp));
        enemyHpCount.setText(String.valueOf(EnemyHp));
        pbMyHp.setMax(myHp);
        pbEnemyHp.setMax(EnemyHp);
        pbMyHp.setProgress(myHp);
        pbEnemyHp.setProgress(EnemyHp);

        dialogLeave = new Dialog(this);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept for each of the four dialogs.
        dialogLeave.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLeave.setContentView(R.layout.dialog_leave_tower);
        dialogLeave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog cannot be cancelled, neither the back key nor an outside touch closes
        // it; only its two buttons do.
        dialogLeave.setCancelable(false);
        final Button leaveButton = dialogLeave.findViewById(R.id.btn_leave_tower);
        final Button stayButton = dialogLeave.findViewById(R.id.btn_not_leave_tower);

        dialogWin = new Dialog(this);
        dialogWin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWin.setContentView(R.layout.dialog_win_tower);
        dialogWin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown after floors 0 to 5 are won; its button moves on to Championship.
        dialogWin.setCancelable(false);
        final Button winButton = dialogWin.findViewById(R.id.btn_win_tower);

        dialogWinEnd = new Dialog(this);
        dialogWinEnd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWinEnd.setContentView(R.layout.dialog_win_tower_end);
        // Shown instead of dialogWin once floor 6 is won and lvl reaches 7.
        dialogWinEnd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialogWinEnd.setCancelable(false);
        final Button winEndButton = dialogWinEnd.findViewById(R.id.btn_win_tower_end);

        dialogLose = new Dialog(this);
        dialogLose.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLose.setContentView(R.layout.dialog_lose_tower);
        // Shown when the player's HP reaches 0. By then ifLose has already saved the reset
        // progress, so its button only navigates to MainActivity.
        dialogLose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialogLose.setCancelable(false);
        final Button loseButton = dialogLose.findViewById(R.id.btn_lose_tower);

        /**
         * Для многопоточности
         */
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // A worker turn may end after the screen was left; what it still posts is dropped
                // then, so no result is shown or saved on a finishing screen.
                if (!isFinishing()) super.dispatchMessage(msg);
            }
        };

        // Posted rather than called directly, so the vibration starts from the UI thread; the
        // workers post it only when vibrateSetting is 1.
        final Runnable vib = new Runnable() {
            @Override
            public void run() {
                mVibrator.vibrate(500);
            }
        };

        // Each time it runs, this resets the enemy bar to the full-health drawable and then
        // applies the half and quarter drawables in turn. With EnemyMaxHp 12, EnemyHp 6 gets the
        // middle drawable and graydark circle, and EnemyHp 3 gets the low drawable and red circle.
        // Progress is set last so it applies to the drawable just installed.
        final Runnable BarEnemy = new Runnable() {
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

        // Briefly shows the text -1. countEnemyHP is always posted right after it in the same
        // batch, so the real HP value replaces it.
        final Runnable minusEnemyHP = new Runnable() {
            @Override
            public void run() {
                enemyHpCount.setText("-1");
                enemyHpCount.setTextColor(Color.parseColor("#B73F45"));
            }
        };

        // Writes the current enemy HP and picks one of three text colours by the same half and
        // quarter thresholds BarEnemy uses.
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

        // Player-side version of BarEnemy. With myMaxHp 10, myHp 5 gets the middle drawable, and 2
        // or less gets the low one.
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

        // Player-side -1 flash; countMyHP is posted right after it and overwrites it.
        final Runnable minusMyHP = new Runnable() {
            @Override
            public void run() {
                myHpCount.setText("-1");
                myHpCount.setTextColor(Color.parseColor("#CF3476"));
            }
        };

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

        // Switches the visible pair to the dodge buttons, which starts the enemy's turn.
        final Runnable ChangeAttackToEvasion = new Runnable() {
            @Override
            public void run() {
                AttackLeft.setVisibility(View.INVISIBLE);
                AttackRight.setVisibility(View.INVISIBLE);
                EvasionLeft.setVisibility(View.VISIBLE);
                EvasionRight.setVisibility(View.VISIBLE);
            }
        };

        // Switches the visible pair to the attack buttons after a successful dodge.
        final Runnable ChangeEvasionToAttack = new Runnable() {
            @Override
            public void run() {
                EvasionLeft.setVisibility(View.INVISIBLE);
                EvasionRight.setVisibility(View.INVISIBLE);
                AttackLeft.setVisibility(View.VISIBLE);
                AttackRight.setVisibility(View.VISIBLE);
            }
        };

        // Reads roll1 on the UI thread, so randomHp must already have run in the click handler.
        // Green marks a hit and red a miss; a miss also hides the lightning button, because the
        // turn passes to the enemy.
        final Runnable attackLeft = new Runnable() {
            @Override
            public void run() {
                if (roll1 == 1) {AttackLeft.setBackgroundResource(R.drawable.at_l_green);}
                else {
                    FatalsOpen.setVisibility(View.INVISIBLE);
                    AttackLeft.setBackgroundResource(R.drawable.at_l_red);
                }
            }
        };

        // Right-hand copy of attackLeft with the same roll1 meaning.
        final Runnable attackRight = new Runnable() {
            @Override
            public void run() {
                if (roll1 == 1) { AttackRight.setBackgroundResource(R.drawable.at_r_green); }
                else {
                    FatalsOpen.setVisibility(View.INVISIBLE);
                    AttackRight.setBackgroundResource(R.drawable.at_r_red);
                }
            }
        };

        // For dodging, roll1 has the opposite meaning: 1 means the enemy lands its attack (red),
        // and any other value is a successful dodge (green), which also hides the heal button.
        final Runnable evasionLeft = new Runnable() {
            @Override
            public void run() {
                if (roll1 == 1) {
                    EvasionLeft.setBackgroundResource(R.drawable.hl_l_red);
                }
                else {
                    HealsOpen.setVisibility(View.INVISIBLE);
                    EvasionLeft.setBackgroundResource(R.drawable.hl_l_green);
                }
            }
        };

        // Right-hand copy of evasionLeft with the same reversed roll1 meaning.
        final Runnable evasionRight = new Runnable() {
            @Override
            public void run() {
                if (roll1 == 1) {
                    EvasionRight.setBackgroundResource(R.drawable.hl_r_red);
                }
                else {
                    HealsOpen.setVisibility(View.INVISIBLE);
                    EvasionRight.setBackgroundResource(R.drawable.hl_r_green);
                }
            }
        };

        //Открытие кнопки для молний
        final Runnable openFatals = new Runnable() {
            @Override
            public void run() {
                // Only shows the menu button. Whether it should appear is decided beforehand by
                // the HP, gold, ability and fatalsLeft checks in the worker that posts this.
                FatalsOpen.setVisibility(View.VISIBLE);
            }
        };

        //Открытие кнопки для хилок
        final Runnable openHeals = new Runnable() {
            @Override
            public void run() {
                // Only shows the heal menu button; the worker that posts it has already checked
                // HP, healsLeft, gold and abil_hp.
                HealsOpen.setVisibility(View.VISIBLE);
            }
        };

        //Возврат в исходное положение кнопок атаки
        final Runnable backAttackButtons = new Runnable() {
            @Override
            public void run() {
                // Restores the idle drawables and re-enables every button the attack click
                // disabled, both menu buttons included. Visibility is not touched, so a hidden
                // menu button stays hidden.
                AttackLeft.setBackgroundResource(R.drawable.at_l);
                AttackRight.setBackgroundResource(R.drawable.at_r);
                AttackLeft.setEnabled(true);
                AttackRight.setEnabled(true);
                FatalsOpen.setEnabled(true);
                HealsOpen.setEnabled(true);
            }
        };

        //Возврат в исходное положение кнопок защиты
        final Runnable backEvasionButtons = new Runnable() {
            @Override
            public void run() {
                // Evasion-side counterpart of backAttackButtons; it also leaves visibility
                // unchanged.
                EvasionLeft.setBackgroundResource(R.drawable.hl_l);
                EvasionRight.setBackgroundResource(R.drawable.hl_r);
                EvasionLeft.setEnabled(true);
                EvasionRight.setEnabled(true);
                FatalsOpen.setEnabled(true);
                HealsOpen.setEnabled(true);
            }
        };

        //Возврат кнопок защиты после промаха молнией
        final Runnable EvasionButtonsAfterFatal = new Runnable() {
            @Override
            public void run() {
                // After a missed lightning strike, the three choices are hidden and reset and play
                // returns to the evasion phase, so a miss hands the turn to the enemy. The Fatal
                // buttons are re-enabled here because the click disabled all three.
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

        //Возврат кнопок защиты после неудачной хилки
        final Runnable EvasionButtonsAfterHeal = new Runnable() {
            @Override
            public void run() {
                // After a failed heal, the three choices are hidden and reset and play continues
                // in the evasion phase, so the enemy keeps attacking.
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

        //Возврат кнопок атаки после удачной хилки
        final Runnable AttackButtonsAfterHeal = new Runnable() {
            @Override
            public void run() {
                // After a successful heal, the choices are hidden and play moves to the attack
                // phase, so the player strikes next.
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

        //Возврат кнопок атаки после удачной молнии
        final Runnable AttackButtonsAfterFatal = new Runnable() {
            @Override
            public void run() {
                // After a winning lightning strike, the attack buttons return. This is posted
                // after ifWin, so they reappear behind the win dialog, which cannot be cancelled.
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

        //Победа
        final Runnable ifWin = new Runnable() {
            @Override
            public void run() {
                // EnemyHp is forced to 0 so that outGame, which runs when this activity pauses on
                // the way to the next screen, does not treat the fight as abandoned. The new floor
                // is saved before any dialog shows. Reaching 7 means floor 6 was the last one, so
                // inTower is saved as 2 and the end dialog is shown.
                EnemyHp = 0;
                lvl++;
                bank.saveLVLTower(lvl);
                if (lvl == 7) {
                    inTower = 2;
                    bank.saveInTower(inTower);
                    dialogWinEnd.show();
                }
                else {dialogWin.show();}
            }
        };

        //Проигрыш
        final Runnable ifLose = new Runnable() {
            @Override
            public void run() {

                // A loss wipes tower progress: inTower 0 and floor 0 are both saved before the
                // lose dialog appears.
                inTower = 0;
                bank.saveInTower(inTower);

                lvl = 0;
                bank.saveLVLTower(lvl);

                dialogLose.show();
            }
        };

        //Открытие кнопок молний
        final Runnable toFatals = new Runnable() {
            @Override
            public void run() {
                // Charges for the lightning menu: 40 gold at ability level 0 or 1, and 20 at level
                // 2 or more. This matches the gold checks that showed the button. The new balance
                // is displayed and saved at once.
                if (abil_dd <= 1) {
                    gold = gold - 40;
                    goldCount.setText(String.valueOf(gold));
                    bank.saveGOLD(gold);
                }
                else {
                    gold = gold - 20;
                    goldCount.setText(String.valueOf(gold));
                    bank.saveGOLD(gold);
                }
                // Hides every ordinary move button so the only possible input is one of the three
                // lightning choices.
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

        //Открытие кнопок хилок
        final Runnable toHeals = new Runnable() {
            @Override
            public void run() {
                // Heals cost 40 gold only when the health ability is 0, and any higher level opens
                // them for free. For the same reason, the open check used when abil_hp > 0 has no
                // gold test.
                if (abil_hp < 1)
                {
                    gold = gold - 40;
                    goldCount.setText(String.valueOf(gold));
                    bank.saveGOLD(gold);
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

        //Прорисовка выпавшей молнии
        final Runnable trueFatal = new Runnable() {
            @Override
            public void run() {
                // Reveals the slot randomThree picked, so after a miss the player sees which
                // choice was right. chosenSlot 0, 1 and 2 map to Fatal1, Fatal2 and Fatal3.
                if (chosenSlot == 0) {Fatal1.setBackgroundResource(R.drawable.t_n);}
                if (chosenSlot == 1) {Fatal2.setBackgroundResource(R.drawable.l_n);}
                if (chosenSlot == 2) {Fatal3.setBackgroundResource(R.drawable.r_n);}
            }
        };

        //Прорисовка выпавшей хилки
        final Runnable trueHeal = new Runnable() {
            @Override
            public void run() {
                // Heal counterpart of trueFatal, mapping chosenSlot 0 to 2 onto Heal1 to Heal3.
                if (chosenSlot == 0) {Heal1.setBackgroundResource(R.drawable.t_n);}
                if (chosenSlot == 1) {Heal2.setBackgroundResource(R.drawable.l_n);}
                if (chosenSlot == 2) {Heal3.setBackgroundResource(R.drawable.r_n);}
            }
        };

        // These fixed-slot colour changes are posted by the lightning and heal clicks for the
        // button pressed: green on a correct guess and red on a wrong one.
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


        //Анимация нанесённого урона
        final Runnable ddAnim = new Runnable() {
            @Override
            public void run() {
                // Every fourth consecutive hit uses a larger font; these are the same hits that
                // can carry the combo multiplier. The label shows the damage set by the worker
                // before posting, for example -2 on the fourth hit with ddForAbil 2.
                if (comboCount%4 == 0) {ddText.setTextSize(22);}
                else  {ddText.setTextSize(18);}
                ddText.setText("-" + damage);
                ddText.setTextColor(Color.parseColor("#B73F45"));
                Animation animation = AnimationUtils.loadAnimation(GameTower.this, R.anim.dd_anim);
                ddText.startAnimation(animation);
            }
        };

        //Анимация восстановленного здоровья
        final Runnable hpAnim = new Runnable() {
            @Override
            public void run() {
                // A heal always sets myHp to exactly 5 or 10, so these two checks cover both
                // results. 5 sits on the half threshold and gets the graydark circle, and 10 is
                // full health and gets the green circle. hpForAnim must be set before this is
                // posted.
                if (myHp == 5) {
                    myHpCount.setBackgroundResource(R.drawable.graydark_circle_half);
                }
                else if (myHp == 10) {
                    myHpCount.setBackgroundResource(R.drawable.green_circle_half);
                }

                hpText.setText("+ " + hpForAnim);
                hpText.setTextColor(Color.parseColor("#2E6339"));
                Animation animation = AnimationUtils.loadAnimation(GameTower.this, R.anim.hp_anim);
                hpText.startAnimation(animation);
            }
        };

        // Clears the damage label after the one-second pause so it does not carry into the next
        // move.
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

        // Posted first by every lightning and heal click. It re-enables the attack and evasion
        // buttons that the menu click disabled, while visibility still keeps whichever pair is not
        // in use hidden.
        final Runnable backEnabled = new Runnable() {
            @Override
            public void run() {
                AttackLeft.setEnabled(true); AttackRight.setEnabled(true);
                EvasionLeft.setEnabled(true); EvasionRight.setEnabled(true);
            }
        };

        /**
         * КНОПКИ
         */

        //Удар левой
        AttackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button that could start a second worker is disabled before rolling;
                // backAttackButtons or backEvasionButtons re-enables them after the pause.
                FatalsOpen.setEnabled(false);
                HealsOpen.setEnabled(false);
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);

                // roll1 decides this move: 1 is a hit and 0 a miss, with even odds. It must be set
                // before the thread starts, because the posted attackLeft reads it as well.
                randomHp();

                new Thread(new Runnable() { public void run() {
                    try {
                        if (roll1 == 1) {
                            // Counts consecutive hits; any miss resets the count to 0.
                            comboCount++;
                            if (comboCount%4 == 0 && abil_dd > 0) {
                                // This branch runs only when comboCount is a multiple of 4, so the
                                // fractional test is always false and the exponent is comboCount /
                                // 4. With ddForAbil 2, the fourth hit deals 2^1 = 2 and the eighth
                                // deals 2^2 = 4; with ddForAbil 3, the eighth deals 9. All other
                                // hits, and every hit at abil_dd 0, deal 1.
                                damage = (int) Math.pow(ddForAbil, (comboCount / 4.0 - comboCount / 4 > 0) ? 0 : comboCount / 4);
                                handler.post(ddAnim);
                            }
                            else {
                                damage = 1;
                                handler.post(ddAnim);}
                        }
                        else { //turn enemy
                            // A miss ends the player's turn: no damage is dealt and the combo
                            // starts again from zero.
                            comboCount = 0;
                            if (vibrateSetting == 1) {
                                handler.post(vib);
                                mVibrator.cancel();
                            }
                            handler.post(attackLeft);

                            handler.post(ddNull);

                            // The pause keeps the red button on screen before the phase switches.
                            TimeUnit.MILLISECONDS.sleep(1000);
                            // Heals are offered after a miss when the player is alive at 2 HP or
                            // less and a heal use is left. At health ability 0, the player must
                            // also have 40 gold to pay for the heal.
                            if (myHp <= (myMaxHp * 0.25) && gold >= 40 && healsLeft > 0 && myHp != 0 && abil_hp == 0) { handler.post(openHeals); }
                            else if (myHp <= (myMaxHp * 0.25) && healsLeft > 0 && myHp != 0 && abil_hp > 0) { handler.post(openHeals); }

                            // The enemy's turn follows a miss, so the dodge buttons are reset and
                            // made the visible pair.
                            handler.post(backEvasionButtons);
                            handler.post(ChangeAttackToEvasion);

                            // Returning here skips the damage steps below, which apply only to a
                            // hit.
                            return; }
                        // my turn
                        EnemyHp = EnemyHp - damage;
                        // EnemyHp was lowered by damage on this worker thread; the UI changes are
                        // then posted in the order bar, button colour, -1 flash, real count.
                        handler.post(BarEnemy);

                        handler.post(attackLeft);
                        handler.post(minusEnemyHP);
                        handler.post(countEnemyHP);

                        // After the pause the buttons are restored, but the phase stays attack, so
                        // a hit lets the player attack again.
                        TimeUnit.MILLISECONDS.sleep(1000);
                        handler.post(ddNull);
                        // Buttons are re-enabled before the lightning offer and win check below. A
                        // multiplied hit can push EnemyHp below 0, and the <= 0 test still counts
                        // that as a win.
                        handler.post(backAttackButtons);
                        //Кнопка для молнии
                        if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 40 && abil_dd < 2 && fatalsLeft > 0) { handler.post(openFatals); }
                        else if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) { handler.post(openFatals); }
                        //Проверка на 0hp врага
                        if (EnemyHp <= 0) { handler.post(ifWin); }

                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();

            }
        });

        //Удар правой
        AttackRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left attack handler step for step; only the button that turns green
                // or red differs.
                FatalsOpen.setEnabled(false);
                HealsOpen.setEnabled(false);
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);

                randomHp();

                new Thread(new Runnable() { public void run() {
                    try {
                        if (roll1 == 1) {
                            comboCount++;
                            if (comboCount%4 == 0 && abil_dd > 0) {
                                damage = (int) Math.pow(ddForAbil, (comboCount / 4.0 - comboCount / 4 > 0) ? 0 : comboCount / 4);
                                handler.post(ddAnim);
                            }
                            else {
                                damage = 1;
                                handler.post(ddAnim);}
                        }
                        else { //turn enemy
                            comboCount = 0;
                            if (vibrateSetting == 1) {
                                handler.post(vib);
                                mVibrator.cancel();
                            }
                            handler.post(attackRight);

                            handler.post(ddNull);

                            TimeUnit.MILLISECONDS.sleep(1000);
                            if (myHp <= (myMaxHp * 0.25) && gold >= 40 && healsLeft > 0 && myHp != 0 && abil_hp == 0) { handler.post(openHeals); }
                            else if (myHp <= (myMaxHp * 0.25) && healsLeft > 0 && myHp != 0 && abil_hp > 0) { handler.post(openHeals); }

                            handler.post(backEvasionButtons);
                            handler.post(ChangeAttackToEvasion);

                            return; }
                        // my turn
                        EnemyHp = EnemyHp - damage;
                        handler.post(BarEnemy);

                        handler.post(attackRight);
                        handler.post(minusEnemyHP);
                        handler.post(countEnemyHP);

                        TimeUnit.MILLISECONDS.sleep(1000);
                        handler.post(ddNull);
                        handler.post(backAttackButtons);
                        //Кнопка для молнии
                        if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 40 && abil_dd < 2 && fatalsLeft > 0) { handler.post(openFatals); }
                        else if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) { handler.post(openFatals); }
                        //Проверка на 0hp врага
                        if (EnemyHp <= 0) { handler.post(ifWin); }

                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Увернуться слева
        EvasionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dodge buttons and both menus are disabled so no second roll can start while
                // this one plays out.
                FatalsOpen.setEnabled(false);
                HealsOpen.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);

                // Here roll1 1 means the enemy lands its attack and the dodge fails; 0 means the
                // dodge succeeds.
                randomHp();

                new Thread(new Runnable() { public void run() {
                    try {
                        if (roll1 == 1) { // turn enemy
                            if (vibrateSetting == 1) {
                                handler.post(vib);
                                mVibrator.cancel();
                            }
                            // Each enemy hit removes exactly 1 HP, so a player at full 10 HP
                            // survives nine failed dodges and falls on the tenth.
                            myHp = myHp - 1;
                            handler.post(BarMyHp);

                            handler.post(evasionLeft);
                            handler.post(minusMyHP);
                            handler.post(countMyHP);

                            TimeUnit.MILLISECONDS.sleep(1000);
                            // After being hit the player stays in the evasion phase, and the enemy
                            // attacks again until a dodge succeeds. Buttons come back before the
                            // loss check, and the lose dialog covers them once HP reaches 0.
                            handler.post(backEvasionButtons);
                            if (myHp <= (myMaxHp * 0.25) && gold >= 40 && healsLeft > 0 && myHp != 0 && abil_hp == 0) { handler.post(openHeals); }
                            else if (myHp <= (myMaxHp * 0.25) && healsLeft > 0 && myHp != 0 && abil_hp > 0) { handler.post(openHeals); }

                            if (myHp <= 0) { handler.post(ifLose); } //Проверка на 0hp игрока
                        }
                        else { //my turn
                            // A successful dodge is counted, and play passes to the attack phase.
                            evasionCount++;

                            handler.post(evasionLeft);
                            // After the pause the lightning offer is checked again, because
                            // earlier hits may already have left the enemy at a quarter of max HP
                            // or less. On floor 0 that means EnemyHp 3 or less, with 40 gold
                            // needed below ability level 2 and 20 from level 2.
                            TimeUnit.MILLISECONDS.sleep(1000);
                            //Кнопка для молнии
                            if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 40 && abil_dd < 2 && fatalsLeft > 0) { handler.post(openFatals); }
                            else if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) { handler.post(openFatals); }

                            handler.post(backAttackButtons);
                            handler.post(ChangeEvasionToAttack);
                        }} catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();

            }
        });

        //Увернуться справа
        EvasionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left dodge handler; only the button that turns green or red differs.
                FatalsOpen.setEnabled(false);
                HealsOpen.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);

                randomHp();

                new Thread(new Runnable() { public void run() {
                    try {
                        if (roll1 == 1) { // turn enemy
                            if (vibrateSetting == 1) {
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
                            if (myHp <= (myMaxHp * 0.25) && gold >= 40 && healsLeft > 0 && myHp != 0 && abil_hp == 0) { handler.post(openHeals); }
                            else if (myHp <= (myMaxHp * 0.25) && healsLeft > 0 && myHp != 0 && abil_hp > 0) { handler.post(openHeals); }

                            if (myHp <= 0) { handler.post(ifLose); } //Проверка на 0hp игрока
                        }
                        else { //my turn
                            evasionCount++;

                            handler.post(evasionRight);
                            TimeUnit.MILLISECONDS.sleep(1000);
                            if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 40 && abil_dd < 2 && fatalsLeft > 0) { handler.post(openFatals); }
                            else if (EnemyHp <= (EnemyMaxHp * 0.25) && gold >= 20 && abil_dd >= 2 && fatalsLeft > 0) { handler.post(openFatals); }

                            handler.post(backAttackButtons);
                            handler.post(ChangeEvasionToAttack);
                        }} catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Нажатие на кнопку вызова молний
        FatalsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locks the ordinary moves while the three lightning choices are on screen;
                // backEnabled re-enables them once a choice is made.
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);

                new Thread(new Runnable() { public void run() {
                    try {
                        // A use is spent as soon as the menu opens, whether or not the strike
                        // later hits; the gold is taken in toFatals on the UI thread.
                        fatalsLeft--;
                        handler.post(toFatals);
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Первая кнопка удара молнией
        Fatal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three choices are locked at once so that only one guess counts.
                Fatal1.setEnabled(false); Fatal2.setEnabled(false); Fatal3.setEnabled(false);

                // Exactly one of the three buttons wins, so each strike has a 1 in 3 chance.
                randomThree();

                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // 0hp
                        if (roll1 == 1) {

                            // A correct guess kills the enemy outright whatever its HP, and the
                            // bar is then redrawn empty.
                            EnemyHp = 0;
                            handler.post(Fatal1Green);
                            handler.post(BarEnemy);
                            TimeUnit.MILLISECONDS.sleep(1000);
                            // ifWin is posted before the attack buttons return, so the win dialog
                            // is already up when they reappear.
                            handler.post(ifWin);

                            handler.post(AttackButtonsAfterFatal);

                        } else { //turn enemy
                            // On a wrong guess the pressed button turns red, trueFatal reveals the
                            // right one, and after the pause play returns to the evasion phase.
                            handler.post(Fatal1Red);
                            handler.post(trueFatal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterFatal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Вторая кнопка удара молнией
        Fatal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first lightning button, but this one wins when roll2 is 1.
                Fatal1.setEnabled(false); Fatal2.setEnabled(false); Fatal3.setEnabled(false);

                randomThree();
                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // 0hp
                        if (roll2 == 1) {

                            EnemyHp = 0;

                            handler.post(Fatal2Green);
                            handler.post(BarEnemy);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(ifWin);
                            handler.post(AttackButtonsAfterFatal);

                        } else { //turn enemy
                            handler.post(Fatal2Red);
                            handler.post(trueFatal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterFatal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Третья кнопка удара молнией
        Fatal3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first lightning button, but this one wins when roll3 is 1.
                Fatal1.setEnabled(false); Fatal2.setEnabled(false); Fatal3.setEnabled(false);

                randomThree();
                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // 0hp
                        if (roll3 == 1) {

                            EnemyHp = 0;

                            handler.post(Fatal3Green);
                            handler.post(BarEnemy);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(ifWin);
                            handler.post(AttackButtonsAfterFatal);

                        } else { //turn enemy
                            handler.post(Fatal3Red);
                            handler.post(trueFatal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterFatal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Нажатие на кнопку вызова хилок
        HealsOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locks the ordinary moves while the heal choices are on screen; backEnabled
                // re-enables them once a choice is made.
                AttackLeft.setEnabled(false);
                AttackRight.setEnabled(false);
                EvasionLeft.setEnabled(false);
                EvasionRight.setEnabled(false);

                new Thread(new Runnable() { public void run() {
                    try {
                        // A heal use is spent when the menu opens. toHeals takes 40 gold only when
                        // abil_hp is 0.
                        healsLeft--;
                        handler.post(toHeals);
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Первая кнопка лечения
        Heal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three heal choices are locked at once so that only one guess counts, and the
                // result is again 1 in 3.
                Heal1.setEnabled(false); Heal2.setEnabled(false); Heal3.setEnabled(false);

                randomThree();
                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // life
                        if (roll1 == 1) {
                            // Below health ability level 3, a heal only raises the player to 5 HP;
                            // at level 3 or more it restores all 10. hpForAnim is the gain: from
                            // myHp 2 it is 3 to reach 5, or 8 to reach 10.
                            if (abil_hp < 3) {
                                hpForAnim = 5 - myHp;
                                myHp = 5;
                            }
                            else {
                                hpForAnim = 10 - myHp;
                                myHp = 10;
                            }
                            // Bar, count and animation are posted after myHp changes, so all three
                            // show the new value.
                            handler.post(Heal1Green);
                            handler.post(BarMyHp);
                            handler.post(countMyHP);
                            handler.post(hpAnim);
                            TimeUnit.MILLISECONDS.sleep(1000);
                            handler.post(hpNull);

                            // A successful heal hands the turn to the player, so the attack
                            // buttons return.
                            handler.post(AttackButtonsAfterHeal);
                        } else { //turn enemy
                            // A wrong guess shows red on the pressed slot and reveals the right
                            // one; the enemy's turn then continues with the dodge buttons.
                            handler.post(Heal1Red);
                            handler.post(trueHeal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterHeal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Вторая кнопка лечения
        Heal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first heal button, but this one succeeds when roll2 is 1.
                Heal1.setEnabled(false); Heal2.setEnabled(false); Heal3.setEnabled(false);

                randomThree();
                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // life
                        if (roll2 == 1) {
                            if (abil_hp < 3) {
                                hpForAnim = 5 - myHp;
                                myHp = 5;
                            }
                            else {
                                hpForAnim = 10 - myHp;
                                myHp = 10;
                            }

                            handler.post(Heal2Green);
                            handler.post(BarMyHp);
                            handler.post(countMyHP);
                            handler.post(hpAnim);
                            TimeUnit.MILLISECONDS.sleep(1000);
                            handler.post(hpNull);

                            handler.post(AttackButtonsAfterHeal);
                        } else { //turn enemy
                            handler.post(Heal2Red);
                            handler.post(trueHeal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterHeal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        //Третья кнопка лечения
        Heal3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first heal button, but this one succeeds when roll3 is 1.
                Heal1.setEnabled(false); Heal2.setEnabled(false); Heal3.setEnabled(false);

                randomThree();
                new Thread(new Runnable() { public void run() {
                    try {
                        handler.post(backEnabled);

                        // life
                        if (roll3 == 1) {
                            if (abil_hp < 3) {
                                hpForAnim = 5 - myHp;
                                myHp = 5;
                            }
                            else {
                                hpForAnim = 10 - myHp;
                                myHp = 10;
                            }
                            handler.post(Heal3Green);
                            handler.post(BarMyHp);
                            handler.post(countMyHP);
                            handler.post(hpAnim);
                            TimeUnit.MILLISECONDS.sleep(1000);
                            handler.post(hpNull);

                            handler.post(AttackButtonsAfterHeal);
                        } else { //turn enemy
                            handler.post(Heal3Red);
                            handler.post(trueHeal);
                            TimeUnit.MILLISECONDS.sleep(1000);

                            handler.post(EvasionButtonsAfterHeal);
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace(); } } }).start();
            }
        });

        /**
         * ДИАЛОГОВЫЕ ОКНА
         */
        winButton.setOnClickListener(new View.OnClickListener() {
            // Moves on to Championship and closes this activity. Any exception from starting it is
            // caught, and the dialog is dismissed either way.
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(GameTower.this, Championship.class);
                    startActivity(myIntent);
                    finish();
                } catch (Exception ex) { } dialogWin.dismiss(); } });

        // Goes to the same place after the final floor; lvl 7 and inTower 2 were already saved by
        // ifWin.
        winEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(GameTower.this, Championship.class);
                    startActivity(myIntent);
                    finish();
                } catch (Exception ex) { } dialogWinEnd.dismiss(); } });

        // Returns to MainActivity; the progress reset was saved before this dialog appeared.
        loseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(GameTower.this, MainActivity.class);
                    startActivity(myIntent);
                    finish();
                } catch (Exception ex) { } dialogLose.dismiss(); } });

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inTower is 2 only after the final floor is won, so leaving at that point keeps
                // progress. Otherwise the floor and inTower are reset to 0 and saved before
                // returning to MainActivity.
                if (inTower == 2) {
                    try {
                        Intent myIntent = new Intent(GameTower.this, MainActivity.class);
                        startActivity(myIntent);
                        finish();
                    } catch (Exception ex) { }
                    dialogLeave.dismiss();
                } else { //уходим из башни
                    try {
                        inTower = 0;
                        lvl = 0;
                        bank.saveLVLTower(lvl);
                        bank.saveInTower(inTower);

                        Intent myIntent = new Intent(GameTower.this, MainActivity.class);
                        startActivity(myIntent);
                        finish();
                    } catch (Exception ex) { }
                    dialogLeave.dismiss();
                }
            }
        });

        // Closes the leave dialog and leaves the fight as it was.
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogLeave.dismiss();
                } catch (Exception ex) { } dialogLeave.dismiss(); } });
    }

    /**
     * Maps a floor to the enemy's starting HP: floors 0 to 6 give 12, 16, 20, 28, 40, 80 and 10.
     * It also writes the EnemyHp field, and any other lvl leaves both the field and the result
     * unchanged.
     */
    public int enemyHp(int lvl) {
        if (lvl == 0) { EnemyHp = 12; }
        else if (lvl == 1) { EnemyHp = 16; }
        else if (lvl == 2) { EnemyHp = 20; }
        else if (lvl == 3) { EnemyHp = 28; }
        else if (lvl == 4) { EnemyHp = 40; }
        else if (lvl == 5) { EnemyHp = 80; }
        else if (lvl == 6) { EnemyHp = 10; }
        return EnemyHp;
    }

    /**
     * Math.random() is in [0, 1), so multiplying by 2 and truncating gives 0 or 1 with equal odds;
     * roll2 always receives the opposite value.
     */
    static void randomHp() {
        roll1 = (int) (Math.random()*2);
        if (roll1 == 1) {roll2 = 0;}
        else {roll2 = 1;}
    }

    /**
     * All three flags are cleared first so that exactly one ends up as 1. chosenSlot is 0, 1 or 2
     * with equal odds and is kept for trueFatal and trueHeal.
     */
    static void randomThree() {
        roll1 = 0; roll2 = 0; roll3 = 0;
        chosenSlot = (int) (Math.random()*3);
        if (chosenSlot == 0) {roll1 = 1;}
        if (chosenSlot == 1) {roll2 = 1;}
        if (chosenSlot == 2) {roll3 = 1;}
    }

    /**
     * Выход из игры
     */

    protected void outGame() {
        // Runs on pause, stop and destroy. A fight still in progress, with the enemy alive and the
        // tower not finished, counts as abandoned, and the saved floor and inTower are reset to 0.
        // After a win EnemyHp is 0, so moving to the next screen keeps progress. For example,
        // switching apps during a floor 3 fight pauses the activity and sends the player back to
        // floor 0.
        if (inTower < 2 && EnemyHp > 0) {
            inTower = 0;
            bank.saveInTower(inTower);
            lvl = 0;
            bank.saveLVLTower(lvl);
        }
    }

    /**
     * Adds a checkable vibration item after the inflated game menu. Because it is added without an
     * id, its item id is 0, which is what onOptionsItemSelected tests for.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_menu, menu);
        menu.add(R.string.vib).setCheckable(true);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check mark is toggled here, because Android does not toggle checkable items on its
        // own. Checked turns vibration on (1) and unchecked turns it off (2).
        if (item.getItemId() == 0) {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) { vibrateSetting = 1; }
            else { vibrateSetting = 2; }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the leave dialog instead of closing the activity. Other keys return false
        // without calling super, so this method does not handle them.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dialogLeave.show();
            return true;
        }
        return false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // outGame is called from onPause, onStop and onDestroy; once progress is reset, later
        // calls only save the same 0 values again.
        outGame();
    }
    @Override
    protected void onPause() {
        super.onPause();
        outGame();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        outGame();
    }
}
