package com.elritor.intuition_training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The app's start: MyApp binds Bank, and the launcher MainActivity shows its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsMenuAndFirstRunIntro() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_start_main, R.id.btn_ring_main, R.id.btn_championship_main, R.id.btn_reset_main}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        Button next = intro.findViewById(R.id.btn_intro_0);
        assertTrue(next != null);
    }
}
