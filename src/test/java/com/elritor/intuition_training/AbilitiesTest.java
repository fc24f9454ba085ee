/*
 * Drives the tattoo shop screen through Robolectric. Each test saves gold and owned levels into
 * the Bank, builds Abilities, then taps shop buttons and dialog buttons. It then checks the saved
 * values, the gold label and the background drawables. Shop buttons open their dialogs from a
 * worker thread, so tap polls the main looper until a new dialog appears, while click only idles
 * the looper once after a dialog button. The hp and dd unlock rules are restated in the last test
 * as boolean formulas and checked state by state.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tattoo shop: opening, buying, declining, too little gold, locked items and back. */
@RunWith(RobolectricTestRunner.class)
public class AbilitiesTest {

    /**
     * Bank returned by TestBank for this test; the activity under test uses the same store, so
     * values saved here show on screen and purchases show up here.
     */
    private Bank bank;

    @Before
    public void bindBankToThisTest() throws Exception {
        bank = TestBank.bindToThisTest();
    }

    /**
     * Values are saved before the activity is built, because setup runs creation, start and
     * resume, and the screen shows gold and levels from the Bank during them.
     */
    private Abilities open(int gold, int hp, int dd) {
        bank.saveGOLD(gold);
        bank.saveAbil_hp(hp);
        bank.saveAbil_dd(dd);
        return Robolectric.buildActivity(Abilities.class).setup().get();
    }

