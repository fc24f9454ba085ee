/*
 * Robolectric tests that open the Ring menu and Game fights and play them through real button
 * clicks, where each click starts a turn on its own thread. tap() clicks, collects the new
 * threads, can run code while they wait, joins them, then idles the main looper so the UI changes
 * they posted land before the asserts. Goals built by goal() set a Game's fields for the side now
 * shown and name the button to press, returning null once reached; drive() plays several games a
 * round at a time until every goal is met. Each test starts with a Bank bound to its own
 * preferences, and a game reads the bank while it is built, so values must be saved before game()
 * is called.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/** Ring's five fights in Game, driven through the real buttons and the one-second turns. */
@RunWith(RobolectricTestRunner.class)
public class RingGameTest {

    /**
     * Left and right buttons of each side; attack() and evasion() alternate between them so both
     * get clicked.
     */
    private static final int ATT_L = R.id.btn_attack_l, ATT_R = R.id.btn_attack_r;
    private static final int EVA_L = R.id.btn_evasion_l, EVA_R = R.id.btn_evasion_r;
    private static final int[] LVL_BTN = {R.id.btn_to_lvl0, R.id.btn_to_lvl1, R.id.btn_to_lvl2, R.id.btn_to_lvl3, R.id.btn_to_lvl4};
    /**
     * Per level 0 to 4: the enemy's starting hp and the gold a win pays, e.g. a level 0 win pays
     * 100 against 12 hp.
     */
    private static final int[] ENEMY_HP = {12, 16, 20, 28, 40};
    private static final int[] REWARD = {100, 200, 300, 500, 1000};
    private static final int[] HEAL_SLOT = {R.id.btn_heal_1, R.id.btn_heal_2, R.id.btn_heal_3};
    private static final int[] FATAL_SLOT = {R.id.btn_fatal_1, R.id.btn_fatal_2, R.id.btn_fatal_3};
    /**
     * Normal backgrounds of the three slots, in slot order; pickSlot expects the picked slot to
     * still show one of these while a losing pick is revealed.
     */
    private static final int[] SLOT_N = {R.drawable.t_n, R.drawable.l_n, R.drawable.r_n};

    /**
     * Rebound before every test, so saved values reach only games built in the same test.
     */
    private Bank bank;
    /**
     * Shared by attack() and evasion(): each call bumps it, so consecutive taps land on
     * alternating sides whichever method is called.
     */
    private int side;
    /**
     * Written by tap() when it runs a peek and read by pickSlot(): true only if the first turn
     * thread was still sleeping after the peek, so the captured drawables show the state before
     * the turn's one-second wait.
     */
    private boolean peekedInTime;

    /**
     * Clears Bank's static preferences so the Bank used here and the activities built later share
     * this test's Application.
     */
    @Before
    public void bindBank() throws Exception {
        bank = TestBank.bindToThisTest();
    }

