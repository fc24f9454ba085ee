/*
 * Runs a shop screen where the player spends gold to unlock two linked three-step tracks, hp and
 * dd, and five independent t items, each shown as a character image and a button. onCreate reads
 * the levels and gold from Bank, paints the images and buttons, builds the confirm and info
 * dialogs, and wires the buttons. A tap starts a short thread that reads the level fields and
 * posts work to the Handler h, which runs it on the main thread. That work previews the image and
 * opens a bottom confirm dialog. On confirm, the gold is checked against the price, the new level
 * is saved through Bank, goldChange deducts the gold, and the screen is repainted.
 */
package com.elritor.intuition_training;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Abilities extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread, so every Runnable posted to it runs on the main
     * thread. This is what lets the worker threads started by the buttons touch views and dialogs.
     */
    Handler h;
    /**
     * Holds two families of dialogs. The dialogOpen* dialogs ask the player to confirm a purchase:
     * they sit at the bottom of the screen and can't be cancelled. The dialog*Info dialogs show a
     * description and can be cancelled. Each is built once in onCreate and reused for every tap.
     */
    Dialog dialogOpenAbilHP1, dialogOpenAbilHP2, dialogOpenAbilHP3, dialogOpenAbilDD1, dialogOpenAbilDD2,
            dialogOpenAbilDD3, dialogOpenAbilT1, dialogOpenAbilT2, dialogOpenAbilT3, dialogOpenAbilT4,
            dialogOpenAbilT5, dialogAbilHP1Info, dialogAbilHP2Info, dialogAbilHP3Info, dialogAbilDD1Info,
            dialogAbilDD2Info, dialogAbilDD3Info, dialogAbilT1Info, dialogAbilT2Info, dialogAbilT3Info,
            dialogAbilT4Info, dialogAbilT5Info;
    /**
     * Obtained in onCreate. It supplies the starting levels and gold and receives each change
     * through its save* methods.
     */
    Bank bank;
    /**
     * Working copies of the stored state. abil_hp and abil_dd are the track levels: imgChange and
     * bntChange handle 0 to 3. t1 to t5 are 0 for locked and 1 for bought. gold is the balance
     * that every purchase checks and decreases. Every listener reads these fields and the purchase
     * handlers write them, so they must be kept in step with what is saved in bank.
     */
    public int t1, t2, t3, t4, t5, abil_dd, abil_hp, gold;
    /**
     * Read and normalised in onCreate; nothing else in this screen uses it.
     */
    private int inTower;
    /**
     * Static, and written by goldChange after every purchase so the balance on screen matches the
     * gold field.
     */
    static TextView textGold;
    /**
     * Character shows the combined hp and dd look chosen by imgChange. CharacterT1 to CharacterT5
     * each show one t item, switched by imgChangeT.
     */
    private ImageView Character, CharacterT1, CharacterT2, CharacterT3, CharacterT4, CharacterT5;
    /**
     * The track buttons, repainted by bntChange. Abil_t1 to Abil_t5 are repainted by abilT. A tap
     * on any of them opens either a confirm dialog or an info dialog.
     */
    private Button Abil_hp1, Abil_hp2, Abil_hp3,
                   Abil_dd1, Abil_dd2, Abil_dd3,
                   Abil_t1, Abil_t2, Abil_t3, Abil_t4, Abil_t5;
    /**
     * Shown once each time the activity is created, before the shop content is set up; it can be
     * dismissed with back or an outside tap.
     */
    Dialog d_intro_tattoo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abilities);
        h = new Handler();

        // All levels and gold must be loaded before the paint calls below, since imgChange,
        // bntChange, imgChangeT and abilT take their arguments from these fields.
        bank = Bank.getInstance(this);
        abil_hp = bank.getAbil_hp();
        abil_dd = bank.getAbil_dd();
        inTower = bank.getInTower();
        // Any stored value below 2 is forced to 0 and written back; values of 2 or more are kept.
        // For example, 1 becomes 0 and is saved, while 3 stays 3 and nothing is written.
        if (inTower < 2)
        {
            inTower = 0;
            bank.saveInTower(inTower);
        }
        t1 = bank.getAbil_t1();
        t2 = bank.getAbil_t2();
        t3 = bank.getAbil_t3();
        t4 = bank.getAbil_t4();
        t5 = bank.getAbil_t5();

        // Built and shown right away, with no condition, so it appears on every entry to this
        // screen, including a re-entry after going back to MainActivity.
        d_intro_tattoo = new Dialog(Abilities.this);
        d_intro_tattoo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d_intro_tattoo.setContentView(R.layout.d_intro_tattoo);
        d_intro_tattoo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d_intro_tattoo.setCancelable(true);
        d_intro_tattoo.show();

        // Read before textGold is filled in, because the label shows this field; after that, only
        // goldChange changes the label.
        gold = bank.getGOLD();
        Character = findViewById(R.id.character_img);
        CharacterT1 = findViewById(R.id.character_img_t1);
        CharacterT2 = findViewById(R.id.character_img_t2);
        CharacterT3 = findViewById(R.id.character_img_t3);
        CharacterT4 = findViewById(R.id.character_img_t4);
        CharacterT5 = findViewById(R.id.character_img_t5);

        Abil_hp1 = findViewById(R.id.abil_hp1);
        Abil_hp2 = findViewById(R.id.abil_hp2);
        Abil_hp3 = findViewById(R.id.abil_hp3);
        Abil_dd1 = findViewById(R.id.abil_dd1);
        Abil_dd2 = findViewById(R.id.abil_dd2);
        Abil_dd3 = findViewById(R.id.abil_dd3);

        Abil_t1 = findViewById(R.id.btn_t1);
        Abil_t2 = findViewById(R.id.btn_t2);
        Abil_t3 = findViewById(R.id.btn_t3);
        Abil_t4 = findViewById(R.id.btn_t4);
        Abil_t5 = findViewById(R.id.btn_t5);

        // The balance is turned into text by concatenating it with an empty string.
        textGold = findViewById(R.id.tatto_gold);
        textGold.setText(gold + "");

        // Paints the starting state. The character image and the six track buttons come from the
        // two track levels, then the t images and the t buttons from t1 to t5. The preview
        // Runnables below later override these images without touching the stored levels.
        imgChange(abil_hp, abil_dd);
        bntChange(abil_hp, abil_dd);
        imgChangeT(t1, t2, t3, t4, t5);
        abilT(t1, t2, t3, t4, t5);
