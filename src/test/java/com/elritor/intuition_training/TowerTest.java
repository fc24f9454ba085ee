/*
 * Drives the tower mode's two screens, Championship (the floor picker) and GameTower (the fight),
 * under Robolectric, against the saved state of a Bank bound before every test. Each test seeds
 * the bank and builds an activity, either from scratch or from an intent another activity fired.
 * It then taps buttons or sends the back key and checks dialogs, button visibility, background art
 * and the next activity started. tap waits for the turn's new worker threads and then idles the
 * main looper, so each move's result is in place before it is asserted. Fight outcomes are random,
 * so checks branch on GameTower.roll1 and GameTower.chosenSlot.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tower: Championship's seven floors and GameTower's fights, up to the finished tower. */
@RunWith(RobolectricTestRunner.class)
public class TowerTest {

    /**
     * Rebound before every test. All saved values a test seeds or checks go through it, and they
     * carry over between the activities one test builds.
     */
    private Bank bank;

    @Before
    public void bindBankToThisTestsApp() throws Exception {
        // Runs before every test, so the bank is in place before any activity reads it.
        bank = TestBank.bindToThisTest();
    }

    // Job 1: from the menu's tower button to the current floor's fight.
    @Test
    public void menuOpensChampionshipWhoseCurrentFloorStartsTheFight() throws Exception {
        // Seeds a player past the intro with 300 gold, saved floor 2 and the third tattoo owned.
        bank.saveIntro(1);
        bank.saveIntroLVL(7);
        bank.saveGOLD(300);
        bank.saveIntrotower(1);
        bank.saveLVLTower(2);
        bank.saveAbil_t3(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.btn_championship_main));
        assertTrue(main.dialogGoTower.isShowing());
        tap(main.dialogGoTower.findViewById(R.id.btn_go_tower));
        // Entering the tower takes 300 gold down to 100, a cost of 200, and sets the in-tower flag
        // to 1.
        assertEquals(100, bank.getGOLD());
        assertEquals(1, bank.getInTower());
        // Builds Championship from the very intent the menu fired, as the app would.
        Championship c = Robolectric.buildActivity(Championship.class, started(main, Championship.class)).setup().get();
        assertTrue(c.d_intro_tower.isShowing());
        assertEquals(1, bank.getIntrotower());
        // Saved floor 2 with the third tattoo owned: floor index 3 is the current one.
        int[] art = {R.drawable.btn_tower1_green, R.drawable.btn_tower2_green, R.drawable.btn_tower3_green,
                R.drawable.btn_tower4_dr, R.drawable.btn_tower5_gray, R.drawable.btn_tower6_gray, R.drawable.btn_tower7_gray};
        // Floors are compared by background resource id: green floors are behind the player, the
        // dr floor is current and gray floors are ahead.
        Button[] floors = floors(c);
        for (int i = 0; i < 7; i++) assertEquals("floor " + (i + 1), art[i], art(floors[i]));
        // A passed floor opens dialogFreeGuard, a floor ahead opens dialogClose, and only the
        // current floor starts a fight.
        tap(c.btn_lvl2);
        assertTrue(c.dialogFreeGuard.isShowing());
        tap(c.btn_lvl5);
        assertTrue(c.dialogClose.isShowing());
        tap(c.btn_lvl4);
        // The lvltower extra is zero-based, so btn_lvl4 sends 3.
        assertEquals(3, started(c, GameTower.class).getIntExtra("lvltower", -1));
        assertTrue(c.isFinishing());
    }

    // Job 2: a locked seventh floor shows its dialog and leaves every floor button usable.
    @Test
    public void lockedSeventhFloorLeavesFloorsEnabled() throws Exception {
        // Saved floor 0 while in the tower, with no tattoos owned, so floor 7 is ahead and locked.
        Championship c = tower(0, 1);
        tap(c.btn_lvl7);
        assertTrue(c.dialogClose.isShowing());
        for (Button b : floors(c)) assertTrue(b.isEnabled());
        c.dialogClose.dismiss();
        // With the dialog gone, the current first floor starts the fight with index 0.
        tap(c.btn_lvl1);
        assertEquals(0, started(c, GameTower.class).getIntExtra("lvltower", -1));
    }

    // Job 3: Championship's back key, before and after the tower is finished.
    @Test
    public void championshipBackKeyAsksBeforeLeavingUnfinishedTower() throws Exception {
        // Floor 4 saved with in-tower 1, an unfinished tower.
        Championship c = tower(4, 1);
        back(c);
        assertTrue(c.dialogLeave.isShowing());
        // btn_leave_tower_start only closes the dialog: nothing is started and floor 4 stays
        // saved.
        tap(c.dialogLeave.findViewById(R.id.btn_leave_tower_start));
        assertFalse(c.dialogLeave.isShowing());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals(4, bank.getLVLTower());
        back(c);
        // btn_not_leave_tower_start resets both saved values to 0 and goes back to MainActivity.
        tap(c.dialogLeave.findViewById(R.id.btn_not_leave_tower_start));
        assertEquals(0, bank.getInTower());
        assertEquals(0, bank.getLVLTower());
        started(c, MainActivity.class);
        assertTrue(c.isFinishing());

        // Floor 7 saved with in-tower 2, the finished tower: back leaves at once, with no dialog,
        // and keeps in-tower at 2.
        Championship done = tower(7, 2);
        back(done);
        assertFalse(done.dialogLeave.isShowing());
        started(done, MainActivity.class);
        assertEquals(2, bank.getInTower());
    }

    // Job 4: each floor's enemy and HP, and the fight opening with a dodge.
    @Test
    public void fightShowsFloorEnemyAndHpThenDodgeTurn() throws Exception {
        // HP and enemy art by zero-based floor index. After the loop g holds floor index 6, whose
        // fight is used for the opening-turn checks.
        int[] hp = {12, 16, 20, 28, 40, 80, 10};
        int[] enemy = {R.drawable.enemy_tower0, R.drawable.enemy_tower1, R.drawable.enemy_tower2,
                R.drawable.enemy_tower3, R.drawable.enemy_tower4, R.drawable.enemy_tower5, R.drawable.enemy_tower6};
        GameTower g = null;
        for (int f = 0; f < 7; f++) {
            g = fight(f);
            assertEquals(enemy[f], art(g.enemyImg));
            assertEquals(hp[f], g.EnemyHp);
            assertEquals(String.valueOf(hp[f]), g.enemyHpCount.getText().toString());
        }
        assertEquals(View.VISIBLE, g.EvasionLeft.getVisibility());
        assertEquals(View.INVISIBLE, g.AttackLeft.getVisibility());
        // Plays the opening dodge and checks its outcome against the roll.
        checkedMove(g);
    }

    // Job 5: winning a floor, winning the seventh, and the menu's finished tower.
    @Test
    public void winningSavesNextFloorAndSeventhFinishesTower() throws Exception {
        bank.saveInTower(1);
        bank.saveLVLTower(2);
        ActivityController<GameTower> ctl = fightController(2);
        GameTower g = ctl.get();
        // Enemy HP 1 makes the first hit win, and 100 HP means failed dodges can't lose first.
        g.EnemyHp = 1;
        g.myHp = 100;
        play(g, () -> g.dialogWin.isShowing());
        assertEquals(3, bank.getLVLTower());
        tap(g.dialogWin.findViewById(R.id.btn_win_tower));
        Intent next = started(g, Championship.class);
        // Pausing and destroying the fight after a win keeps floor 3, unlike pausing a fight under
        // way, which resets it.
        ctl.pause().stop().destroy();
        assertEquals(3, bank.getLVLTower());
        assertEquals(1, bank.getInTower());
        Championship c = Robolectric.buildActivity(Championship.class, next).setup().get();
        // The next floor, index 3, is now the current one.
        assertEquals(R.drawable.btn_tower4_dr, art(c.btn_lvl4));

        // Floor index 6 is the seventh floor: a win there shows dialogWinEnd instead of dialogWin
        // and saves floor 7 with in-tower 2.
        GameTower last = fight(6);
        last.EnemyHp = 1;
        last.myHp = 100;
        play(last, () -> last.dialogWinEnd.isShowing());
        assertFalse(last.dialogWin.isShowing());
        assertEquals(7, bank.getLVLTower());
        assertEquals(2, bank.getInTower());
        tap(last.dialogWinEnd.findViewById(R.id.btn_win_tower_end));
        started(last, Championship.class);
        // Intro set as in the first test, so the menu builds with the finished-tower art on its
        // tower button.
        bank.saveIntro(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.btn_m_tower_end, art(main.findViewById(R.id.btn_championship_main)));
    }

    // Job 6: GameTower's back key and leaving a fight under way.
    @Test
    public void fightBackKeyAndPauseLeaveTheTower() throws Exception {
        // Floor 3 saved and fight index 3 opened, so every reset below is visible.
        bank.saveInTower(1);
        bank.saveLVLTower(3);
        GameTower g = fight(3);
        back(g);
        assertTrue(g.dialogLeave.isShowing());
        // btn_not_leave_tower closes the dialog and keeps the floor and the in-tower flag.
        tap(g.dialogLeave.findViewById(R.id.btn_not_leave_tower));
        assertFalse(g.dialogLeave.isShowing());
        assertEquals(3, bank.getLVLTower());
        assertEquals(1, bank.getInTower());
        back(g);
        // btn_leave_tower resets both values and returns to MainActivity.
        tap(g.dialogLeave.findViewById(R.id.btn_leave_tower));
        assertEquals(0, bank.getLVLTower());
        assertEquals(0, bank.getInTower());
        started(g, MainActivity.class);

        bank.saveInTower(1);
        bank.saveLVLTower(3);
        // Only pausing a running fight, with no dialog at all, resets both values just as leaving
        // does.
        fightController(3).pause();
        assertEquals(0, bank.getLVLTower());
        assertEquals(0, bank.getInTower());
    }

    // Leaving during the pause after the winning hit keeps the reset: the closed fight wins no floor.
    @Test
    public void leavingDuringTheWinningHitsPauseKeepsTheReset() throws Exception {
        bank.saveInTower(1);
        bank.saveLVLTower(3);
        GameTower g = fight(3);
        // Up to 40 moves with enemy HP 1, so any hit would win the floor. 100 HP each round keeps
        // failed dodges from ending the loop.
        for (int i = 0; i < 40 && !g.isFinishing(); i++) {
            g.myHp = 100;
            g.EnemyHp = 1;
            boolean attack = g.AttackLeft.getVisibility() == View.VISIBLE;
            // The runnable runs after the click while the worker thread still waits, so the leave
            // lands before the winning hit is applied.
            tap(attack ? g.AttackLeft : g.EvasionLeft, () -> {
                // On an attack, roll1 == 1 is a hit, the same rule checkedMove uses.
                if (attack && GameTower.roll1 == 1) {
                    g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    g.dialogLeave.findViewById(R.id.btn_leave_tower).performClick();
                }
            });
        }
        assertTrue(g.isFinishing());
        assertEquals(0, bank.getLVLTower());
        assertEquals(0, bank.getInTower());
        assertFalse(g.dialogWin.isShowing());
    }

    // Floor choice: owned tattoos are skipped only in an unbroken chain, and the finished tower.
    @Test
    public void championshipFloorRules() throws Exception {
        // Only the second tattoo is owned, so the chain breaks at the first floor: floor index 0
        // stays current, floor 2 shows as passed and floor 3 stays gray.
        bank.saveAbil_t2(1);
        Championship gap = tower(0, 1);
        assertEquals(0, gap.lvl);
        assertEquals(R.drawable.btn_tower1_dr, art(gap.btn_lvl1));
        assertEquals(R.drawable.btn_tower2_green, art(gap.btn_lvl2));
        assertEquals(R.drawable.btn_tower3_gray, art(gap.btn_lvl3));
        tap(gap.btn_lvl2);
        assertTrue(gap.dialogFreeGuard.isShowing());

        // Tattoos 1 to 5 owned in an unbroken chain skip floors 1 to 5 and make floor 6 (index 5)
        // current.
        bank.saveAbil_t1(1); bank.saveAbil_t3(1); bank.saveAbil_t4(1); bank.saveAbil_t5(1);
        Championship chain = tower(0, 1);
        assertEquals(R.drawable.btn_tower5_green, art(chain.btn_lvl5));
        assertEquals(R.drawable.btn_tower6_dr, art(chain.btn_lvl6));
        assertEquals(R.drawable.btn_tower7_gray, art(chain.btn_lvl7));
        tap(chain.btn_lvl6);
        assertEquals(5, started(chain, GameTower.class).getIntExtra("lvltower", -1));

        // Intro flag set and tower finished: there is no intro dialog, the background is the win
        // art, every floor is green, and floor 7 opens dialogFreeTower instead of dialogClose.
        bank.saveIntrotower(1);
        Championship done = tower(7, 2);
        assertNull(done.d_intro_tower);
        assertEquals(R.drawable.tower_main_win, art(done.mConstraintLayout));
        assertEquals(R.drawable.btn_tower6_green, art(done.btn_lvl6));
        assertEquals(R.drawable.btn_tower7_green, art(done.btn_lvl7));
        tap(done.btn_lvl7);
        assertTrue(done.dialogFreeTower.isShowing());
        assertFalse(done.dialogClose.isShowing());
    }

    // Dodges and hits: a failed dodge costs 1 HP and keeps dodging, a dodge passes to attack;
    // a hit deals 1 (every fourth in a row ddForAbil^(n/4)) and keeps attacking, a miss passes back.
    @Test
    public void dodgeAndAttackRules() throws Exception {
        // With this ability bought, checkedMove expects a fourth hit in a row to deal 2 to the
        // power combo/4, for example 2 at combo 4.
        bank.saveAbil_dd(1);
        GameTower g = fight(5);
        g.myHp = 100;
        // seen: failed dodge, dodge, miss, fourth hit in a row (2 damage), plain hit (1 damage)
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 40 && !(seen[0] && seen[1] && seen[2] && seen[3] && seen[4]); i++) {
            boolean attack = g.AttackLeft.getVisibility() == View.VISIBLE;
            // Setting comboCount to 3 makes the next hit a fourth in a row until one has been
            // seen.
            if (attack && !seen[3]) g.comboCount = 3;
            int combo = g.comboCount + 1;
            boolean good = checkedMove(g);
            // Maps each move to its slot: failed dodge 0, dodge 1, miss 2, fourth hit 3 and plain
            // hit 4. For example an attack that hits at combo 4 gives 2 + 1 = 3.
            seen[attack && good && combo % 4 != 0 ? 4 : (attack ? 2 : 0) + (good ? 1 : 0)] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3] && seen[4]);
    }

    // Lightning: offered at a quarter of the enemy's HP with 40 gold, costs 40, one use; a right
    // guess wins the floor, a wrong one hands the turn to the enemy.
    @Test
    public void lightningRules() throws Exception {
        // Exactly 40 gold, so buying lightning leaves 0.
        bank.saveGOLD(40);
        GameTower g = fight(0);
        g.myHp = 100;
        // Floor index 0 starts at 12 HP, so 4 is above a quarter (3) and lightning stays hidden.
        // Dodges don't touch enemy HP, so it is still 4 when the attack turn comes.
        g.EnemyHp = 4;
        play(g, () -> g.AttackLeft.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, g.FatalsOpen.getVisibility());
        g.EnemyHp = 3;
        play(g, () -> g.FatalsOpen.getVisibility() == View.VISIBLE);
        int enemyHp = g.EnemyHp;
        // Opening lightning spends the gold and the single use, shows the slot buttons and hides
        // both move buttons.
        tap(g.FatalsOpen);
        assertEquals(0, bank.getGOLD());
        assertEquals(0, g.fatalsLeft);
        assertEquals(View.VISIBLE, g.Fatal2.getVisibility());
        assertEquals(View.INVISIBLE, g.AttackLeft.getVisibility());
        assertEquals(View.INVISIBLE, g.EvasionLeft.getVisibility());
        tap(g.Fatal2);
        // Fatal2 is slot 1: when chosenSlot matches, the enemy drops to 0 and floor 1 is saved.
        // Otherwise HP is unchanged and the turn goes to a dodge.
        if (GameTower.chosenSlot == 1) {
            assertEquals(0, g.EnemyHp);
            assertTrue(g.dialogWin.isShowing());
            assertEquals(1, bank.getLVLTower());
        } else {
            assertEquals(enemyHp, g.EnemyHp);
            assertFalse(g.dialogWin.isShowing());
            assertEquals(View.INVISIBLE, g.Fatal2.getVisibility());
            assertEquals(View.VISIBLE, g.EvasionLeft.getVisibility());
            assertTrue(g.EvasionLeft.isEnabled());
        }
    }

    // Heal: offered at 2 HP or less with 40 gold (health ability 0), costs 40, one use; a right
    // guess brings HP to 5 and the attack turn, a wrong one keeps the enemy's turn.
    @Test
    public void healRules() throws Exception {
        bank.saveGOLD(40);
        GameTower g = fight(5);
        // 2 HP is the heal threshold, so moves run until HealsOpen shows.
        g.myHp = 2;
        play(g, () -> g.HealsOpen.getVisibility() == View.VISIBLE);
        int myHp = g.myHp;
        tap(g.HealsOpen);
        assertEquals(0, bank.getGOLD());
        assertEquals(0, g.healsLeft);
        assertEquals(View.VISIBLE, g.Heal3.getVisibility());
        tap(g.Heal3);
        assertEquals(View.INVISIBLE, g.Heal3.getVisibility());
        // Heal3 is slot 2: a right guess sets HP to 5 and gives the attack turn, a wrong one
        // leaves HP as it was and keeps dodging.
        if (GameTower.chosenSlot == 2) {
            assertEquals(5, g.myHp);
            assertEquals("5", g.myHpCount.getText().toString());
            assertEquals(View.VISIBLE, g.AttackLeft.getVisibility());
        } else {
            assertEquals(myHp, g.myHp);
            assertEquals(View.VISIBLE, g.EvasionLeft.getVisibility());
        }
    }

    // Losing: the tower and floor are reset and the lose dialog leads to the menu.
    @Test
    public void losingResetsTowerAndLeadsToMenu() throws Exception {
        bank.saveInTower(1);
        bank.saveLVLTower(4);
        GameTower g = fight(4);
        // At 1 HP the first failed dodge loses.
        g.myHp = 1;
        play(g, () -> g.dialogLose.isShowing());
        assertEquals(0, g.myHp);
        assertEquals(0, bank.getInTower());
        assertEquals(0, bank.getLVLTower());
        // The lose dialog's button goes to the menu and finishes the fight.
        tap(g.dialogLose.findViewById(R.id.btn_lose_tower));
        started(g, MainActivity.class);
        assertTrue(g.isFinishing());
    }

    /** Taps the visible move button and checks the turn against the roll; true if it went the player's way. */
    private boolean checkedMove(GameTower g) throws Exception {
        // Reads the state before the move. A move is good when an attack hits (roll1 == 1) or a
        // dodge succeeds (roll1 != 1).
        boolean attack = g.AttackLeft.getVisibility() == View.VISIBLE;
        int myHp = g.myHp, enemyHp = g.EnemyHp, combo = g.comboCount + 1, dodges = g.evasionCount;
        move(g);
        boolean good = attack == (GameTower.roll1 == 1);
        if (attack && good) {
            // Damage for the n-th hit in a row: comboCount 3 before gives combo 4 and 2^(4/4) = 2,
            // while combo 5 deals 1.
            int dmg = combo % 4 == 0 ? (int) Math.pow(2, combo / 4) : 1;
            assertEquals(enemyHp - dmg, g.EnemyHp);
            assertEquals(combo, g.comboCount);
        } else if (attack) {
            assertEquals(enemyHp, g.EnemyHp);
            // A miss leaves enemy HP alone and resets the combo to 0.
            assertEquals(0, g.comboCount);
        } else if (good) {
            assertEquals(myHp, g.myHp);
            assertEquals(dodges + 1, g.evasionCount);
        } else {
            assertEquals(myHp - 1, g.myHp);
            assertEquals(String.valueOf(myHp - 1), g.myHpCount.getText().toString());
        }
        // A good move keeps or gives the attack turn, and any other move leaves the dodge turn
        // showing. Only one of the two buttons is visible.
        Button shown = good ? g.AttackLeft : g.EvasionLeft;
        Button hidden = good ? g.EvasionLeft : g.AttackLeft;
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.isEnabled());
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        return good;
    }

    private void move(GameTower g) throws Exception {
        // Taps whichever move button shows, attack or dodge.
        tap(g.AttackLeft.getVisibility() == View.VISIBLE ? g.AttackLeft : g.EvasionLeft);
    }

    private void play(GameTower g, BooleanSupplier end) throws Exception {
        // At most 40 moves. The assert fails the test if the end state never came.
        for (int i = 0; i < 40 && !end.getAsBoolean(); i++) move(g);
        assertTrue(end.getAsBoolean());
    }

    /** Clicks an enabled view, waits for the turn's worker thread to end, then runs the main looper. */
    private void tap(View v) throws Exception {
        tap(v, null);
    }

    /** As tap, running `held` while the turn's worker thread waits. */
    private void tap(View v, Runnable held) throws Exception {
        // A disabled button is a test failure, since performClick would not reach the game.
        assertTrue(v.isEnabled());
        // Snapshots the running threads so only threads started by this click are joined
        // afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        assertTrue(v.performClick());
        if (held != null) held.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Joins new threads whose names start with Thread-, waiting at most 5 seconds for
            // each.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        }
        // Runs whatever the turn posted to the main looper, so the views show the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back(Activity a) {
        // Sends only the key-down event, then idles the looper so any dialog is shown.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Championship tower(int lvl, int inTower) {
        // Saved before building, so the activity reads these values as it is created.
        bank.saveLVLTower(lvl);
        bank.saveInTower(inTower);
        return Robolectric.buildActivity(Championship.class).setup().get();
    }

    private ActivityController<GameTower> fightController(int floor) {
        // The floor travels in the lvltower extra, just as Championship sends it. setup runs
        // create, start and resume, and the controller is returned for later pause and destroy
        // calls.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameTower.class).putExtra("lvltower", floor);
        return Robolectric.buildActivity(GameTower.class, i).setup();
    }

    private GameTower fight(int floor) {
        return fightController(floor).get();
    }

    private Intent started(Activity a, Class<?> to) {
        // Takes the next activity started and checks its target class. If nothing was started, it
        // fails with a null pointer.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Button[] floors(Championship c) {
        return new Button[]{c.btn_lvl1, c.btn_lvl2, c.btn_lvl3, c.btn_lvl4, c.btn_lvl5, c.btn_lvl6, c.btn_lvl7};
    }

    private static int art(View v) {
        // The resource id the background drawable was created from, compared against R.drawable
        // ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
