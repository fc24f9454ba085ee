/*
 * Plays the tutorial Intro through Robolectric. start saves a stage and gold in the Bank and
 * enters Intro the way the main menu's Start button does; tests then tap the attack, evasion,
 * offer and slot buttons. They check HP, gold, stage, dialogs and which button pair shows. Each
 * turn runs on a worker thread whose results are posted to the main looper, so tapAndWait joins
 * new threads and idle or runUntil runs the posts afterwards. Intro exposes the last outcome in
 * the static hitFlag1 and the winning slot in correctSlot; since outcomes vary per turn, tests
 * loop with caps until each case has been seen.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.function.BooleanSupplier;

/** The tutorial Intro, started from the main menu's Start: stages, turns, wins, losses, offers, menu. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private Bank bank;
    /**
     * Counts turn calls over one test so successive turns alternate between left and right
     * buttons.
     */
    private int taps;

    @Before
    public void bindBankToThisTest() throws Exception {
        bank = TestBank.bindToThisTest();
    }

    // 1. Stages open as introLVL says, and the first dialogs lead to their hints.
    @Test
    public void eachStageOpensAsIntroLvlSays() throws Exception {
        // Stage 0 shows the attack pair and its intro dialog, whose button leads to the attack
        // hint.
        Intro a = start(0, 0);
        assertPair(a, true);
        assertTrue(a.dailogIntroGame1.isShowing());
        a.dailogIntroGame1.findViewById(R.id.btn_intro_game1).performClick();
        assertFalse(a.dailogIntroGame1.isShowing());
        assertTrue(a.d_intro_attack.isShowing());

        // Stage 1 shows the evasion pair, and its dialog leads to the evasion hint.
        a = start(1, 0);
        assertPair(a, false);
        assertTrue(a.dailogIntroGame2.isShowing());
        a.dailogIntroGame2.findViewById(R.id.btn_intro_game2).performClick();
        assertFalse(a.dailogIntroGame2.isShowing());
        assertTrue(a.d_intro_ev.isShowing());

        a = start(2, 0);
        assertPair(a, true);
        a.dailogIntroGame3.findViewById(R.id.btn_intro_game3).performClick();
        assertFalse(a.dailogIntroGame3.isShowing());

        a = start(3, 0);
        assertPair(a, true);
        a.dailogIntroGame4.findViewById(R.id.btn_intro_game4).performClick();
        assertFalse(a.dailogIntroGame4.isShowing());

        // From stage 4 no stage intro dialog is showing.
        a = start(4, 0);
        assertPair(a, true);
        for (Dialog d : new Dialog[]{a.dailogIntroGame1, a.dailogIntroGame2, a.dailogIntroGame3,
                a.dailogIntroGame4, a.dailogIntroGame5, a.dailogIntroGame6}) {
            assertFalse(d.isShowing());
        }
    }

    // 2. At stage 0 a hit costs the enemy 1 HP, a miss keeps the attack; the 2nd and 6th hit bring hints.
    @Test
    public void attackHitsAndMissesAtStageZero() throws Exception {
        Intro a = start(0, 0);
        // Primes the hit counter so the first counted hit is the 2nd, bringing dIntro0_1; after it
        // the counter is set to 5 so the next hit is the 6th and brings dIntro0_2.
        a.attackCount = 1;
        boolean missed = false;
        int hits = 0;
        // Up to 60 taps, alternating left and right, stopping once two hits and one miss have been
        // seen.
        for (int i = 0; i < 60 && (hits < 2 || !missed); i++) {
            // Resetting enemy HP to 8 on every tap keeps a hit from ending the stage.
            a.EnemyHp = 8;
            int before = a.EnemyHp;
            // tapAndWait leaves the turn's posts queued, so the short-lived damage text can be
            // caught below before later posts clear it.
            tapAndWait(i % 2 == 0 ? a.AttackLeft : a.AttackRight);
            if (Intro.hitFlag1 == 1) {
                // Runs posted tasks one by one until "-1" shows; the idle after it runs the rest,
                // which puts back the blank text.
                assertTrue(runUntil(() -> "-1".equals(text(a.findViewById(R.id.ddText)))));
                idle();
                hits++;
                assertEquals(before - 1, a.EnemyHp);
                assertEquals(a.EnemyHp, a.pbEnemyHp.getProgress());
                assertEquals(String.valueOf(a.EnemyHp), text(a.enemyHpCount));
                assertEquals(" ", text(a.findViewById(R.id.ddText)));
                assertTrue((hits == 1 ? a.dIntro0_1 : a.dIntro0_2).isShowing());
                a.attackCount = 5;
            } else {
                idle();
                missed = true;
                assertEquals(before, a.EnemyHp);
            }
            assertPair(a, true);
            assertTrue(a.AttackLeft.isEnabled() && a.AttackRight.isEnabled());
        }
        assertTrue(hits >= 2 && missed);
    }

    // 3. Each win saves the next stage and its gold and shows the next dialog; stage 6 leads to Abilities.
    @Test
    public void winningEveryStageSavesLevelAndGoldUpToAbilities() throws Exception {
        Intro a = start(0, 0);
        // Gold earned per stage won: nothing for stages 0 and 1, 200 for each of stages 2 to 5,
        // and 1000 for stage 6, so the total reaches 4 × 200 + 1000 = 1800.
        int[] reward = {0, 0, 200, 200, 200, 200, 1000};
        int gold = 0;
        for (int lvl = 0; lvl <= 6; lvl++) {
            final int from = lvl;
            // HP reset to 10 before and during play so the player never loses while a stage is
            // being won.
            a.myHp = 10;
            if (lvl == 1) {
                // Stage 1 is won by dodging, so its evasion counter is preset to 5; every other
                // stage is won by one landed hit on 1 enemy HP.
                a.evasionCount = 5;
            } else {
                a.EnemyHp = 1;
            }
            play(a, () -> a.introLvl != from, () -> a.myHp = 10);
            gold += reward[lvl];
            assertEquals(lvl + 1, bank.getIntroLVL());
            assertEquals(gold, bank.getGOLD());
            assertEquals(String.valueOf(gold), text(a.goldCount));
            // The enemy is back at full HP 8 for the next stage.
            assertEquals(8, a.EnemyHp);
            // Dialog expected after winning each stage, indexed by the stage just won.
            Dialog next = new Dialog[]{a.dailogIntroGame2, a.dailogIntroGame3, a.dailogIntroGame4,
                    a.dIntro3_1, a.dailogIntroGame5, a.dIntro5, a.dailogIntroGame6}[lvl];
            assertTrue(next.isShowing());
            if (lvl < 6) {
                // After stage 0 the new stage 1 shows the evasion pair; the other new stages show
                // the attack pair.
                assertPair(a, lvl != 0);
            }
        }
        // The last dialog's button leaves for Abilities and finishes Intro.
        a.dailogIntroGame6.findViewById(R.id.btn_intro_game6).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Abilities.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // 4. A lost fight keeps the stage, restarts it and shows the stage's dialog.
    @Test
    public void losingKeepsTheStage() throws Exception {
        // Stages 1 to 3 with HP 1, so one enemy hit loses; EnemyHp is reset every turn so the
        // player cannot win first.
        for (int lvl = 1; lvl <= 3; lvl++) {
            Intro a = start(lvl, 0);
            a.myHp = 1;
            Dialog shown = lvl == 1 ? a.dIntro1_3 : lvl == 2 ? a.dIntro2_1 : a.d_res;
            play(a, shown::isShowing, () -> a.EnemyHp = 8);
            assertEquals(lvl, bank.getIntroLVL());
            assertEquals(lvl, a.introLvl);
            // Losing restores HP to 10 in the field, the label and the bar, and the stage stays
            // the same in both Bank and activity.
            assertEquals(10, a.myHp);
            assertEquals("10", text(a.myHpCount));
            assertEquals(10, a.pbMyHp.getProgress());
            assertPair(a, lvl != 1);
        }
    }

    // 5. From stage 5 the fatal and heal offers show, cost 40 gold and open three slots.
    @Test
    public void fatalAndHealOffersFromStageFive() throws Exception {
        // Stage 5 with 0 saved gold; gold is set on the activity field before each round instead.
        Intro a = start(5, 0);
        Button[] fatals = {a.Fatal1, a.Fatal2, a.Fatal3};
        Button[] heals = {a.Heal1, a.Heal2, a.Heal3};
        int[] marks = {R.drawable.t_n, R.drawable.l_n, R.drawable.r_n};
        boolean won = false, lost = false;
        // At least three rounds so each slot index 0, 1 and 2 is picked once, and at most 40,
        // until a right and a wrong pick have both happened.
        for (int i = 0; i < 40 && (i < 3 || !won || !lost); i++) {
            // Sets up the conditions under which play waits for the fatal offer button: 40 gold,
            // one fatal left and the enemy at HP 2.
            a.gold = 40;
            a.fatalsLeft = 1;
            a.EnemyHp = 2;
            play(a, () -> a.FatalsOpen.getVisibility() == View.VISIBLE, () -> a.myHp = 10);
            // The offer's dialog is checked only on the offer's first appearance.
            assertTrue(i > 0 || a.dOpenFatal.isShowing());
            int lvl = a.introLvl;
            int enemyHp = a.EnemyHp;
            // Buying spends the 40 gold, so 40 − 40 leaves 0 in the Bank and the label, and the
            // three slots replace the button pairs.
            tap(a.FatalsOpen);
            assertEquals(0, bank.getGOLD());
            assertEquals("0", text(a.goldCount));
            assertSlots(a, fatals);
            // Picks slot i % 3, cycling through 0, 1 and 2 over the rounds.
            boolean right = pickSlot(a, fatals, i % 3, marks);
            won |= right;
            if (right) {
                // A right fatal pick wins the stage at once: the stage goes up by one, the enemy
                // is back at 8, the win dialog shows and the attack pair returns. A wrong pick
                // leaves enemy HP as it was and shows the evasion pair.
                assertEquals(lvl + 1, a.introLvl);
                assertEquals(8, a.EnemyHp);
                assertTrue(a.dWinAfterFatal.isShowing());
                a.dWinAfterFatal.dismiss();
                assertPair(a, true);
            } else {
                lost = true;
                assertEquals(enemyHp, a.EnemyHp);
                assertPair(a, false);
            }
        }
        assertTrue(won && lost);

        won = false;
        lost = false;
        for (int i = 0; i < 40 && (i < 3 || !won || !lost); i++) {
            a.gold = 40;
            a.healsLeft = 1;
            // Own HP 2, with the enemy held at 8 during play, is the setup in which play waits for
            // the heal offer.
            a.myHp = 2;
            play(a, () -> a.HealsOpen.getVisibility() == View.VISIBLE, () -> a.EnemyHp = 8);
            assertTrue(i > 0 || a.dOpenHeal.isShowing());
            int hp = a.myHp;
            tap(a.HealsOpen);
            assertEquals(0, bank.getGOLD());
            assertSlots(a, heals);
            boolean right = pickSlot(a, heals, i % 3, marks);
            won |= right;
            if (right) {
                // A right heal sets HP to 5; a wrong pick keeps HP and shows the evasion pair.
                assertEquals(5, a.myHp);
                assertEquals("5", text(a.myHpCount));
                assertTrue(a.dWinAfterHeal.isShowing());
                a.dWinAfterHeal.dismiss();
                assertPair(a, true);
            } else {
                lost = true;
                assertEquals(hp, a.myHp);
                assertPair(a, false);
            }
        }
        assertTrue(won && lost);
    }

    // 6. The vibration item toggles vibration on a miss; back returns to the main menu.
    @Test
    public void vibrationSwitchAndBackKey() throws Exception {
        Intro a = start(0, 0);
        // Inflates the options menu into a RoboMenu; the vibration item is its last item.
        RoboMenu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        MenuItem vib = menu.getItem(menu.size() - 1);
        assertEquals(a.getString(R.string.vib), vib.getTitle().toString());
        Vibrator vibrator = a.mVibrator;
        // The first selection checks the item and the second unchecks it; after each, a miss must
        // vibrate only when the item is checked.
        for (boolean on : new boolean[]{true, false}) {
            a.onOptionsItemSelected(vib);
            assertEquals(on, vib.isChecked());
            // Clears earlier vibration so the check below reflects this round's miss only.
            vibrator.cancel();
            // Plays until a miss, keeping the enemy at 8 so no hit wins the stage.
            do {
                a.EnemyHp = 8;
                turn(a);
            } while (Intro.hitFlag1 == 1);
            assertEquals(on, shadowOf(vibrator).isVibrating());
        }
        // Back through dispatchKeyEvent returns to MainActivity and finishes Intro.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // Rule: back during the pause after the winning hit opens no dialog on the closed screen.
    @Test
    public void backDuringTheWinningHitsPauseShowsNoDialog() throws Exception {
        Intro a = start(0, 0);
        // Repeats until a hit lands with the enemy at 1, which would win the stage, and back is
        // sent while that turn's worker is still running.
        for (int i = 0; i < 80 && !a.isFinishing(); i++) {
            a.EnemyHp = 1;
            tapAndWait(a.AttackLeft, () -> {
                if (Intro.hitFlag1 == 1) {
                    // Back is pressed between the winning hit and its queued posts, so those posts
                    // then run on a finishing activity.
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
            idle();
        }
        assertTrue(a.isFinishing());
        // No next-stage dialog shows and stage 0 stays saved, so the interrupted win is not
        // recorded.
        assertFalse(a.dailogIntroGame2.isShowing());
        assertEquals(0, bank.getIntroLVL());
    }

    // Rule: stage 1 stays on evasion (toast on a dodge, hint on the 3rd); from stage 2 the turn passes.
    @Test
    public void turnPassesAsTheStageSays() throws Exception {
        Intro a = start(1, 0);
        // Primes the dodge counter so the first dodge is the 3rd, bringing dIntro1_1 and a toast.
        a.evasionCount = 2;
        boolean dodged = false, hit = false;
        for (int i = 0; i < 60 && (!dodged || !hit); i++) {
            a.myHp = 10;
            if (dodged) {
                // After the first dodge the counter restarts at 0, well below the 5 that the win
                // test presets to finish stage 1.
                a.evasionCount = 0;
            }
            int hp = a.myHp;
            tap(i % 2 == 0 ? a.EvasionLeft : a.EvasionRight);
            if (Intro.hitFlag1 == 1) {
                hit = true;
                assertEquals(hp - 1, a.myHp);
                assertEquals(String.valueOf(a.myHp), text(a.myHpCount));
                assertEquals(a.myHp, a.pbMyHp.getProgress());
            } else if (!dodged) {
                dodged = true;
                assertTrue(a.dIntro1_1.isShowing());
                assertTrue(ShadowToast.getLatestToast() != null);
            }
            // In stage 1 the evasion pair shows after hits and dodges alike.
            assertPair(a, false);
        }
        assertTrue(dodged && hit);

        a = start(2, 0);
        boolean toEvasion = false, toAttack = false;
        for (int i = 0; i < 60 && (!toEvasion || !toAttack); i++) {
            a.EnemyHp = 8;
            a.myHp = 10;
            // Which pair showed before this turn.
            boolean attacking = a.AttackLeft.getVisibility() == View.VISIBLE;
            turn(a);
            boolean landed = Intro.hitFlag1 == 1;
            if (attacking && !landed) toEvasion = true;
            if (!attacking && !landed) toAttack = true;
            // A landed hit keeps the turn and a miss or dodge passes it: a landed attack stays on
            // attack, an evasion that is hit stays on evasion, and a miss or dodge swaps the
            // pairs.
            assertPair(a, attacking == landed);
        }
        assertTrue(toEvasion && toAttack);
    }

    // Rule: the offers need stage 5 or more and at least 40 gold.
    @Test
    public void offersNeedStageFiveAndFortyGold() throws Exception {
        // Each case misses one condition: stage 4 with ample gold, or stage 5 one gold short of
        // 40.
        int[][] cases = {{4, 100}, {5, 39}};
        for (int[] c : cases) {
            Intro a = start(c[0], c[1]);
            for (int i = 0; i < 2; i++) {
                // Both sides at HP 2, the low values at which the offer test sees the buttons
                // appear.
                a.EnemyHp = 2;
                a.myHp = 2;
                turn(a);
                assertEquals(View.INVISIBLE, a.FatalsOpen.getVisibility());
                assertEquals(View.INVISIBLE, a.HealsOpen.getVisibility());
            }
        }
    }

    /** Saves stage and gold, then opens Intro as the main menu's Start does. */
    private Intro start(int lvl, int gold) {
        // Stage and gold go to the Bank before MainActivity is built, so the menu and Intro both
        // see them.
        bank.saveIntroLVL(lvl);
        bank.saveGOLD(gold);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At these stages Start must route to Intro; the intent it starts is reused to build
        // Intro.
        main.findViewById(R.id.btn_start_main).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        Intro a = Robolectric.buildActivity(Intro.class, next).setup().get();
        assertEquals(String.valueOf(gold), text(a.goldCount));
        return a;
    }

    /** Taps the pair on show until done holds, running each before every tap. */
    private void play(Intro a, BooleanSupplier done, Runnable each) throws InterruptedException {
        // At most 80 turns; the assert after the loop fails the test if done never held.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            each.run();
            turn(a);
        }
        assertTrue(done.getAsBoolean());
    }

    private void turn(Intro a) throws InterruptedException {
        // Odd counts pick the right button and even counts the left; the counter carries across
        // calls.
        boolean right = (taps++ & 1) == 1;
        // A visible attack pair means the player attacks this turn; otherwise the evasion pair is
        // tapped.
        if (a.AttackLeft.getVisibility() == View.VISIBLE) {
            tap(right ? a.AttackRight : a.AttackLeft);
        } else {
            tap(right ? a.EvasionRight : a.EvasionLeft);
        }
    }

    /** Taps a slot; on a miss checks that the right slot is marked. Returns whether it was right. */
    private boolean pickSlot(Intro a, Button[] slots, int k, int[] marks) throws InterruptedException {
        // Waits for the worker but leaves its posts queued, so the right slot's mark can be seen
        // before later posts hide the slots.
        tapAndWait(slots[k]);
        // Read after the thread has ended, when correctSlot holds this round's answer.
        int right = Intro.correctSlot;
        if (right != k) {
            // marks[j] is the drawable slot j shows when it was right and another slot was picked;
            // runUntil returns false if the queue empties before it shows.
            assertTrue(runUntil(() -> marks[right] == shadowOf(slots[right].getBackground()).getCreatedFromResId()));
        }
        idle();
        // All slots are hidden again after the pick, right or wrong.
        for (Button b : slots) {
            assertEquals(View.INVISIBLE, b.getVisibility());
        }
        return right == k;
    }

    /**
     * Slots shown and both pairs hidden; only the left button of each pair is checked.
     */
    private void assertSlots(Intro a, Button[] slots) {
        for (Button b : slots) {
            assertEquals(View.VISIBLE, b.getVisibility());
        }
        assertEquals(View.INVISIBLE, a.AttackLeft.getVisibility());
        assertEquals(View.INVISIBLE, a.EvasionLeft.getVisibility());
    }

    /**
     * true expects the attack pair shown and the evasion pair hidden; false expects the reverse.
     */
    private void assertPair(Intro a, boolean attack) {
        int on = View.VISIBLE, off = View.INVISIBLE;
        assertEquals(attack ? on : off, a.AttackLeft.getVisibility());
        assertEquals(attack ? on : off, a.AttackRight.getVisibility());
        assertEquals(attack ? off : on, a.EvasionLeft.getVisibility());
        assertEquals(attack ? off : on, a.EvasionRight.getVisibility());
    }

    private void tap(View button) throws InterruptedException {
        tapAndWait(button);
        idle();
    }

    /** Taps and waits for the turn's worker thread (it sleeps a real second), leaving its posts queued. */
    private void tapAndWait(View button) throws InterruptedException {
        tapAndWait(button, () -> { });
    }

    /** As tapAndWait, running `held` while the worker thread sleeps. */
    private void tapAndWait(View button, Runnable held) throws InterruptedException {
        // Snapshot of live threads, so the turn's new worker can be told apart from threads that
        // already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        button.performClick();
        // held runs right after the click, while the worker thread is still running.
        held.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joins only new threads with the "Thread-" prefix that Thread gives unnamed threads;
            // a thread still alive after the 10 s join fails the test.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
    }

    /** Runs queued main-looper tasks one at a time until cond holds; false if the queue ran dry first. */
    private boolean runUntil(BooleanSupplier cond) {
        // Steps the paused main looper task by task, unlike idle, which would run everything and
        // skip the passing states a test wants to see.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!cond.getAsBoolean()) {
            if (main.isIdle()) {
                return false;
            }
            main.runOneTask();
        }
        return true;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }
}
