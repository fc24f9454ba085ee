/*
 * Starts the app piece by piece: it runs MyApp's onCreate with the test Bank unbound and checks
 * that a Bank save lands in the package-named shared preferences. It then launches MainActivity,
 * Note and Achievements to check their first screens and the back key.
 */
package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: MyApp binds Bank, and the launcher MainActivity shows its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsMenuAndFirstRunIntro() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Unbinds the test Bank so the Bank used below is the one MyApp's onCreate sets up.
        TestBank.unbind();
        app.onCreate();
        Bank.getInstance(null).saveGOLD(5);
        // Saved gold appears under the key "gold" in private preferences named after the package.
        assertEquals(5, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("gold", 0));
        // Cleared so MainActivity starts as a first run and shows dialogIntro0.
        Bank.getInstance(null).clearAll();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_start_main, R.id.btn_ring_main, R.id.btn_championship_main, R.id.btn_reset_main}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        assertSame(main.dialogIntro0, ShadowDialog.getLatestDialog());
        assertTrue(main.dialogIntro0.isShowing());
        assertTrue(main.dialogIntro0.findViewById(R.id.btn_intro_0) != null);
    }

    @Test
    public void achievementsAndNoteShowTheirLayoutsAndBackReturnsToMenu() {
        Activity note = Robolectric.buildActivity(Note.class).setup().get();
        assertEquals("Notes", firstText(note));

        Achievements achievements = Robolectric.buildActivity(Achievements.class).setup().get();
        assertEquals("Achievements", firstText(achievements));
        // Back is sent through dispatchKeyEvent, the route a real key press takes.
        achievements.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(achievements).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Text of the first child inside the root of the content layout, where both screens put their
     * heading.
     */
    private static String firstText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