    /**
     * The intro dialog appears only on the first Ring; five further Rings each start Game at their
     * own level.
     */
    @Test
    public void ringShowsIntroOnceFromMenuStartsEachLevelAndGoesBack() {
        // With the intro level saved as 7, the first Ring shows d_intro_five.
        bank.saveIntroLVL(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_ring_main).performClick();
        Intent toRing = shadowOf(main).getNextStartedActivity();
        assertEquals(Ring.class.getName(), toRing.getComponent().getClassName());
        Ring ring = Robolectric.buildActivity(Ring.class, toRing).setup().get();
        assertSame(ring.d_intro_five, ShadowDialog.getLatestDialog());
        assertTrue(ring.d_intro_five.isShowing());
        // Later Rings must leave this count unchanged, i.e. show no dialog of their own.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int n = 0; n < 5; n++) {
            Ring again = Robolectric.buildActivity(Ring.class).setup().get();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            again.findViewById(LVL_BTN[n]).performClick();
            Intent toGame = shadowOf(again).getNextStartedActivity();
            assertEquals(Game.class.getName(), toGame.getComponent().getClassName());
            assertEquals(n, toGame.getIntExtra("LVL", -1));
            assertTrue(again.isFinishing());
            // After one level button is clicked, the next one (wrapping from 4 to 0) is disabled.
            assertFalse(again.findViewById(LVL_BTN[(n + 1) % 5]).isEnabled());
        }
        // Back on the first Ring returns to the main menu and finishes the Ring.
        assertTrue(ring.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainActivity.class.getName(), shadowOf(ring).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ring.isFinishing());
    }

    /**
     * Every level opens on the evasion side with its enemy, full bars and heal and fatal counts
     * taken from the saved abilities.
     */
    @Test
    public void gameOpensOnEvasionWithLevelEnemyHpAndSavedAbilities() {
        int[] enemy = {R.drawable.enemy_five0, R.drawable.enemy_five1, R.drawable.enemy_five2, R.drawable.enemy_five3, R.drawable.enemy_five4};
        for (int n = 0; n < 5; n++) {
            // Levels 0 to 4 get abil_hp 0,1,2,3,3 and abil_dd 3,2,1,0,0, so each level-2 threshold
            // is met and missed: e.g. level 1 has hp 1 (plain girl, 1 heal) and dd 2 (2 fatals).
            int hp = Math.min(n, 3), dd = Math.max(0, 3 - n);
            bank.saveAbil_hp(hp);
            bank.saveAbil_dd(dd);
            Game g = game(n);
            assertTrue(shown(g, EVA_L) && shown(g, EVA_R));
            for (int id : new int[]{ATT_L, ATT_R, R.id.btn_openfatals, R.id.btn_openheals, R.id.btn_fatal_1, R.id.btn_heal_3}) {
                assertFalse(shown(g, id));
            }
            assertEquals(enemy[n], res(g.findViewById(R.id.imageEnemy).getBackground()));
            assertEquals(hp >= 2 ? R.drawable.girl_game_h : R.drawable.girl_game, res(g.findViewById(R.id.imageGirl).getBackground()));
            assertEquals(String.valueOf(ENEMY_HP[n]), text(g, R.id.enemy_hp));
            assertEquals(ENEMY_HP[n], bar(g, R.id.pbEnemyHp).getMax());
            assertEquals(ENEMY_HP[n], bar(g, R.id.pbEnemyHp).getProgress());
            assertEquals("10", text(g, R.id.my_hp));
            assertEquals(10, bar(g, R.id.pbMyHp).getProgress());
            // Only an abil_hp of 2 or more gives a second heal; the same holds for abil_dd and
            // fatals below.
            assertEquals(hp >= 2 ? 2 : 1, g.healsLeft);
            assertEquals(dd >= 2 ? 2 : 1, g.fatalsLeft);
        }
    }

    /**
     * The four turn outcomes are random, so three games play side by side for up to 60 rounds
     * until hurt, dodge, hit and miss have each occurred.
     */
    @Test
    public void dodgePassesToAttackHitsTakeOneHpAndBarsFollow() throws Exception {
        List<Game> games = Arrays.asList(game(0), game(0), game(0));
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 60 && seen.size() < 4; i++) {
            List<View> taps = new ArrayList<>();
            boolean[] evading = new boolean[3];
            for (int k = 0; k < 3; k++) {
                Game g = games.get(k);
                // Reset before each turn so one hp point always tells the outcome: myHp 9 means a
                // hit taken, EnemyHp 11 a hit landed, and neither can end the fight.
                g.myHp = 10;
                g.EnemyHp = 12;
                evading[k] = shown(g, EVA_L);
                taps.add(g.findViewById(evading[k] ? evasion() : attack()));
            }
            tap(taps, null, null);
            for (int k = 0; k < 3; k++) {
                Game g = games.get(k);
                // Evasion: a hit taken keeps the evasion side; a dodge moves to attack. Attack: a
                // hit keeps attacking; a miss returns to evasion.
                if (evading[k] && g.myHp == 9) {
                    seen.add("hurt");
                    assertTrue(shown(g, EVA_L) && !shown(g, ATT_L) && g.findViewById(EVA_R).isEnabled());
                    assertEquals("9", text(g, R.id.my_hp));
                    assertEquals(9, bar(g, R.id.pbMyHp).getProgress());
                } else if (evading[k]) {
                    seen.add("dodge");
                    assertEquals(10, g.myHp);
                    assertTrue(shown(g, ATT_L) && shown(g, ATT_R) && !shown(g, EVA_L) && g.findViewById(ATT_R).isEnabled());
                } else if (g.EnemyHp == 11) {
                    seen.add("hit");
                    assertTrue(shown(g, ATT_L) && !shown(g, EVA_L) && g.findViewById(ATT_L).isEnabled());
                    assertEquals("11", text(g, R.id.enemy_hp));
                    assertEquals(11, bar(g, R.id.pbEnemyHp).getProgress());
                } else {
                    seen.add("miss");
                    assertEquals(12, g.EnemyHp);
                    assertTrue(shown(g, EVA_L) && shown(g, EVA_R) && !shown(g, ATT_L) && g.findViewById(EVA_L).isEnabled());
                }
            }
        }
        assertEquals(4, seen.size());
    }

    /**
     * Both offers cost 40 gold here: 80 becomes 40 after the heal and 0 after the fatal, in the
     * game and in the bank.
     */
    @Test
    public void healAndFatalOffersCostGoldAndOpenThreeSlots() throws Exception {
        bank.saveGOLD(80);
        Game g = game(0);
        // healOffer brings myHp down to 2, where the heal button appears; opening it hides both
        // fight sides until a slot is picked.
        drive(one(g, healOffer()));
        tap(g, R.id.btn_openheals);
        assertEquals(40, g.gold);
        assertEquals(40, bank.getGOLD());
        assertEquals("40", text(g, R.id.gold_count_intro));
        assertEquals(0, g.healsLeft);
        assertTrue(shown(g, HEAL_SLOT[0]) && shown(g, HEAL_SLOT[1]) && shown(g, HEAL_SLOT[2]));
        assertFalse(shown(g, EVA_L) || shown(g, ATT_L) || shown(g, R.id.btn_openheals));
        pickSlot(g, HEAL_SLOT, 0, 0);

        drive(one(g, fatalOffer()));
        tap(g, R.id.btn_openfatals);
        assertEquals(0, bank.getGOLD());
        assertEquals("0", text(g, R.id.gold_count_intro));
        assertEquals(0, g.fatalsLeft);
        assertTrue(shown(g, FATAL_SLOT[0]) && shown(g, FATAL_SLOT[1]) && shown(g, FATAL_SLOT[2]));
        assertFalse(shown(g, EVA_L) || shown(g, ATT_L) || shown(g, R.id.btn_openfatals));
        pickSlot(g, FATAL_SLOT, 0, 0);
        // The winning fatal ends the level 0 fight, so its reward of 100 is added to the 0 left.
        assertEquals(100, bank.getGOLD());
    }

    /**
     * A win with full hp pays the level reward, unlocks that level's tattoo and counts the fight;
     * a loss only counts it.
     */
    @Test
    public void winsPayRewardAndUnlockTattooLossPaysNothing() throws Exception {
        bank.saveGOLD(50);
        Game g = game(0);
        drive(one(g, win(10)));
        assertShowing(g, g.dImpWin);
        assertEquals(1, bank.getAbil_t1());
        assertEquals(1, g.t1);
        assertEquals(1, g.rec);
        assertEquals(1, bank.getRec());
        // 50 saved plus REWARD[0] of 100; the enemy and my hp are then back at their starting
        // values.
        assertEquals(150, bank.getGOLD());
        assertEquals("150", text(g, R.id.gold_count_intro));
        assertEquals("12", text(g, R.id.enemy_hp));
        assertEquals(12, bar(g, R.id.pbEnemyHp).getProgress());
        assertEquals(10, g.myHp);

        Game loser = game(0);
        drive(one(loser, lose()));
        assertShowing(loser, loser.dLose);
        // The loser was built after the first fight saved rec 1, so its loss counts up to 2, while
        // gold stays at 150.
        assertEquals(2, loser.rec);
        assertEquals(2, bank.getRec());
        assertEquals(150, bank.getGOLD());
        assertEquals("150", text(loser, R.id.gold_count_intro));
        assertEquals("10", text(loser, R.id.my_hp));
        assertEquals(10, bar(loser, R.id.pbMyHp).getProgress());
    }

    /**
     * The fight counter restarts after 3: a game that started at rec 3 ends at 1, win or lose,
     * while one that started at 2 reaches 3.
     */
    @Test
    public void fightEndingAtRecThreeShowsAdAndCountsFromZero() throws Exception {
        // Winner and loser read rec 3 when built; the save below affects only the game built after
        // it.
        bank.saveRec(3);
        Game winner = game(1), loser = game(1);
        bank.saveRec(2);
        Game below = game(1);
        Map<Game, Function<Game, Integer>> goals = one(winner, win(9));
        goals.put(loser, lose());
        goals.put(below, lose());
        drive(goals);
        assertShowing(winner, winner.dWin);
        assertEquals(200, winner.gold);
        // A win at 9 hp is the plain win and pays level 1's 200; rec wraps from 3 to 1.
        assertEquals(1, winner.rec);
        assertEquals(1, loser.rec);
        assertEquals(3, below.rec);
    }

    /**
     * Vibration is off until the menu switch is checked; while on, a hit taken or missed attack
     * vibrates for 500 ms.
     */
    @Test
    public void vibrationSwitchInMenuAndBackKeyToRing() throws Exception {
        Game g = game(0);
        Vibrator vibrator = (Vibrator) g.getSystemService(Context.VIBRATOR_SERVICE);
        RoboMenu menu = new RoboMenu(g);
        assertTrue(g.onCreateOptionsMenu(menu));
        // The item with id 0 is the vibration switch, titled by R.string.vib and checkable.
        MenuItem vib = menu.findItem(0);
        assertEquals(g.getString(R.string.vib), vib.getTitle().toString());
        assertTrue(vib.isCheckable());

        // With the switch still off, the turn must not vibrate.
        hurtOrMiss(g);
        assertFalse(shadowOf(vibrator).isVibrating());
        g.onOptionsItemSelected(vib);
        assertTrue(vib.isChecked());
        hurtOrMiss(g);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        g.onOptionsItemSelected(vib);
        assertFalse(vib.isChecked());
        // The shadow keeps reporting the earlier 500 ms vibration, so it is cancelled first; the
        // final check then reflects only the turn played with the switch off.
        vibrator.cancel();
        hurtOrMiss(g);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Back from a fight opens Ring and finishes the Game.
        assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Ring.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void everyLevelPaysItsRewardAndUnlocksOrDoublesOnItsOwnTattoo() throws Exception {
        // Owned games are built with every tattoo held; fresh and hurt games with none, so each
        // level is checked both ways.
        saveTattoos(1);
        List<Game> owned = fiveLevels();
        saveTattoos(0);
        // All fifteen games are built before any fight, so each game's gold field shows only its
        // own fight's payout.
        List<Game> fresh = fiveLevels(), hurt = fiveLevels();
        Map<Game, Function<Game, Integer>> goals = all(owned, win(10));
        goals.putAll(all(fresh, win(10)));
        goals.putAll(all(hurt, win(9)));
        drive(goals);
        // Each fresh win unlocked its own level's tattoo, so together they set all five.
        int[] t = {bank.getAbil_t1(), bank.getAbil_t2(), bank.getAbil_t3(), bank.getAbil_t4(), bank.getAbil_t5()};
        assertEquals("[1, 1, 1, 1, 1]", Arrays.toString(t));
        for (int n = 0; n < 5; n++) {
            Game f = fresh.get(n), o = owned.get(n), h = hurt.get(n);
            assertShowing(f, f.dImpWin);
            assertEquals(REWARD[n], f.gold);
            assertEquals(n == 0 ? 1 : 0, f.t1);
            assertEquals(n == 4 ? 1 : 0, f.t5);
            // A full-hp win on an owned tattoo shows dGoldWin and pays double, e.g. 2000 at level
            // 4.
            assertShowing(o, o.dGoldWin);
            assertEquals(2 * REWARD[n], o.gold);
            assertEquals(String.valueOf(2 * REWARD[n]), text(o, R.id.gold_count_intro));
            // A win at 9 hp shows dWin and pays the plain reward whatever the tattoos.
            assertShowing(h, h.dWin);
            assertEquals(REWARD[n], h.gold);
            assertEquals(1, h.rec);
        }
    }

    /**
     * Enemy damage on the fourth hit in a row and its multiples depends on abil_dd, and each bar
     * swaps drawables at half and at a quarter of its maximum.
     */
    @Test
    public void fourthHitInARowMultipliesWithAbilDdAndBarsChangeAtHalfAndQuarter() throws Exception {
        Game plain = game(0);
        bank.saveAbil_dd(1);
        Game dd1 = game(0);
        bank.saveAbil_dd(3);
        Game dd3 = game(0);
        bank.saveAbil_dd(0);
        Game half = game(0), quarter = game(0);
        Map<Game, Function<Game, Integer>> goals = new LinkedHashMap<>();
        goals.put(plain, landHit(3, 7)); // 4th hit, no abil_dd: 1; 6 is half of 12
        goals.put(dd1, landHit(7, 12));  // 8th hit, base 2: 2^2
        goals.put(dd3, landHit(3, 6));   // 4th hit, base 3: 3; 3 is a quarter
        goals.put(half, takeHit(6));
        goals.put(quarter, takeHit(3));
        drive(goals);

        // 7 - 6 = 1 damage; at exactly half the enemy bar uses the norm drawable with the gray
        // circle.
        assertEquals(6, plain.EnemyHp);
        assertEquals(R.drawable.pg_norm_hp_left, res(bar(plain, R.id.pbEnemyHp).getProgressDrawable()));
        assertEquals(R.drawable.graydark_circle_half, res(plain.findViewById(R.id.enemy_hp).getBackground()));
        // 12 - 8 = 4 damage on the 8th hit with abil_dd 1; 8 of 12 is above half, hence the many
        // drawable.
        assertEquals(8, dd1.EnemyHp);
        assertEquals(R.drawable.pg_many_hp_left, res(bar(dd1, R.id.pbEnemyHp).getProgressDrawable()));
        assertEquals(3, dd3.EnemyHp);
        assertEquals("3", text(dd3, R.id.enemy_hp));
        assertEquals(R.drawable.pg_low_hp_left, res(bar(dd3, R.id.pbEnemyHp).getProgressDrawable()));
        assertEquals(R.drawable.red_circle_half, res(dd3.findViewById(R.id.enemy_hp).getBackground()));
        // A hit at 6 leaves 5 of 10, exactly half: norm drawable and gray circle.
        assertEquals(R.drawable.pg_norm_hp, res(bar(half, R.id.pbMyHp).getProgressDrawable()));
        assertEquals(R.drawable.graydark_circle_half, res(half.findViewById(R.id.my_hp).getBackground()));
        // A hit at 3 leaves 2 of 10, below a quarter: low drawable and red circle; untouched full
        // hp keeps the many drawable.
        assertEquals(R.drawable.pg_low_hp, res(bar(quarter, R.id.pbMyHp).getProgressDrawable()));
        assertEquals(R.drawable.red_circle_half, res(quarter.findViewById(R.id.my_hp).getBackground()));
        assertEquals(R.drawable.pg_many_hp, res(bar(plain, R.id.pbMyHp).getProgressDrawable()));
    }

    /**
     * Offers need 40 gold at default abilities, and each slot of each panel must win only when it
     * is the picked one.
     */
    @Test
    public void offersFollowGoldAndAbilitiesAndEachSlotChecksItsOwnFlag() throws Exception {
        // At 39 gold neither offer appears even at the hp that brings it: my 2 hp after a hit at
        // 3, and enemy 3 hp (12 / 4) after a first hit on 4.
        bank.saveGOLD(39);
        Game poorHeal = game(0), poorFatal = game(0);
        bank.saveGOLD(30);
        bank.saveAbil_hp(3);
        bank.saveAbil_dd(2);
        List<Game> heal = Arrays.asList(game(0), game(0), game(0));
        List<Game> fatal = Arrays.asList(game(0), game(0), game(0));
        // These games read 30 gold with abil_hp 3 and abil_dd 2, so both offers appear despite
        // gold below 40.
        Map<Game, Function<Game, Integer>> goals = one(poorHeal, takeHit(3));
        goals.put(poorFatal, landHit(0, 4));
        goals.putAll(all(heal, healOffer()));
        goals.putAll(all(fatal, fatalOffer()));
        drive(goals);
        assertFalse(shown(poorHeal, R.id.btn_openheals));
        assertEquals(3, poorFatal.EnemyHp);
        assertFalse(shown(poorFatal, R.id.btn_openfatals));

        List<View> open = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            open.add(heal.get(i).findViewById(R.id.btn_openheals));
            open.add(fatal.get(i).findViewById(R.id.btn_openfatals));
        }
        tap(open, null, null);
        for (int i = 0; i < 3; i++) {
            // Opening the heal kept all 30 gold and the fatal took 20, leaving 10.
            assertEquals(30, heal.get(i).gold);
            assertEquals(10, fatal.get(i).gold);
            assertEquals("10", text(fatal.get(i), R.id.gold_count_intro));
        }
        pickSlot(heal.get(0), HEAL_SLOT, 1, 1);
        pickSlot(heal.get(1), HEAL_SLOT, 2, 2);
        pickSlot(heal.get(2), HEAL_SLOT, 1, 0);
        // Starting at rec 3 checks that a fatal win also wraps the counter to 1.
        fatal.get(0).rec = 3;
        pickSlot(fatal.get(0), FATAL_SLOT, 1, 1);
        pickSlot(fatal.get(1), FATAL_SLOT, 2, 2);
        // Slots 1 and 2 win when picked and lose when another is picked; slot 0 is covered by the
        // earlier test.
        pickSlot(fatal.get(2), FATAL_SLOT, 0, 2);
    }

    /**
     * Back pressed while a winning attack's turn is still running finishes Game, and no result
     * dialog may show afterwards.
     */
    @Test
    public void backDuringTheWinningHitsPauseShowsNoResultOnTheClosedScreen() throws Exception {
        Game g = game(0);
        for (int i = 0; i < 100 && !g.isFinishing(); i++) {
            g.myHp = 10;
            // At 1 enemy hp any landed hit ends the fight, so the back key falls inside the
            // winning turn.
            g.EnemyHp = 1;
            final boolean attack = !shown(g, EVA_L);
            tap(Arrays.asList(g.findViewById(attack ? attack() : evasion())), () -> {
                // Runs after the click while the turn's thread is still alive; back is pressed
                // only when Game.luckOne is 1 after an attack click.
                if (attack && Game.luckOne == 1) {
                    g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }, null);
        }
        assertTrue(g.isFinishing());
        // None of the four result dialogs may be left showing on the finished screen.
        for (Dialog d : Arrays.asList(g.dWin, g.dImpWin, g.dGoldWin, g.dLose)) {
            assertFalse(d.isShowing());
        }
    }

    /**
     * One game for each level 0 to 4, built now, so they read the bank as it is at this call.
     */
    private List<Game> fiveLevels() {
        return Arrays.asList(game(0), game(1), game(2), game(3), game(4));
    }

    private void saveTattoos(int v) {
        bank.saveAbil_t1(v);
        bank.saveAbil_t2(v);
        bank.saveAbil_t3(v);
        bank.saveAbil_t4(v);
        bank.saveAbil_t5(v);
    }

    /**
     * Builds and fully sets up a Game for a level, as Ring's level buttons do through the LVL
     * extra.
     */
    private Game game(int lvl) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("LVL", lvl);
        return Robolectric.buildActivity(Game.class, i).setup().get();
    }

    /**
     * Taps slot `index` of an open panel. While the turn waits at its first post, randomThree is
     * rolled again until it picks `picked`; the slot must win exactly when it is the one picked.
     */
    private void pickSlot(Game g, int[] slots, int index, int picked) throws Exception {
        // Values from before the tap, compared on a losing pick to show that nothing changed.
        boolean fatal = slots == FATAL_SLOT;
        int rec = g.rec, myHp = g.myHp, enemyHp = g.EnemyHp;
        int[] early = new int[3];
        CountDownLatch gate = new CountDownLatch(1);
        // Every post from a turn thread blocks until the gate opens; main-thread posts pass
        // straight through, so idling the looper never waits on the latch.
        g.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                try {
                    if (Looper.myLooper() != Looper.getMainLooper()) gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        tap(Arrays.asList(g.findViewById(slots[index])), () -> {
            // At least one new roll replaces whatever the click picked, repeated until the static
            // pick matches the wanted slot; only then may the turn's posts go on.
            do {
                Game.randomThree();
            } while (Game.pickedSlot != picked);
            gate.countDown();
        }, () -> {
            for (int s = 0; s < 3; s++) {
                early[s] = res(g.findViewById(slots[s]).getBackground());
            }
        });
        // The revealing colour of each slot, in slot order, read from the peek while the turn
        // sleeps.
        int[] green = {R.drawable.t_green, R.drawable.l_green, R.drawable.r_green};
        int[] red = {R.drawable.t_red, R.drawable.l_red, R.drawable.r_red};
        if (picked == index) {
            assertTrue(!peekedInTime || green[index] == early[index]);
            assertTrue(shown(g, ATT_L) && g.findViewById(ATT_L).isEnabled() && !shown(g, EVA_L));
            if (fatal) {
                // A fatal win ends the fight: rec advances (3 wraps to 1) and the enemy returns to
                // level 0's 12 hp.
                assertEquals(rec >= 3 ? 1 : rec + 1, g.rec);
                assertEquals(ENEMY_HP[0], g.EnemyHp);
            } else {
                // A heal restores 5 hp below abil_hp 3 and all 10 from 3 up.
                assertEquals(g.abil_hp < 3 ? 5 : 10, g.myHp);
                assertEquals(String.valueOf(g.myHp), text(g, R.id.my_hp));
            }
        } else {
            // On a miss the tapped slot turns red while the picked slot keeps its normal drawable,
            // and the fight returns to evasion with nothing changed.
            assertTrue(!peekedInTime || red[index] == early[index] && SLOT_N[picked] == early[picked]);
            assertTrue(shown(g, EVA_L) && g.findViewById(EVA_L).isEnabled() && !shown(g, ATT_L));
            assertEquals(rec, g.rec);
            assertEquals(myHp, g.myHp);
            assertEquals(enemyHp, g.EnemyHp);
        }
        // Win or lose, the panel closes once the turn is over.
        for (int id : slots) {
            assertFalse(shown(g, id));
        }
    }

    /** Plays the shown turn until `done`; `evading` or `attacking` first sets the fields for it. */
    private Function<Game, Integer> goal(Predicate<Game> done, Consumer<Game> evading, Consumer<Game> attacking) {
        // The done test comes first, so a game whose goal is met gets no more taps while the
        // others play on.
        return g -> {
            // Null tells drive() this game needs no more turns.
            if (done.test(g)) return null;
            boolean ev = shown(g, EVA_L);
            (ev ? evading : attacking).accept(g);
            return ev ? evasion() : attack();
        };
    }

    /**
     * Evasion keeps myHp at 10 so a hit taken cannot lose; an attack with the enemy at 1 hp wins
     * at once with myHp at hpAtWin, which chooses the win kind: 10 full, 9 not.
     */
    private Function<Game, Integer> win(int hpAtWin) {
        return goal(g -> g.dWin.isShowing() || g.dImpWin.isShowing() || g.dGoldWin.isShowing(),
                g -> g.myHp = 10, g -> { g.EnemyHp = 1; g.myHp = hpAtWin; });
    }

    /**
     * At 1 hp any hit taken loses, and attacks face full enemy hp so a landed hit cannot win
     * first.
     */
    private Function<Game, Integer> lose() {
        return goal(g -> g.dLose.isShowing(), g -> g.myHp = 1, g -> g.EnemyHp = g.EnemyMaxHp);
    }

    /** One evasion hit taken at `hp`. */
    private Function<Game, Integer> takeHit(int hp) {
        // The goal is met when myHp is one below hp, i.e. the hit came during evasion; attacks
        // face full enemy hp so the fight never ends.
        return goal(g -> g.myHp == hp - 1, g -> g.myHp = hp, g -> g.EnemyHp = g.EnemyMaxHp);
    }

    /** One attack landed after `count` hits in a row, on an enemy at `enemyHp`. */
    private Function<Game, Integer> landHit(int count, int enemyHp) {
        // A miss or dodge only repeats the turn; attackCount reaching count + 1 shows the hit
        // landed, with myHp 10 keeping the fight alive.
        return goal(g -> g.attackCount == count + 1, g -> g.myHp = 10, g -> { g.attackCount = count; g.EnemyHp = enemyHp; });
    }

    /**
     * Either side aims at 2 hp left: a hit taken at 3, or set directly before an attack, with full
     * enemy hp so no win ends the fight.
     */
    private Function<Game, Integer> healOffer() {
        return goal(g -> shown(g, R.id.btn_openheals), g -> { g.myHp = 3; g.EnemyHp = g.EnemyMaxHp; },
                g -> { g.myHp = 2; g.EnemyHp = g.EnemyMaxHp; });
    }

    /**
     * Both sides set the enemy to a quarter of its maximum (3 at level 0) with a fresh streak,
     * where the fatal button appears.
     */
    private Function<Game, Integer> fatalOffer() {
        Consumer<Game> low = g -> { g.myHp = 10; g.attackCount = 0; g.EnemyHp = g.EnemyMaxHp / 4; };
        return goal(g -> shown(g, R.id.btn_openfatals), low, low);
    }

    /** A turn that vibrates when the switch is on: an evasion hit or an attack miss. */
    private void hurtOrMiss(Game g) throws Exception {
        // Starting at attackCount 5 keeps the goal from counting as met before the first turn.
        g.myHp = 10;
        g.attackCount = 5;
        // Evasion ends the goal on a hit taken; attacks are reset to attackCount 5 and 12 enemy hp
        // each time, so attackCount 0 marks a miss.
        drive(one(g, goal(x -> x.myHp < 10 || x.attackCount == 0, x -> { }, x -> { x.attackCount = 5; x.EnemyHp = 12; })));
    }

    /**
     * E.g. with side 0: ATT_L, then an evasion() call gives EVA_R, then ATT_L again.
     */
    private int attack() {
        return side++ % 2 == 0 ? ATT_L : ATT_R;
    }

    private int evasion() {
        return side++ % 2 == 0 ? EVA_L : EVA_R;
    }

    /**
     * LinkedHashMap keeps insertion order, so drive() taps games in the order they were added; one
     * goal may serve several games.
     */
    private static Map<Game, Function<Game, Integer>> one(Game g, Function<Game, Integer> goal) {
        return all(Arrays.asList(g), goal);
    }

    private static Map<Game, Function<Game, Integer>> all(List<Game> games, Function<Game, Integer> goal) {
        Map<Game, Function<Game, Integer>> m = new LinkedHashMap<>();
        games.forEach(g -> m.put(g, goal));
        return m;
    }

    /** Plays turns (games side by side) until every goal returns null. */
    private void drive(Map<Game, Function<Game, Integer>> goals) throws Exception {
        // Each round asks every goal for its button, then taps them together so their turn threads
        // run side by side.
        for (int round = 0; round < 100; round++) {
            List<View> taps = new ArrayList<>();
            for (Map.Entry<Game, Function<Game, Integer>> e : goals.entrySet()) {
                Integer id = e.getValue().apply(e.getKey());
                if (id != null) taps.add(e.getKey().findViewById(id));
            }
            // Every goal returned null: all games are done.
            if (taps.isEmpty()) return;
            tap(taps, null, null);
        }
        fail("goal not reached in 100 turns");
    }

    private void tap(Game g, int id) throws Exception {
        tap(Arrays.asList(g.findViewById(id)), null, null);
    }

    /**
     * Taps shown buttons, runs `held` while their turns wait, waits for the turn threads (peeking
     * while they sleep), then runs the main looper.
     */
    private void tap(List<View> views, Runnable held, Runnable peek) throws Exception {
        // Snapshot of live threads, so the turn threads started by these clicks can be told apart.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        for (View v : views) {
            // Only a visible, enabled button is clicked, and its listener must handle the click.
            assertTrue(v.isShown() && v.isEnabled());
            assertTrue(v.performClick());
        }
        // Runs right after the clicks, while their turn threads are still alive.
        if (held != null) held.run();
        List<Thread> turns = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // New threads with Java's default names are the turns; one is expected per click.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) turns.add(t);
        }
        assertEquals(views.size(), turns.size());
        if (peek != null) {
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 s for the first turn thread to enter its timed sleep, then idles the
            // looper so its earlier posts are applied before the peek.
            while (turns.get(0).getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            peek.run();
            // Still asleep: the peek saw only what the turn posts before its one-second wait.
            peekedInTime = turns.get(0).getState() == Thread.State.TIMED_WAITING;
        }
        // Each turn gets up to 10 s to finish; one still alive fails the test.
        for (Thread t : turns) {
            t.join(10000);
            assertFalse(t.isAlive());
        }
        // Applies whatever the turns posted after their sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the view's own visibility, not that of its parents.
     */
    private static boolean shown(Game g, int id) {
        return g.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Game g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    private static ProgressBar bar(Game g, int id) {
        return g.findViewById(id);
    }

    /**
     * The resource id a drawable was inflated from, so backgrounds can be compared with R.drawable
     * ids.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /** d is showing and is the last of g's result dialogs shown. */
    private static void assertShowing(Game g, Dialog d) {
        // Dialogs of other games and non-result dialogs such as the intro are skipped; the last
        // match in show order is kept.
        List<Dialog> results = Arrays.asList(g.dWin, g.dImpWin, g.dGoldWin, g.dLose);
        Dialog last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (results.contains(shown)) last = shown;
        }
        assertSame(d, last);
        assertTrue(d.isShowing());
    }
}
