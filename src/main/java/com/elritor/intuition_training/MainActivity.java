/*
 * Main menu screen. onCreate loads progress values from the Bank singleton (intro, introLVL,
 * inTower, gold), picks background artwork and builds in advance the dialogs each button may need.
 * It then wires buttons that either show one of those dialogs or start another activity and finish
 * this one. An introLVL below 7 locks the Ring and the tower and sends Start to Intro; from 7 up,
 * Start opens Abilities. inTower works as a three-state value: 0 outside the tower, 1 after paying
 * to enter it, 2 once the finished artwork applies. A navigation drawer offers an info dialog and
 * two external links.
 */
package com.elritor.intuition_training;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Button btnRing, btnReset, btnStart, btnChampionship;
    ConstraintLayout mm1, mm2, mm3;

    TextView introTatto;

    /**
     * Copies of Bank values taken once in onCreate; the click handlers read these copies, and only
     * the tower entry handler changes gold and inTower, saving both before it leaves.
     */
    int gold, intro, introLVL, introfive, introtower, inTower;

    /**
     * Several of these dialogs are created only under a condition in onCreate and stay null
     * otherwise; every show call sits behind a check that implies the same condition, so none is
     * shown before it exists.
     */
    Dialog dialogIntro0, dialogIntro1, dialogIntro3, d_close_tower, dialogGoTower, dialogOut, d_close_five, d_close_five_first, d_no_gold_tower, d_in_tower;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing on this screen
        // waits for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        btnRing = findViewById(R.id.btn_ring_main);
        btnReset = findViewById(R.id.btn_reset_main);
        btnStart = findViewById(R.id.btn_start_main);
        final Bank bank = Bank.getInstance(MainActivity.this);

        introTatto = findViewById(R.id.text_intro);

        // Read early because the third panel's background depends on it; it is read again below
        // together with the other progress values.
        inTower = bank.getInTower();

        mm1 = findViewById(R.id.constraint_m1);
        mm2 = findViewById(R.id.constraint_m2);
        mm3 = findViewById(R.id.constraint_m3);
        mm1.setBackgroundResource(R.drawable.mm_1);
        mm2.setBackgroundResource(R.drawable.mm_2);
        // An inTower of 2 switches the third panel, the tower button and the exit button to their
        // finished artwork; any other value keeps the defaults.
        if (inTower == 2) {
            mm3.setBackgroundResource(R.drawable.mm_3_win);
        } else {
            mm3.setBackgroundResource(R.drawable.mm_3);
        }

        dialogIntro1 = new Dialog(MainActivity.this);
        dialogIntro3 = new Dialog(MainActivity.this);

        intro = bank.getIntro();
        introLVL = bank.getIntroLVL();
        inTower = bank.getInTower();
        gold = bank.getGOLD();
        // Both flags are written back as 0 every time this menu is built. Ring shows its intro
        // dialog whenever it reads introfive as 0, so that dialog appears again on each visit to
        // Ring that starts from this menu.
        introfive = 0;
        introtower = 0;
        bank.saveIntrofive(introfive);
        bank.saveIntrotower(introtower);
        btnChampionship = findViewById(R.id.btn_championship_main);
        if (inTower == 2) {
            btnChampionship.setBackgroundResource(R.drawable.btn_m_tower_end);
            btnReset.setBackgroundResource(R.drawable.btn_out_green);
        } else {
            btnChampionship.setBackgroundResource(R.drawable.btn_m_tower);
            btnReset.setBackgroundResource(R.drawable.btn_out_red);
        }

        allBtnOpen();

        // The locked-tower dialog and one of the two locked-Ring dialogs exist only while introLVL
        // is below 7, the same condition the tower and Ring handlers check before showing them;
        // introLVL 0 gets the first-time variant d_close_five_first.
        if (introLVL < 7) {
            d_close_tower = new Dialog(MainActivity.this);
            d_close_tower.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_close_tower.setContentView(R.layout.d_close_tower);
            d_close_tower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d_close_tower.setCancelable(true);
            if (introLVL == 0) {
                d_close_five_first = new Dialog(MainActivity.this);
                d_close_five_first.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_close_five_first.setContentView(R.layout.d_close_five_first);
                d_close_five_first.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d_close_five_first.setCancelable(true);
            } else {
                d_close_five = new Dialog(MainActivity.this);
                d_close_five.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_close_five.setContentView(R.layout.d_close_five);
                d_close_five.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d_close_five.setCancelable(true);
            }
        }
        // Built on every start; its two buttons get their listeners only inside the tower handler,
        // when that handler reaches the entry branch.
        dialogGoTower = new Dialog(MainActivity.this);
        dialogGoTower.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogGoTower.setContentView(R.layout.dialog_go_tower);
        dialogGoTower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogGoTower.setCancelable(true);
        final Button btnGoTower = dialogGoTower.findViewById(R.id.btn_go_tower);
        final Button btnNotGoTower = dialogGoTower.findViewById(R.id.btn_not_go_tower);

        // Exit confirmation; only the reset button shows it, and only while inTower is below 2.
        dialogOut = new Dialog(MainActivity.this);
        dialogOut.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOut.setContentView(R.layout.dialog_out);
        dialogOut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOut.setCancelable(true);
        final Button btnOut = dialogOut.findViewById(R.id.btn_out);
        final Button btnNotOut = dialogOut.findViewById(R.id.btn_not_out);

        // Created whenever gold is under 1000, which includes every case where the tower handler
        // reaches its gold-under-200 branch, so that branch always finds the dialog built.
        if (gold < 1000) {
            d_no_gold_tower = new Dialog(MainActivity.this);
            d_no_gold_tower.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_no_gold_tower.setContentView(R.layout.d_no_gold_tower);
            d_no_gold_tower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d_no_gold_tower.setCancelable(true);
        }
        // Returning to the menu with inTower at 1 shows d_in_tower at once; the tower button will
        // then enter Championship without charging again.
        if (inTower == 1) {
            d_in_tower = new Dialog(MainActivity.this);
            d_in_tower.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_in_tower.setContentView(R.layout.d_in_tower);
            d_in_tower.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d_in_tower.setCancelable(true);
            d_in_tower.show();
        }

        // Players below level 7 see the introductory text; from level 7 up the other message is
        // shown.
        if (introLVL < 7) {
            introTatto.setText(R.string.text_intro);
        } else {
            introTatto.setText(R.string.text_intro_tatto);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The toggle connects the toolbar's drawer icon to the drawer; syncState makes the icon
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // For intro 0 this runs a chain of three dialogs that cannot be cancelled: each button
        // builds and shows the next dialog and then dismisses its own. dialogIntro1 and
        // dialogIntro3 were constructed earlier so these listeners can reach them.
        if (intro == 0) {
            dialogIntro0 = new Dialog(MainActivity.this);
            dialogIntro0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogIntro0.setContentView(R.layout.dialog_intro_0);
            dialogIntro0.setCancelable(false);
            final Button btnIntro0 = dialogIntro0.findViewById(R.id.btn_intro_0);
            btnIntro0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception while building the next dialog is caught and dropped, so the
                    // dismiss after the try block still closes the current one.
                    try {
                        dialogIntro1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogIntro1.setContentView(R.layout.dialog_intro_1);
                        dialogIntro1.setCancelable(false);
                        final Button btnIntro1 = dialogIntro1.findViewById(R.id.btn_intro_1);
                        btnIntro1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    dialogIntro3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogIntro3.setContentView(R.layout.dialog_intro_3);
                                    dialogIntro3.setCancelable(false);
                                    final Button btnIntro3 = dialogIntro3.findViewById(R.id.btn_intro_3);
                                    btnIntro3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                intro = 1;
                                                bank.saveIntro(intro);
                                            } catch (Exception e) {
                                            }
                                            dialogIntro3.dismiss();
                                        }

                                    });
                                    dialogIntro3.show();
                                    // intro is saved as 1 as soon as the third dialog is shown, so
                                    // the chain does not start again even if the app closes before
                                    // that dialog's button is tapped; the button later saves the
                                    // same value.
                                    intro = 1;
                                    bank.saveIntro(intro);
                                } catch (Exception e) {
                                }
                                dialogIntro1.dismiss();
                            }
                        });
                        dialogIntro1.show();
                    } catch (Exception e) {
                    }
                    dialogIntro0.dismiss();
                }
            });
            dialogIntro0.show();
        }


        // Order of checks: inTower 2 opens Championship directly; inTower 1 also opens it directly
        // with no charge; otherwise introLVL under 7 shows the locked dialog, gold under 200 shows
        // the no-gold dialog, and only after both checks pass is the paid entry dialog offered.
        btnChampionship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allBtnClose();
                if (inTower < 2) {
                    if (inTower == 1) {
                        allBtnOpen();
                        Intent tar = new Intent(MainActivity.this, Championship.class);
                        startActivity(tar);
                        finish();
                    } else if (introLVL < 7) {
                        d_close_tower.show();
                        allBtnOpen();
                    } else if (introLVL >= 7 && gold < 200) {
                        d_no_gold_tower.show();
                        allBtnOpen();
                    } else {
                        // The dialog's listeners are set again on every tap, and
                        // setOnClickListener replaces the previous listener, so repeated taps
                        // never stack handlers.
                        dialogGoTower.show();
                        btnGoTower.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Entry example: with gold 350 the fee leaves 150; inTower
                                    // becomes 1 and both values are saved before Championship
                                    // starts, so a later tap takes the inTower == 1 branch and is
                                    // not charged again.
                                    gold = gold - 200;
                                    inTower = 1;
                                    bank.saveInTower(inTower);
                                    bank.saveGOLD(gold);
                                    Intent tar1 = new Intent(MainActivity.this, Championship.class);
                                    startActivity(tar1);
                                    finish();
                                } catch (Exception e) {
                                }
                                dialogGoTower.dismiss();
                                allBtnOpen();
                            }
                        });
                        btnNotGoTower.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialogGoTower.dismiss();
                                } catch (Exception e) {
                                }
                                dialogGoTower.dismiss();
                                allBtnOpen();
                            }
                        });
                    }
                    // Re-enables the buttons after any branch of the inTower-below-2 case,
                    // including the branches that already called allBtnOpen themselves.
                    allBtnOpen();
                } else {
                    Intent tar = new Intent(MainActivity.this, Championship.class);
                    startActivity(tar);
                    finish();
                }
            }
        });

        // Below level 7 the Ring stays locked and only a dialog appears, with the buttons enabled
        // again at once; from level 7 up Ring opens and this menu finishes.
        btnRing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                if (introLVL < 7) {
                    if (introLVL == 0) {
                        d_close_five_first.show();
                        allBtnOpen();
                    } else {
                        d_close_five.show();
                        allBtnOpen();
                    }
                } else {
                    Intent tar = new Intent(MainActivity.this, Ring.class);
                    startActivity(tar);
                    finish();
                }
            }
        });

        // Start leads to Intro below level 7 and to Abilities otherwise; in both cases this menu
        // finishes, so its buttons stay disabled until it is created again.
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allBtnClose();
                if (introLVL < 7) {
                    Intent tar = new Intent(MainActivity.this, Intro.class);
                    startActivity(tar);
                    finish();
                } else {
                    Intent tar = new Intent(MainActivity.this, Abilities.class);
                    startActivity(tar);
                    finish();
                }
            }
        });


        // Confirmed exit: calls the Bank's removePlaceObj and clearAll, then starts the home
        // screen and finishes this activity.
        btnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bank.removePlaceObj();
                bank.clearAll();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                dialogOut.dismiss();
            }
        });

        btnNotOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOut.dismiss();
            }
        });

        // Before the tower is finished, exit asks for confirmation through dialogOut, whose
        // confirm button runs the Bank clearing above; at inTower 2 it goes home directly and
        // clears nothing.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (inTower < 2) {
                    dialogOut.show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Disables all four menu buttons so a second tap cannot start another action while one is
     * under way; allBtnOpen undoes it, and the handlers call it on every path that stays on this
     * screen.
     */
    public void allBtnClose() {
        btnReset.setEnabled(false);
        btnStart.setEnabled(false);
        btnRing.setEnabled(false);
        btnChampionship.setEnabled(false);
    }

    public void allBtnOpen() {
        btnReset.setEnabled(true);
        btnStart.setEnabled(true);
        btnRing.setEnabled(true);
        btnChampionship.setEnabled(true);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer instead of going through the default back handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Returns true so the selection counts as handled, and closes the drawer after every
     * selection, including ids that match none of the branches.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            // The info dialog is not cancelable, so back and taps outside it do nothing; only its
            // negative button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.menu_info)
                    .setMessage(R.string.info_text) // сообщение
                    .setCancelable(false)
                    .setNegativeButton(R.string.text_ready,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }else if (id == R.id.nav_vk) {
            // Opens the link with whatever app handles ACTION_VIEW for that address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.example/club"));
            startActivity(intent);

        }else if (id == R.id.nav_other) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