    /** Taps a shop button and waits for its worker thread to post the dialog it opens. */
    private Dialog tap(Abilities a, int id) {
        // Remembers the current latest dialog, because success means a different Dialog object
        // becoming latest; a tap that reshows the dialog that is already latest would wait the
        // full 5 seconds and fail.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        // Real-time deadline of 5000 ms. The worker thread runs outside the paused looper, so the
        // loop idles the main looper to run whatever it posted and yields to let the thread
        // progress.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // One last idle runs tasks posted between the final check and now.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame("no dialog opened", before, d);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Idles after the click so posted UI updates such as the gold label and backgrounds are done
     * before assertions.
     */
    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resource id the view's background was created from, read from the drawable's shadow; tests
     * compare it with R.drawable ids to tell owned "_act", buyable "_dr" and locked "_cl" art
     * apart.
     */
    private int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private int bg(Abilities a, int id) {
        return bg(a.findViewById(id));
    }

    private String goldText(Abilities a) {
        return ((TextView) a.findViewById(R.id.tatto_gold)).getText().toString();
    }

    @Test
    public void openShowsIntroGoldAndOwnedLevels() {
        // t2 saved as owned while t1 is not, so the tattoo row shows one owned and one buyable
        // button.
        bank.saveAbil_t2(1);
        Abilities a = open(5000, 1, 2);
        assertSame(a.d_intro_tattoo, ShadowDialog.getLatestDialog());
        assertTrue(a.d_intro_tattoo.isShowing());
        assertEquals("5000", goldText(a));
        assertEquals(R.drawable.girl_dd2, bg(a, R.id.character_img));
        assertEquals(R.drawable.girl_t10, bg(a, R.id.character_img_t1));
        assertEquals(R.drawable.girl_t2, bg(a, R.id.character_img_t2));
        // With hp 1 and dd 2, hp1 is owned, hp2 buyable because hp is 1 and dd at least 1, and hp3
        // locked because it needs hp 2; dd1 and dd2 are owned, and dd3 is locked because it needs
        // hp at least 2.
        assertEquals(R.drawable.btn_hp1_act, bg(a, R.id.abil_hp1));
        assertEquals(R.drawable.btn_hp2_dr, bg(a, R.id.abil_hp2));
        assertEquals(R.drawable.btn_hp3_cl, bg(a, R.id.abil_hp3));
        assertEquals(R.drawable.btn_dd1_act, bg(a, R.id.abil_dd1));
        assertEquals(R.drawable.btn_dd2_act, bg(a, R.id.abil_dd2));
        assertEquals(R.drawable.btn_dd3_cl, bg(a, R.id.abil_dd3));
        assertEquals(R.drawable.btn_t1_dr, bg(a, R.id.btn_t1));
        assertEquals(R.drawable.btn_t2_act, bg(a, R.id.btn_t2));
    }

    @Test
    public void buyingSavesLevelTakesPriceAndShowsGold() {
        Abilities a = open(7000, 0, 0);
        Dialog d = tap(a, R.id.abil_hp1);
        // hp1 costs 2000: 7000 − 2000 leaves 5000 in both the Bank and the label.
        assertSame(a.dialogOpenAbilHP1, d);
        click(d, R.id.btn_open_hp1);
        assertFalse(d.isShowing());
        assertEquals(1, bank.getAbil_hp());
        assertEquals(5000, bank.getGOLD());
        assertEquals("5000", goldText(a));
        assertEquals(R.drawable.btn_hp1_act, bg(a, R.id.abil_hp1));
        assertEquals(R.drawable.girl_hp1, bg(a, R.id.character_img));

        d = tap(a, R.id.btn_t3);
        assertSame(a.dialogOpenAbilT3, d);
        // Declining closes the dialog without saving t3 or charging gold.
        click(d, R.id.btn_not_open_t3);
        assertFalse(d.isShowing());
        assertEquals(0, bank.getAbil_t3());
        assertEquals(5000, bank.getGOLD());
        assertEquals("5000", goldText(a));
        assertEquals(R.drawable.girl_t30, bg(a, R.id.character_img_t3));
        assertEquals(R.drawable.btn_t3_dr, bg(a, R.id.btn_t3));
    }

    @Test
    public void notEnoughGoldShowsToastAndSavesNothing() {
        // 1999 is one short of the 2000 hp1 price, so confirming shows the no-gold toast and
        // neither art nor Bank changes.
        Abilities a = open(1999, 0, 0);
        Dialog d = tap(a, R.id.abil_hp1);
        click(d, R.id.btn_open_hp1);
        assertFalse(d.isShowing());
        Toast t = ShadowToast.getLatestToast();
        assertEquals(R.id.toast_layout_game_no_gold, t.getView().getId());
        assertEquals(0, bank.getAbil_hp());
        assertEquals(1999, bank.getGOLD());
        assertEquals("1999", goldText(a));
        assertEquals(R.drawable.girl_tattoo, bg(a, R.id.character_img));
        assertEquals(R.drawable.btn_hp1_dr, bg(a, R.id.abil_hp1));
    }

    @Test
    public void lockedItemOpensItsInfoDialog() {
        Abilities a = open(100000, 0, 0);
        // hp2 is locked while hp is 0, so its tap shows the info dialog even with plenty of gold,
        // and nothing is bought.
        assertSame(a.dialogAbilHP2Info, tap(a, R.id.abil_hp2));
        assertEquals(0, bank.getAbil_hp());
        assertEquals(100000, bank.getGOLD());
    }

    @Test
    public void backKeyStartsMainActivity() {
        Abilities a = open(0, 0, 0);
        // onKeyDown must return true for back, start MainActivity and finish this screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Every price, bought in unlock order from exactly enough gold, ends at 0. */
    @Test
    public void everyItemTakesItsPriceAndSavesItsLevel() {
        // Starts with the exact sum of all prices, 37000 for the six track levels plus 40000 for
        // the five tattoos, so gold must end at 0.
        Abilities a = open(77000, 0, 0);
        int gold = 77000;
        // Each row holds shop button, purchase button and price. The order follows the unlock
        // rules: dd2 needs hp 1 and dd 1, so it comes after dd1 and hp1, and hp3 needs hp 2 and dd
        // 2.
        Object[][] steps = {
                {R.id.abil_dd1, R.id.btn_open_dd1, 1000}, {R.id.abil_hp1, R.id.btn_open_hp1, 2000},
                {R.id.abil_dd2, R.id.btn_open_dd2, 4000}, {R.id.abil_hp2, R.id.btn_open_hp2, 6000},
                {R.id.abil_hp3, R.id.btn_open_hp3, 14000}, {R.id.abil_dd3, R.id.btn_open_dd3, 10000},
                {R.id.btn_t1, R.id.btn_open_t1, 1000}, {R.id.btn_t2, R.id.btn_open_t2, 3000},
                {R.id.btn_t3, R.id.btn_open_t3, 6000}, {R.id.btn_t4, R.id.btn_open_t4, 10000},
                {R.id.btn_t5, R.id.btn_open_t5, 20000}};
        // Expected hp and dd after each of the first six steps; for example, after step 3 (hp2)
        // both are 2.
        int[] hp = {0, 1, 1, 2, 3, 3}, dd = {1, 1, 2, 2, 2, 3};
        for (int i = 0; i < steps.length; i++) {
            click(tap(a, (Integer) steps[i][0]), (Integer) steps[i][1]);
            gold -= (Integer) steps[i][2];
            assertEquals("step " + i, gold, bank.getGOLD());
            assertEquals("step " + i, gold + "", goldText(a));
            if (i < 6) {
                assertEquals("step " + i, hp[i], bank.getAbil_hp());
                assertEquals("step " + i, dd[i], bank.getAbil_dd());
            }
        }
        assertEquals(0, gold);
        int[] t = {bank.getAbil_t1(), bank.getAbil_t2(), bank.getAbil_t3(), bank.getAbil_t4(), bank.getAbil_t5()};
        for (int v : t) assertEquals(1, v);
        // Final art for both tracks at level 3 and the last tattoo owned.
        assertEquals(R.drawable.girl_dd3_hp3, bg(a, R.id.character_img));
        assertEquals(R.drawable.btn_t5_act, bg(a, R.id.btn_t5));
        assertEquals(R.drawable.girl_t5, bg(a, R.id.character_img_t5));
    }

    /**
     * Unlock rules: in each reachable state a track button drawn "_dr" opens its purchase dialog,
     * and every other one (owned "_act" or locked "_cl") opens its info dialog; owned tattoos too.
     */
    @Test
    public void unlockRulesMatchButtonsAndDialogs() {
        // Reachable (hp, dd) pairs. Each purchase raises one track by one level under the rules
        // below, so pairs like (3, 0) or (0, 2) never occur.
        int[][] states = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {2, 1}, {1, 2}, {2, 2}, {3, 2}, {2, 3}, {3, 3}};
        int[] buttons = {R.id.abil_hp1, R.id.abil_hp2, R.id.abil_hp3, R.id.abil_dd1, R.id.abil_dd2, R.id.abil_dd3};
        int[] dr = {R.drawable.btn_hp1_dr, R.drawable.btn_hp2_dr, R.drawable.btn_hp3_dr,
                R.drawable.btn_dd1_dr, R.drawable.btn_dd2_dr, R.drawable.btn_dd3_dr};
        for (int[] s : states) {
            int hp = s[0], dd = s[1];
            // Same order as buttons: hp1 to hp3, then dd1 to dd3. For (2, 1), hp2 needs hp 1, hp3
            // needs dd 2 and dd3 needs dd 2, while dd2 needs hp at least 1 and dd 1, so only dd2
            // is buyable.
            boolean[] buyable = {hp == 0, hp == 1 && dd >= 1, hp == 2 && dd >= 2,
                    dd == 0, hp >= 1 && dd == 1, hp >= 2 && dd == 2};
            // t4 is saved as owned only in the hp 3 states, so its tap must give the info dialog
            // there and the purchase dialog everywhere else.
            bank.saveAbil_t4(hp == 3 ? 1 : 0);
            // Gold 0 still lets purchase dialogs open; as the no-gold test shows, gold is checked
            // when a purchase is confirmed.
            Abilities a = open(0, hp, dd);
            Dialog[] buy = {a.dialogOpenAbilHP1, a.dialogOpenAbilHP2, a.dialogOpenAbilHP3,
                    a.dialogOpenAbilDD1, a.dialogOpenAbilDD2, a.dialogOpenAbilDD3};
            Dialog[] info = {a.dialogAbilHP1Info, a.dialogAbilHP2Info, a.dialogAbilHP3Info,
                    a.dialogAbilDD1Info, a.dialogAbilDD2Info, a.dialogAbilDD3Info};
            for (int i = 0; i < 6; i++) {
                String at = "hp" + hp + " dd" + dd + " button " + i;
                assertEquals(at, buyable[i], bg(a, buttons[i]) == dr[i]);
                Dialog d = tap(a, buttons[i]);
                assertSame(at, buyable[i] ? buy[i] : info[i], d);
                // Each dialog is closed before the next tap so only one is showing at a time.
                d.dismiss();
            }
            Dialog t4 = tap(a, R.id.btn_t4);
            assertSame(hp == 3 ? a.dialogAbilT4Info : a.dialogOpenAbilT4, t4);
            // Finishes this activity before the next state builds a new one from the newly saved
            // levels.
            a.finish();
        }
    }
}
