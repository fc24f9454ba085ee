/*
 * Checks the main menu by launching MainActivity on prepared Bank values and clicking its buttons,
 * dialog buttons and drawer items. Each test then reads the saved progress, the dialogs shown and
 * the next activity the shadow recorded. launch marks the first-run intro as seen so only the
 * dialogs under test open, while the first test runs on an empty Bank to walk the intro chain. The
 * tests cover these gates: intro stage 7 unlocks Ring, Abilities and the tower, the tower fee is
 * 200 gold charged once, and inTower 2 marks a finished tower that skips prompts.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The main menu's buttons, dialogs and drawer, each from a launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bank shared with the activities, obtained again before each test.
     */
    private Bank bank;

    @Before
    public void freshBank() throws Exception {
        bank = TestBank.bindToThisTest();
    }

    /** Saves intro as seen and the given progress, then launches the menu. */
    private MainActivity launch(int introLVL, int gold, int inTower) {
        // Intro saved as seen, so no first-run dialog covers the menu.
        bank.saveIntro(1);
        bank.saveIntroLVL(introLVL);
        bank.saveGOLD(gold);
        bank.saveInTower(inTower);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Class name of the next activity this menu started, or null when it started none.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstRunChainsThreeIntroDialogsOnce() {
        // No saves are made, so the empty Bank gives a first run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.dialogIntro0, R.id.btn_intro_0);
        assertFalse(main.dialogIntro0.isShowing());
        assertTrue(main.dialogIntro1.isShowing());
        click(main.dialogIntro1, R.id.btn_intro_1);
        assertFalse(main.dialogIntro1.isShowing());
        assertTrue(main.dialogIntro3.isShowing());
        // The intro flag is already saved once the second dialog's button is pressed, before the
        // third dialog is closed.
        assertEquals(1, bank.getIntro());
        click(main.dialogIntro3, R.id.btn_intro_3);
        assertFalse(main.dialogIntro3.isShowing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag saved, a new menu never creates the first intro dialog.
        assertNull(again.dialogIntro0);
    }

    @Test
    public void startOpensIntroBelowSevenAndAbilitiesFromSeven() {
        // Stage 6 is the last one below the unlock, so Start still opens the tutorial; at stage 7
        // it opens the tattoo shop.
        MainActivity main = launch(6, 0, 0);
        main.findViewById(R.id.btn_start_main).performClick();
        assertEquals(Intro.class.getName(), started(main));
        assertTrue(main.isFinishing());

        main = launch(7, 0, 0);
        main.findViewById(R.id.btn_start_main).performClick();
        assertEquals(Abilities.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void ringIsLockedUntilSeven() {
        MainActivity main = launch(0, 0, 0);
        // A locked Ring shows a dialog instead of starting anything, and the button stays enabled;
        // stage 0 and stage 6 get different dialogs.
        main.findViewById(R.id.btn_ring_main).performClick();
        assertTrue(main.d_close_five_first.isShowing());
        assertNull(started(main));
        assertTrue(main.findViewById(R.id.btn_ring_main).isEnabled());

        main = launch(6, 0, 0);
        main.findViewById(R.id.btn_ring_main).performClick();
        assertTrue(main.d_close_five.isShowing());
        assertNull(started(main));

        main = launch(7, 0, 0);
        main.findViewById(R.id.btn_ring_main).performClick();
        assertEquals(Ring.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void towerEntryTakesTheFeeOnce() {
        // 350 gold pays the 200 fee, and 350 − 200 = 150 is saved along with inTower 1.
        MainActivity main = launch(7, 350, 0);
        main.findViewById(R.id.btn_championship_main).performClick();
        assertTrue(main.dialogGoTower.isShowing());
        click(main.dialogGoTower, R.id.btn_go_tower);
        assertEquals(150, bank.getGOLD());
        assertEquals(1, bank.getInTower());
        assertEquals(Championship.class.getName(), started(main));
        assertFalse(main.dialogGoTower.isShowing());

        // With inTower 1 the menu shows d_in_tower on launch, and the button enters without a
        // second fee, so gold stays at 150.
        main = launch(7, 150, 1);
        assertTrue(main.d_in_tower.isShowing());
        main.findViewById(R.id.btn_championship_main).performClick();
        assertEquals(Championship.class.getName(), started(main));
        assertEquals(150, bank.getGOLD());
    }

    @Test
    public void towerRules() {
        // locked below level 7, whatever the gold
        MainActivity main = launch(6, 5000, 0);
        main.findViewById(R.id.btn_championship_main).performClick();
        assertTrue(main.d_close_tower.isShowing());
        assertNull(started(main));
        assertTrue(main.findViewById(R.id.btn_championship_main).isEnabled());

        // from level 7 the fee is 200: 199 is not enough
        main = launch(7, 199, 0);
        main.findViewById(R.id.btn_championship_main).performClick();
        assertTrue(main.d_no_gold_tower.isShowing());
        assertFalse(main.dialogGoTower.isShowing());

        // 200 is enough; declining closes the offer and charges nothing
        main = launch(7, 200, 0);
        main.findViewById(R.id.btn_championship_main).performClick();
        assertTrue(main.dialogGoTower.isShowing());
        click(main.dialogGoTower, R.id.btn_not_go_tower);
        assertFalse(main.dialogGoTower.isShowing());
        assertNull(started(main));
        assertEquals(200, bank.getGOLD());
        assertEquals(0, bank.getInTower());

        // a finished tower opens Championship at once, with the finished art
        main = launch(0, 0, 2);
        // inTower 2 switches the menu art to the finished set even at stage 0.
        assertEquals(R.drawable.mm_3_win, background(main.mm3));
        assertEquals(R.drawable.btn_m_tower_end, background(main.findViewById(R.id.btn_championship_main)));
        assertEquals(R.drawable.btn_out_green, background(main.findViewById(R.id.btn_reset_main)));
        main.findViewById(R.id.btn_championship_main).performClick();
        assertEquals(Championship.class.getName(), started(main));
        assertEquals(0, bank.getGOLD());
    }

    @Test
    public void exitAsksBeforeClearingEverything() {
        MainActivity main = launch(7, 500, 0);
        // Declining keeps progress; accepting clears gold, intro stage and intro flag, goes to the
        // home screen and finishes.
        main.findViewById(R.id.btn_reset_main).performClick();
        assertTrue(main.dialogOut.isShowing());
        click(main.dialogOut, R.id.btn_not_out);
        assertFalse(main.dialogOut.isShowing());
        assertEquals(500, bank.getGOLD());

        main.findViewById(R.id.btn_reset_main).performClick();
        click(main.dialogOut, R.id.btn_out);
        assertEquals(0, bank.getGOLD());
        assertEquals(0, bank.getIntroLVL());
        assertEquals(0, bank.getIntro());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());

        // a finished tower exits straight home and keeps the progress
        main = launch(7, 500, 2);
        // With inTower 2 the exit button skips dialogOut.
        main.findViewById(R.id.btn_reset_main).performClick();
        assertFalse(main.dialogOut.isShowing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(500, bank.getGOLD());
        assertEquals(2, bank.getInTower());
    }

    @Test
    public void drawerItemsShowInfoOpenLinksAndClose() {
        MainActivity main = launch(7, 0, 0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // Opens without animation so the drawer is open at once; the about item then shows an
        // AlertDialog with info_text.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(main.getString(R.string.info_text), shadowOf(info).getMessage().toString());
        // The negative button closes the dialog and the drawer; settle then runs the drawer's
        // closing slide.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(drawer);
        assertFalse(info.isShowing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Link items start ACTION_VIEW intents carrying their addresses as data.
        nav.getMenu().performIdentifierAction(R.id.nav_vk, 0);
        Intent vk = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vk.getAction());
        assertEquals("https://vk.example/club", vk.getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_other, 0);
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.getDataString().startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenFinishesTheMenu() {
        MainActivity main = launch(7, 0, 0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The first back is taken by the open drawer; only a second back, with the drawer closed,
        // finishes the menu.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, so its scroll is computed here. */
    private static void settle(DrawerLayout drawer) {
        // Advances looper time by 1 s for the drawer's timed tasks, then computeScroll applies the
        // slide and a final idle runs whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