//-------------------------открытие тату------------------------------------------------------------
        dialogOpenAbilHP1 = new Dialog(this);
        // Each confirm dialog has no title and a transparent window background, so only its layout
        // is visible. setCancelable(false) means the player must press one of its two buttons, and
        // each button handler restores or updates the images, so a preview can't be left on screen
        // by pressing back.
        dialogOpenAbilHP1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilHP1.setContentView(R.layout.dialog_abil_hp1);
        dialogOpenAbilHP1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilHP1.setCancelable(false);
        // Setting gravity on the window attributes before the first show() places the confirm
        // dialog at the bottom of the screen. This keeps the character image above it visible
        // while the preview is shown.
        dialogOpenAbilHP1.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // Looked up once. Their click listeners are attached again each time runDialogOpenAbilHP1
        // runs, and each new listener replaces the one set before.
        final Button btnOpenAbilHP1 = dialogOpenAbilHP1.findViewById(R.id.btn_open_hp1);
        final Button btnNotOpenAbilHP1 = dialogOpenAbilHP1.findViewById(R.id.btn_not_open_hp1);

        dialogOpenAbilHP2 = new Dialog(this);
        dialogOpenAbilHP2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilHP2.setContentView(R.layout.dialog_abil_hp2);
        dialogOpenAbilHP2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilHP2.setCancelable(false);
        dialogOpenAbilHP2.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilHP2 = dialogOpenAbilHP2.findViewById(R.id.btn_open_hp2);
        final Button btnNotOpenAbilHP2 = dialogOpenAbilHP2.findViewById(R.id.btn_not_open_hp2);

        dialogOpenAbilHP3 = new Dialog(this);
        dialogOpenAbilHP3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilHP3.setContentView(R.layout.dialog_abil_hp3);
        dialogOpenAbilHP3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilHP3.setCancelable(false);
        dialogOpenAbilHP3.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilHP3 = dialogOpenAbilHP3.findViewById(R.id.btn_open_hp3);
        final Button btnNotOpenAbilHP3 = dialogOpenAbilHP3.findViewById(R.id.btn_not_open_hp3);

        dialogOpenAbilDD1 = new Dialog(this);
        dialogOpenAbilDD1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilDD1.setContentView(R.layout.dialog_abil_dd1);
        dialogOpenAbilDD1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilDD1.setCancelable(false);
        dialogOpenAbilDD1.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilDD1 = dialogOpenAbilDD1.findViewById(R.id.btn_open_dd1);
        final Button btnNotOpenAbilDD1 = dialogOpenAbilDD1.findViewById(R.id.btn_not_open_dd1);

        dialogOpenAbilDD2 = new Dialog(this);
        dialogOpenAbilDD2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilDD2.setContentView(R.layout.dialog_abil_dd2);
        dialogOpenAbilDD2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilDD2.setCancelable(false);
        dialogOpenAbilDD2.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilDD2 = dialogOpenAbilDD2.findViewById(R.id.btn_open_dd2);
        final Button btnNotOpenAbilDD2 = dialogOpenAbilDD2.findViewById(R.id.btn_not_open_dd2);

        dialogOpenAbilDD3 = new Dialog(this);
        dialogOpenAbilDD3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilDD3.setContentView(R.layout.dialog_abil_dd3);
        dialogOpenAbilDD3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilDD3.setCancelable(false);
        dialogOpenAbilDD3.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilDD3 = dialogOpenAbilDD3.findViewById(R.id.btn_open_dd3);
        final Button btnNotOpenAbilDD3 = dialogOpenAbilDD3.findViewById(R.id.btn_not_open_dd3);

        // Info dialogs can be cancelled and carry no buttons here. They are shown for items
        // already bought and for items whose track rules are not yet met.
        dialogAbilHP1Info = new Dialog(this);
        dialogAbilHP1Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilHP1Info.setContentView(R.layout.dialog_abil_hp1_info);
        dialogAbilHP1Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilHP1Info.setCancelable(true);

        dialogAbilHP2Info = new Dialog(this);
        dialogAbilHP2Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilHP2Info.setContentView(R.layout.dialog_abil_hp2_info);
        dialogAbilHP2Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilHP2Info.setCancelable(true);

        dialogAbilHP3Info = new Dialog(this);
        dialogAbilHP3Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilHP3Info.setContentView(R.layout.dialog_abil_hp3_info);
        dialogAbilHP3Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilHP3Info.setCancelable(true);

        dialogAbilDD1Info = new Dialog(this);
        dialogAbilDD1Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilDD1Info.setContentView(R.layout.dialog_abil_dd1_info);
        dialogAbilDD1Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilDD1Info.setCancelable(true);

        dialogAbilDD2Info = new Dialog(this);
        dialogAbilDD2Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilDD2Info.setContentView(R.layout.dialog_abil_dd2_info);
        dialogAbilDD2Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilDD2Info.setCancelable(true);

        dialogAbilDD3Info = new Dialog(this);
        dialogAbilDD3Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilDD3Info.setContentView(R.layout.dialog_abil_dd3_info);
        dialogAbilDD3Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilDD3Info.setCancelable(true);

        // The five t confirm dialogs follow the same pattern as the track ones: bottom gravity,
        // not cancellable, and a pair of open and not-open buttons fetched once.
        dialogOpenAbilT1 = new Dialog(this);
        dialogOpenAbilT1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilT1.setContentView(R.layout.dialog_abil_t1);
        dialogOpenAbilT1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilT1.setCancelable(false);
        dialogOpenAbilT1.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilT1 = dialogOpenAbilT1.findViewById(R.id.btn_open_t1);
        final Button btnNotOpenAbilT1 = dialogOpenAbilT1.findViewById(R.id.btn_not_open_t1);

        dialogOpenAbilT2 = new Dialog(this);
        dialogOpenAbilT2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilT2.setContentView(R.layout.dialog_abil_t2);
        dialogOpenAbilT2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilT2.setCancelable(false);
        dialogOpenAbilT2.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilT2 = dialogOpenAbilT2.findViewById(R.id.btn_open_t2);
        final Button btnNotOpenAbilT2 = dialogOpenAbilT2.findViewById(R.id.btn_not_open_t2);

        dialogOpenAbilT3 = new Dialog(this);
        dialogOpenAbilT3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilT3.setContentView(R.layout.dialog_abil_t3);
        dialogOpenAbilT3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilT3.setCancelable(false);
        dialogOpenAbilT3.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilT3 = dialogOpenAbilT3.findViewById(R.id.btn_open_t3);
        final Button btnNotOpenAbilT3 = dialogOpenAbilT3.findViewById(R.id.btn_not_open_t3);

        dialogOpenAbilT4 = new Dialog(this);
        dialogOpenAbilT4.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilT4.setContentView(R.layout.dialog_abil_t4);
        dialogOpenAbilT4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilT4.setCancelable(false);
        dialogOpenAbilT4.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilT4 = dialogOpenAbilT4.findViewById(R.id.btn_open_t4);
        final Button btnNotOpenAbilT4 = dialogOpenAbilT4.findViewById(R.id.btn_not_open_t4);

        dialogOpenAbilT5 = new Dialog(this);
        dialogOpenAbilT5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOpenAbilT5.setContentView(R.layout.dialog_abil_t5);
        dialogOpenAbilT5.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOpenAbilT5.setCancelable(false);
        dialogOpenAbilT5.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        final Button btnOpenAbilT5 = dialogOpenAbilT5.findViewById(R.id.btn_open_t5);
        final Button btnNotOpenAbilT5 = dialogOpenAbilT5.findViewById(R.id.btn_not_open_t5);

        // Info dialogs for the t items. They are shown only when the matching t field is already
        // 1.
        dialogAbilT1Info = new Dialog(this);
        dialogAbilT1Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilT1Info.setContentView(R.layout.dialog_abil_t1_info);
        dialogAbilT1Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilT1Info.setCancelable(true);

        dialogAbilT2Info = new Dialog(this);
        dialogAbilT2Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilT2Info.setContentView(R.layout.dialog_abil_t2_info);
        dialogAbilT2Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilT2Info.setCancelable(true);

        dialogAbilT3Info = new Dialog(this);
        dialogAbilT3Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilT3Info.setContentView(R.layout.dialog_abil_t3_info);
        dialogAbilT3Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilT3Info.setCancelable(true);

        dialogAbilT4Info = new Dialog(this);
        dialogAbilT4Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilT4Info.setContentView(R.layout.dialog_abil_t4_info);
        dialogAbilT4Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilT4Info.setCancelable(true);

        dialogAbilT5Info = new Dialog(this);
        dialogAbilT5Info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbilT5Info.setContentView(R.layout.dialog_abil_t5_info);
        dialogAbilT5Info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbilT5Info.setCancelable(true);

        // Repaints the character and the six track buttons from the stored abil_hp and abil_dd.
        // Posting it undoes any preview and shows the result of a purchase.
        final Runnable tattoImg = new Runnable() {
            @Override
            public void run() {
                imgChange(abil_hp, abil_dd);
                bntChange(abil_hp, abil_dd);
            }
        };

        // Same role as tattoImg for the t items: it redraws all five t images and buttons from the
        // current t1 to t5.
        final Runnable refreshTattoT = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, t3, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };

        // Preview for the first t item. The image is drawn as if t1 were 1, while abilT still gets
        // the real t1, so the button keeps its unbought background during the dialog.
        final Runnable tattoT1 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(1, t2, t3, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };

        // Draws the first t image in its unbought form. It is used when the player declines, and
        // it matches the stored state because the dialog only opens while t1 is 0.
        final Runnable tattoT10 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(0, t2, t3, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT2 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, 1, t3, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT20 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, 0, t3, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT3 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, 1, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT30 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, 0, t4, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT4 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, t3, 1, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT40 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, t3, 0, t5);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT5 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, t3, t4, 1);
                abilT(t1, t2, t3, t4, t5);
            }
        };
        final Runnable tattoT50 = new Runnable() {
            @Override
            public void run() {
                imgChangeT(t1, t2, t3, t4, 0);
                abilT(t1, t2, t3, t4, t5);
            }
        };



        // The tattoHP and tattoDD Runnables redraw only the character image, with one track forced
        // to a fixed level and the other taken from its field. The buttons are left alone. For
        // example, with abil_hp 1 and abil_dd 1, tattoDD2 draws the pair (1, 2), which imgChange
        // shows as girl_dd2.
        final Runnable tattoHP0 = new Runnable() {
            @Override
            public void run() {
                imgChange(0, abil_dd);
            }
        };
        final Runnable tattoHP1 = new Runnable() {
            @Override
            public void run() {
                imgChange(1, abil_dd);
            }
        };
        final Runnable tattoHP2 = new Runnable() {
            @Override
            public void run() {
                imgChange(2, abil_dd);
            }
        };
        final Runnable tattoHP3 = new Runnable() {
            @Override
            public void run() {
                imgChange(3, abil_dd);
            }
        };

        // When declining, the dd confirm dialogs post the level just below the one offered. The
        // open rules guarantee that this equals the stored abil_dd at that point, so the picture
        // goes back to what it was.
        final Runnable tattoDD0 = new Runnable() {
            @Override
            public void run() {
                imgChange(abil_hp, 0);
            }
        };
        final Runnable tattoDD1 = new Runnable() {
            @Override
            public void run() {
                imgChange(abil_hp, 1);
            }
        };
        final Runnable tattoDD2 = new Runnable() {
            @Override
            public void run() {
                imgChange(abil_hp, 2);
            }
        };
        final Runnable tattoDD3 = new Runnable() {
            @Override
            public void run() {
                imgChange(abil_hp, 3);
            }
        };
        // ну и показ диалогов соответствующих
        final Runnable runHP1Info = new Runnable() {
            @Override
            public void run() {
                // The run*Info Runnables exist only so that worker threads can ask the main thread
                // to show an info dialog through h.
                dialogAbilHP1Info.show();
            }
        };
        final Runnable runHP2Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilHP2Info.show();
            }
        };
        final Runnable runHP3Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilHP3Info.show();
            }
        };
        final Runnable runDD1Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilDD1Info.show();
            }
        };
        final Runnable runDD2Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilDD2Info.show();
            }
        };
        final Runnable runDD3Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilDD3Info.show();
            }
        };

        final Runnable runT1Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilT1Info.show();
            }
        };
        final Runnable runT2Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilT2Info.show();
            }
        };
        final Runnable runT3Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilT3Info.show();
            }
        };

        final Runnable runT4Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilT4Info.show();
            }
        };

        final Runnable runT5Info = new Runnable() {
            @Override
            public void run() {
                dialogAbilT5Info.show();
            }
        };

        // Shows the confirm dialog for the first dd step. It posts a preview at dd level 1, then
        // attaches fresh handlers to both buttons, then shows the dialog. The preview is queued,
        // so it runs after this Runnable finishes, while the dialog is already up.
        final  Runnable runDialogOpenAbilDD1 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoDD1);

                btnOpenAbilDD1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // The price check is strict. With gold 999 the player gets the no-gold
                            // toast and tattoImg removes the preview. With gold 1000 the purchase
                            // goes through and leaves 0.
                            if (gold < 1000)
                            {
                                toastNoGold();
                                dialogOpenAbilDD1.dismiss();
                                h.post(tattoImg);

                            }
                            else
                            {
                                // The field is set before tattoImg is posted. The posted Runnable
                                // reads abil_dd when it runs, so it draws the new level; the bank
                                // is updated in the same step so the stored and in-memory values
                                // agree.
                                abil_dd = 1;
                                bank.saveAbil_dd(abil_dd);
                                h.post(tattoImg);
                                // The deduction happens last. goldChange subtracts from the gold
                                // that was just checked, saves it and refreshes the label, so the
                                // balance can't go below zero through this path.
                                goldChange(1000);
                            }
                        }
                        catch (Exception e){}
                        // Runs after both branches and after a caught exception, so the dialog is
                        // always closed when this button is pressed. On the no-gold branch the
                        // dialog has already been dismissed once.
                        dialogOpenAbilDD1.dismiss();
                    }
                });
                // Declining changes no state. It only posts tattoDD0 to put back the image with dd
                // 0 and then closes the dialog.
                btnNotOpenAbilDD1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            h.post(tattoDD0);
                            dialogOpenAbilDD1.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                // The confirm dialog is shown straight from this Runnable on the main thread,
                // after the listeners are in place, so the first press already uses the handlers
                // attached above.
                dialogOpenAbilDD1.show();
            }
        };

        // Second dd step, at a price of 4000. It is only reached when abil_dd is 1 and abil_hp is
        // at least 1, so the preview is either (1, 2) or (2, 2) in imgChange terms, and both have
        // an image.
        final Runnable runDialogOpenAbilDD2 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoDD2);
                btnOpenAbilDD2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // With gold 4500 the purchase sets abil_dd to 2 and leaves 500. With
                            // gold 3999 it ends in the no-gold toast and the image is repainted
                            // from the stored levels.
                            if (gold < 4000)
                            {
                                toastNoGold();
                                dialogOpenAbilDD2.dismiss();
                                h.post(tattoImg);
                            }
                            else
                            {
                                abil_dd = 2;
                                bank.saveAbil_dd(abil_dd);
                                h.post(tattoImg);
                                goldChange(4000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilDD2.dismiss();
                    }
                });
                btnNotOpenAbilDD2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Restores the dd level 1 image, which is the stored level whenever
                            // this dialog can open.
                            h.post(tattoDD1);
                            dialogOpenAbilDD2.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilDD2.show();
            }
        };
         
        // Third dd step, at a price of 10000. It opens only when abil_dd is 2 and abil_hp is at
        // least 2, so the preview is (2, 3) or (3, 3), both covered by imgChange.
        final Runnable runDialogOpenAbilDD3 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoDD3);

                btnOpenAbilDD3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (gold < 10000)
                            {
                                toastNoGold();
                                dialogOpenAbilDD3.dismiss();
                                h.post(tattoImg);
                            }
                            else
                            {
                                abil_dd = 3;
                                bank.saveAbil_dd(abil_dd);
                                h.post(tattoImg);
                                goldChange(10000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilDD3.dismiss();
                    }
                });
                btnNotOpenAbilDD3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Restores the dd level 2 image, which is the stored level whenever
                            // this dialog can open.
                            h.post(tattoDD2);
                            dialogOpenAbilDD3.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilDD3.show();
            }
        };

        // First hp step, at a price of 2000. It previews hp level 1 with the current dd level.
        // Because it opens only while abil_hp is 0, the preview is (1, 0) or (1, 1).
        final Runnable runDialogOpenAbilHP1 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoHP1);
                btnOpenAbilHP1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // With gold 2000 the step is bought and gold becomes 0. With 1999 the
                            // toast appears and the image is repainted from the stored levels.
                            if (gold < 2000)
                            {
                                toastNoGold();
                                dialogOpenAbilHP1.dismiss();
                                h.post(tattoImg);
                            }
                            else
                            {
                                abil_hp = 1;
                                bank.saveAbil_hp(abil_hp);
                                h.post(tattoImg);
                                goldChange(2000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilHP1.dismiss();
                    }
                });
                btnNotOpenAbilHP1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Declining puts back hp level 0. That is the stored value, since this
                            // dialog opens only when abil_hp is 0.
                            h.post(tattoHP0);
                            dialogOpenAbilHP1.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilHP1.show();
            }
        };
        // Second hp step, at a price of 6000. It opens only with abil_hp 1 and abil_dd at least 1,
        // so the preview is (2, 1), (2, 2) or (2, 3), and each of these has an image.
        final Runnable runDialogOpenAbilHP2 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoHP2);

                btnOpenAbilHP2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (gold < 6000)
                            {
                                toastNoGold();
                                dialogOpenAbilHP2.dismiss();
                                h.post(tattoImg);
                            }
                            else
                            {
                                abil_hp = 2;
                                bank.saveAbil_hp(abil_hp);
                                h.post(tattoImg);
                                goldChange(6000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilHP2.dismiss();
                    }
                });
                btnNotOpenAbilHP2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Restores hp level 1, which matches abil_hp whenever this dialog is
                            // open.
                            h.post(tattoHP1);
                            dialogOpenAbilHP2.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilHP2.show();
            }
        };

        // Third hp step, at a price of 14000. It opens with abil_hp 2 and abil_dd at least 2, so
        // the preview is (3, 2) or (3, 3).
        final Runnable runDialogOpenAbilHP3 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoHP3);

                btnOpenAbilHP3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Example: with gold 15000 the step is bought, abil_hp becomes 3 and
                            // gold becomes 1000. With 13999 there is only the toast and the image
                            // is repainted from the stored levels.
                            if (gold < 14000)
                            {
                                toastNoGold();
                                dialogOpenAbilHP3.dismiss();
                                h.post(tattoImg);
                            }
                            else
                            {
                                abil_hp = 3;
                                bank.saveAbil_hp(abil_hp);
                                h.post(tattoImg);
                                goldChange(14000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilHP3.dismiss();
                    }
                });
                btnNotOpenAbilHP3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Restores hp level 2, the stored value for this dialog.
                            h.post(tattoHP2);
                            dialogOpenAbilHP3.dismiss(); }
                        catch (Exception e) {}
                    }
                });
                dialogOpenAbilHP3.show();
            }
        };
        // Each track button uses the same pattern. A new thread reads the level fields and chooses
        // a branch, then posts everything visible to h, so dialogs and views are only handled on
        // the main thread. tattoImg is posted before the dialog Runnable, and the queue runs them
        // in that order, so the stored look is drawn first and the preview inside the dialog
        // Runnable comes last.
        Abil_dd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The first dd step is offered only while abil_dd is 0. Any higher level
                        // shows the info dialog.
                        if (abil_dd == 0)
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilDD1);
                        }
                        else
                        {
                            h.post(runDD1Info);
                        }
                    }
                }).start();
            }
        });

        Abil_dd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The two tracks take turns. The second dd step needs the first dd step
                        // and at least the first hp step. In every other case, including after dd
                        // 2 is bought, only the info dialog appears. Example: abil_hp 0 and
                        // abil_dd 1 shows the info dialog.
                        if ((abil_hp >= 1) && (abil_dd == 1))
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilDD2);
                        }
                        else
                        {
                            h.post(runDD2Info);
                        }
                    }
                }).start();
            }
        });

        Abil_dd3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The third dd step needs abil_dd exactly 2 and abil_hp at least 2.
                        // Example: abil_hp 2 and abil_dd 2 opens the purchase, but abil_hp 1 and
                        // abil_dd 2 shows the info dialog.
                        if ((abil_hp >= 2) && (abil_dd == 2))
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilDD3);
                        }
                        else
                        {
                            h.post(runDD3Info);
                        }
                    }
                }).start();
            }
        });

        Abil_hp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The first hp step has no rule about dd and is offered whenever abil_hp
                        // is 0.
                        if (abil_hp == 0)
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilHP1);
                        }
                        else
                        {
                            h.post(runHP1Info);
                        }
                    }
                }).start();
            }
        });

        Abil_hp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The second hp step needs abil_hp exactly 1 and at least one dd step. One
                        // order that opens every step is: hp1, dd1, hp2, dd2, hp3, dd3. Its prices
                        // add up to 37000.
                        if ((abil_hp == 1) && (abil_dd >= 1))
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilHP2);
                        }
                        else
                        {
                            h.post(runHP2Info);
                        }
                    }
                }).start();
            }
        });

        Abil_hp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The third hp step needs abil_hp exactly 2 and abil_dd at least 2.
                        // Example: abil_hp 2 and abil_dd 1 shows the info dialog until dd 2 is
                        // bought.
                        if ((abil_hp == 2) && (abil_dd >= 2))
                        {
                            h.post(tattoImg);
                            h.post(runDialogOpenAbilHP3);
                        }
                        else
                        {
                            h.post(runHP3Info);
                        }
                    }
                }).start();
            }
        });
        // First t item, at a price of 1000. The t items have no rules between them: each one only
        // checks its own field and the gold. It previews the bought image through tattoT1, which
        // has also been posted by the button handler just before this Runnable.
        final Runnable runDialogOpenAbilT1 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoT1);
                btnOpenAbilT1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Failing the price check posts refreshTattoT, which redraws all five
                            // t images from the stored fields and so removes the preview.
                            if (gold < 1000)
                            {
                                toastNoGold();
                                dialogOpenAbilT1.dismiss();
                                h.post(refreshTattoT);
                            }
                            else
                            {
                                // The field is set first so that refreshTattoT, when it runs,
                                // draws the bought image and the bought button. The bank receives
                                // the same value.
                                t1 = 1;
                                bank.saveAbil_t1(t1);
                                h.post(refreshTattoT);
                                goldChange(1000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilT1.dismiss();
                    }
                });
                btnNotOpenAbilT1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Declining redraws the first t image in its unbought form; the button
                            // was never changed by the preview.
                            h.post(tattoT10);
                            dialogOpenAbilT1.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilT1.show();
            }
        };
        // Second t item, at a price of 3000, using the same flow as the first.
        final Runnable runDialogOpenAbilT2 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoT2);

                btnOpenAbilT2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Example: with gold 3000 the item is bought and gold becomes 0. With
                            // 2999 the toast appears.
                            if (gold < 3000)
                            {
                                toastNoGold();
                                dialogOpenAbilT2.dismiss();
                                h.post(refreshTattoT);
                            }
                            else
                            {
                                t2 = 1;
                                bank.saveAbil_t2(t2);
                                h.post(refreshTattoT);
                                goldChange(3000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilT2.dismiss();
                    }
                });
                btnNotOpenAbilT2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            h.post(tattoT20);
                            dialogOpenAbilT2.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilT2.show();
            }
        };
        // Third t item, at a price of 6000, using the same flow.
        final Runnable runDialogOpenAbilT3 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoT3);

                btnOpenAbilT3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (gold < 6000)
                            {
                                toastNoGold();
                                dialogOpenAbilT3.dismiss();
                                h.post(refreshTattoT);
                            }
                            else
                            {
                                t3 = 1;
                                bank.saveAbil_t3(t3);
                                h.post(refreshTattoT);
                                goldChange(6000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilT3.dismiss();
                    }
                });
                btnNotOpenAbilT3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            h.post(tattoT30);
                            dialogOpenAbilT3.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilT3.show();
            }
        };
        // Fourth t item, at a price of 10000, using the same flow.
        final Runnable runDialogOpenAbilT4 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoT4);

                btnOpenAbilT4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            if (gold < 10000)
                            {
                                toastNoGold();
                                dialogOpenAbilT4.dismiss();
                                h.post(refreshTattoT);
                            }
                            else
                            {
                                t4 = 1;
                                bank.saveAbil_t4(t4);
                                h.post(refreshTattoT);
                                goldChange(10000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilT4.dismiss();
                    }
                });
                btnNotOpenAbilT4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            h.post(tattoT40);
                            dialogOpenAbilT4.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilT4.show();
            }
        };
        // Fifth t item, at a price of 20000, using the same flow. All five t items together cost
        // 40000.
        final Runnable runDialogOpenAbilT5 = new Runnable() {
            @Override
            public void run() {
                h.post(tattoT5);

                btnOpenAbilT5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            // Example: with gold 25000 the item is bought and 5000 is left. With
                            // 19999 there is only the toast.
                            if (gold < 20000)
                            {
                                toastNoGold();
                                dialogOpenAbilT5.dismiss();
                                h.post(refreshTattoT);
                            }
                            else
                            {
                                t5 = 1;
                                bank.saveAbil_t5(t5);
                                h.post(refreshTattoT);
                                goldChange(20000);
                            }
                        }
                        catch (Exception e){}
                        dialogOpenAbilT5.dismiss();
                    }
                });
                btnNotOpenAbilT5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            h.post(tattoT50);
                            dialogOpenAbilT5.dismiss();
                        }
                        catch (Exception e){}
                    }
                });
                dialogOpenAbilT5.show();
            }
        };
        // The t buttons use the same thread-and-post pattern as the track buttons. The dialog
        // opens while the item is 0, and any other value shows its info dialog.
        Abil_t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (t1 == 0)
                        {
                            // Posts the preview now. runDialogOpenAbilT1 posts the same preview
                            // again when it runs, so the image is drawn twice with the same
                            // result.
                            h.post(tattoT1);
                            h.post(runDialogOpenAbilT1);
                        }
                        else
                        {
                            h.post(runT1Info);
                        }
                    }
                }).start();
            }
        });
        Abil_t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (t2 == 0)
                        {
                            h.post(tattoT2);
                            h.post(runDialogOpenAbilT2);
                        }
                        else
                        {
                            h.post(runT2Info);
                        }
                    }
                }).start();
            }
        });
        Abil_t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (t3 == 0)
                        {
                            h.post(tattoT3);
                            h.post(runDialogOpenAbilT3);
                        }
                        else
                        {
                            h.post(runT3Info);
                        }
                    }
                }).start();
            }
        });
        Abil_t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (t4 == 0)
                        {
                            h.post(tattoT4);
                            h.post(runDialogOpenAbilT4);
                        }
                        else
                        {
                            h.post(runT4Info);
                        }
                    }
                }).start();
            }
        });
        Abil_t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (t5 == 0)
                        {
                            h.post(tattoT5);
                            h.post(runDialogOpenAbilT5);
                        }
                        else
                        {
                            h.post(runT5Info);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Subtracts amount from gold, hands the new balance to bank and updates textGold. The callers
     * only get here after checking that gold is at least amount, so the result is never negative.
     * For example, 4200 minus 4000 leaves 200 on screen.
     */
    public void goldChange(int amount)
    {
        gold -= amount;
        bank.saveGOLD(gold);
        textGold.setText(gold + "");
    }

    /**
     * Picks the character image from an (hp, dd) pair. It handles exactly ten pairs: the ones the
     * track rules can reach plus their one-step previews, from (0, 0) up to (3, 3). Any other
     * pair, such as (0, 2) or (3, 1), leaves the current image as it is. The tests are checked in
     * order and only the first match sets the background.
     */
    public void imgChange(int oper_hp, int oper_dd)
    {
        if (oper_hp == 0 && oper_dd == 0)
        {
            Character.setBackgroundResource(R.drawable.girl_tattoo);
        }
        else
        {
            if (oper_hp == 1 && oper_dd == 0)
            {
                Character.setBackgroundResource(R.drawable.girl_hp1);
            }
            else
            {
                if (oper_hp == 0 && oper_dd == 1)
                {
                    Character.setBackgroundResource(R.drawable.girl_dd1);
                }
                else
                {
                    if (oper_hp == 1 && oper_dd == 1)
                    {
                        Character.setBackgroundResource(R.drawable.girl_dd1_hp1);
                    }
                    else
                    {
                        if (oper_hp == 2 && oper_dd == 1)
                        {
                            Character.setBackgroundResource(R.drawable.girl_hp2);
                        }
                        else
                        {
                            if (oper_hp == 1 && oper_dd == 2)
                            {
                                Character.setBackgroundResource(R.drawable.girl_dd2);
                            }
                            else
                            {
                                if (oper_hp == 2 && oper_dd == 2)
                                {
                                    Character.setBackgroundResource(R.drawable.girl_dd2_hp2);
                                }
                                else
                                {
                                    if (oper_hp == 3 && oper_dd == 2)
                                    {
                                        Character.setBackgroundResource(R.drawable.girl_hp3);
                                    }
                                    else
                                        {
                                            if (oper_hp == 2 && oper_dd == 3)
                                            {
                                                Character.setBackgroundResource(R.drawable.girl_dd3);
                                            }
                                            else
                                            {
                                                if (oper_hp == 3 && oper_dd == 3)
                                                {
                                                    Character.setBackgroundResource(R.drawable.girl_dd3_hp3);
                                                }
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets each t image on its own. 1 chooses the bought image, 0 chooses the unbought one, and
     * any other value leaves that image unchanged. The previews pass a literal 1 or 0 in one
     * position and the stored fields in the others.
     */
    public void imgChangeT(int op_t1, int op_t2, int op_t3, int op_t4, int op_t5)
    {
        if (op_t1 == 1)
        {
            CharacterT1.setBackgroundResource(R.drawable.girl_t1); }
            else
            {
                if (op_t1 == 0)
                {
                    CharacterT1.setBackgroundResource(R.drawable.girl_t10);
                }
            }

        if (op_t2 == 1)
        {
            CharacterT2.setBackgroundResource(R.drawable.girl_t2);
        }
        else
        {
            if (op_t2 == 0)
            {
                CharacterT2.setBackgroundResource(R.drawable.girl_t20);
            }
        }

        if (op_t3 == 1)
        {
            CharacterT3.setBackgroundResource(R.drawable.girl_t3);
        }
        else
        {
            if (op_t3 == 0)
            {
                CharacterT3.setBackgroundResource(R.drawable.girl_t30);
            }
        }

        if (op_t4 == 1)
        {
            CharacterT4.setBackgroundResource(R.drawable.girl_t4);
        }
        else
        {
            if (op_t4 == 0)
            {
                CharacterT4.setBackgroundResource(R.drawable.girl_t40);
            }
        }

        if (op_t5 == 1)
        {
            CharacterT5.setBackgroundResource(R.drawable.girl_t5);
        }
        else
        {
            if (op_t5 == 0)
            {
                CharacterT5.setBackgroundResource(R.drawable.girl_t50);
            }
        }
    }

    /**
     * Paints each t button from its value in the same way as imgChangeT: 0 gives the _dr
     * background, 1 gives the _act background, and any other value leaves the button as it is.
     */
    public void abilT(int op_t1, int op_t2, int op_t3, int op_t4, int op_t5)
    {
        if (op_t1 == 0)
        {
            Abil_t1.setBackgroundResource(R.drawable.btn_t1_dr); }
        else
        {
            if (op_t1 == 1)
            {
                Abil_t1.setBackgroundResource(R.drawable.btn_t1_act);
            }
        }

        if (op_t2 == 0)
        {
            Abil_t2.setBackgroundResource(R.drawable.btn_t2_dr); }
        else
        {
            if (op_t2 == 1)
            {
                Abil_t2.setBackgroundResource(R.drawable.btn_t2_act);
            }
        }

        if (op_t3 == 0)
        {
            Abil_t3.setBackgroundResource(R.drawable.btn_t3_dr); }
        else
        {
            if (op_t3 == 1)
            {
                Abil_t3.setBackgroundResource(R.drawable.btn_t3_act);
            }
        }

        if (op_t4 == 0)
        {
            Abil_t4.setBackgroundResource(R.drawable.btn_t4_dr); }
        else
        {
            if (op_t4 == 1)
            {
                Abil_t4.setBackgroundResource(R.drawable.btn_t4_act);
            }
        }

        if (op_t5 == 0)
        {
            Abil_t5.setBackgroundResource(R.drawable.btn_t5_dr); }
        else
        {
            if (op_t5 == 1)
            {
                Abil_t5.setBackgroundResource(R.drawable.btn_t5_act);
            }
        }

    }

    /**
     * Sets all six track buttons at once for the ten (hp, dd) pairs also used by imgChange. Any
     * other pair leaves all six backgrounds unchanged. It is called only with the stored levels,
     * at start-up and from tattoImg, never with preview values.
     */
    public void bntChange(int oper_hp, int oper_dd) // кнопки что норм открыты, что нет
    {
        if (oper_hp == 0 && oper_dd == 0) // hp1-dr    hp2-cl    hp3-cl
        {                               // dd1-dr   dd2-cl    dd3-cl
            Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_dr);
            Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_cl);
            Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
            Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_dr);
            Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_cl);
            Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
        }
        else
        {
            if (oper_hp == 0 && oper_dd == 1) // hp1-dr    hp2-cl    hp3-cl
            {                               // dd1-act   dd2-cl    dd3-cl
                Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_dr);
                Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_cl);
                Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
                Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_cl);
                Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
            }
            else
            {
                if (oper_hp == 1 && oper_dd == 0) // hp1-act    hp2-cl    hp3-cl
                {                               // dd1-dr   dd2-cl    dd3-cl
                    Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                    Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_cl);
                    Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
                    Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_dr);
                    Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_cl);
                    Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
                }
                else
                {
                    if (oper_hp == 1 && oper_dd == 1) // hp1-act    hp2-dr    hp3-cl
                    {                               // dd1-act   dd2-dr     dd3-cl
                        Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                        Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_dr);
                        Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
                        Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                        Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_dr);
                        Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
                    }
                    else
                    {
                        if (oper_hp == 2 && oper_dd == 1) // hp1-act    hp2-act    hp3-cl
                        {                               // dd1-act   dd2-dr     dd3-cl
                            Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                            Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_act);
                            Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
                            Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                            Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_dr);
                            Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
                        }
                        else
                        {
                            if (oper_hp == 1 && oper_dd == 2) // hp1-act    hp2-dr    hp3-cl
                            {                               // dd1-act   dd2-act    dd3-cl
                                Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                                Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_dr);
                                Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_cl);
                                Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                                Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_act);
                                Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_cl);
                            }
                            else
                            {
                                if (oper_hp == 2 && oper_dd == 2) // hp1-act    hp2-act    hp3-dr
                                {                               // dd1-act   dd2-act    dd3-dr
                                    Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                                    Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_act);
                                    Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_dr);
                                    Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                                    Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_act);
                                    Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_dr);
                                }
                                else
                                {
                                    if (oper_hp == 3 && oper_dd == 2) // hp1-act    hp2-act    hp3-act
                                    {                               // dd1-act   dd2-act    dd3-dr
                                        Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                                        Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_act);
                                        Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_act);
                                        Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                                        Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_act);
                                        Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_dr);
                                    }
                                    else
                                    {
                                        if (oper_hp == 2 && oper_dd == 3) // hp1-act    hp2-act    hp3-dr
                                        {                               // dd1-act   dd2-act    dd3-act
                                            Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                                            Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_act);
                                            Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_dr);
                                            Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                                            Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_act);
                                            Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_act);
                                        }
                                        else
                                        {
                                            if (oper_hp == 3 && oper_dd == 3) // hp1-act    hp2-act    hp3-act
                                            {                               // dd1-act   dd2-act    dd3-act
                                                Abil_hp1.setBackgroundResource(R.drawable.btn_hp1_act);
                                                Abil_hp2.setBackgroundResource(R.drawable.btn_hp2_act);
                                                Abil_hp3.setBackgroundResource(R.drawable.btn_hp3_act);
                                                Abil_dd1.setBackgroundResource(R.drawable.btn_dd1_act);
                                                Abil_dd2.setBackgroundResource(R.drawable.btn_dd2_act);
                                                Abil_dd3.setBackgroundResource(R.drawable.btn_dd3_act);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a toast from a custom layout, centred vertically with no offset, and shows it for the
     * short duration. It is used by each confirm handler when gold is below the price.
     */
    public void toastNoGold()
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_no_gold, findViewById(R.id.toast_layout_game_no_gold));
        Toast t = new Toast(getApplicationContext());
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(layout);
        t.show();
    }
    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

    }

    /**
     * Back does not simply close this screen. It starts MainActivity, then finishes this activity,
     * and returns true so the key is treated as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                return true;

            default:
                break;
        }
        // Every other key is reported as unhandled, without passing it on to the superclass.
        return false;
    }
}
