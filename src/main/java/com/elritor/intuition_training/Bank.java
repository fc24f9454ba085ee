/*
 * Stores the game's integer progress values in the app's private SharedPreferences file, which is
 * named after the package: gold, record, ability levels, intro flags, heals, fatals and tower
 * state. One shared instance is handed out by getInstance. That call must come, with a Context,
 * before any getter or setter, because the static preferences and editor are only created there.
 * Each save method writes one key and commits at once. Getters return the stored value, or 0 when
 * the key is absent, except fatals and heals, which default to 1.
 */
package com.elritor.intuition_training;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A class that stores data in a place.
 **/
public class Bank {

    /**
     * Created eagerly and never replaced. Its state lives in the static fields, so every caller
     * reads and writes the same preferences.
     */
    private static Bank mBank = new Bank();
    private static SharedPreferences sharedPreferences;
    /**
     * A single editor is reused for all writes. A commit flushes whatever is pending on it,
     * including edits that another method staged but has not yet committed.
     */
    private static SharedPreferences.Editor editor;

    // keys
    private static final String BANK = "bank";
    /**
     * These strings are the names persisted on the device. Renaming one makes earlier saved values
     * unreachable, and the getter then falls back to its default.
     */
    private static final String GOLD = "gold";
    private static final String REC = "rec";
    private static final String ABIL_HP = "abil_hp";
    private static final String ABIL_DD = "abil_damage";
    private static final String INTRO = "intro";
    private static final String INTROLVL = "introlvl";
    private static final String FATAL = "fatal";
    private static final String HEAL = "heal";
    private static final String ABIL_T1 = "abil_t1";
    private static final String ABIL_T2 = "abil_t2";
    private static final String ABIL_T3 = "abil_t3";
    private static final String ABIL_T4 = "abil_t4";
    private static final String ABIL_T5 = "abil_t5";
    private static final String INTOWER = "intower";
    private static final String LVLTOWER = "lvltower";
    private static final String INTROFIVE = "introfive";
    private static final String INTROTOWER = "introtower";


    /**
     * Private so that mBank stays the only instance.
     */
    private Bank() {
    }

    public static Bank getInstance(Context context) {
        // Only the first caller's Context is used to open the file. Later calls ignore their
        // Context and return the same instance.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return mBank;
    }

    public void saveGOLD(int gold1) {
        editor.putInt(GOLD, gold1);
        // commit writes synchronously on the calling thread before returning, so a get straight
        // after sees the new value.
        editor.commit();
    }

    public int getGOLD() {
        return sharedPreferences.getInt(GOLD, 0);
    }

    public void saveRec(int rec1) {
        editor.putInt(REC, rec1);
        editor.commit();
    }

    public int getRec() {
        return sharedPreferences.getInt(REC, 0);
    }

    public void saveAbil_hp(int abil_hp1) {
        editor.putInt(ABIL_HP, abil_hp1);
        editor.commit();
    }

    public int getAbil_hp() {
        return sharedPreferences.getInt(ABIL_HP, 0);
    }

    public void saveAbil_dd(int abil_dd1) {
        editor.putInt(ABIL_DD, abil_dd1);
        editor.commit();
    }

    public int getAbil_dd() {
        return sharedPreferences.getInt(ABIL_DD, 0);
    }

    public void saveIntro(int intro1) {
        editor.putInt(INTRO, intro1);
        editor.commit();
    }

    public int getIntro() {
        return sharedPreferences.getInt(INTRO, 0);
    }

    public void saveIntroLVL(int lvl1) {
        editor.putInt(INTROLVL, lvl1);
        editor.commit();
    }

    public int getIntroLVL() {
        return sharedPreferences.getInt(INTROLVL, 0);
    }

    public void saveFatals(int fatal1) {
        editor.putInt(FATAL, fatal1);
        editor.commit();
    }

    public int getFatals() {
        // Defaults to 1 rather than 0 when nothing has been saved yet.
        return sharedPreferences.getInt(FATAL, 1);
    }

    public void saveHeals(int heal1) {
        editor.putInt(HEAL, heal1);
        editor.commit();
    }

    public int getHeals() {
        // Like fatals, this defaults to 1 when the key has never been written.
        return sharedPreferences.getInt(HEAL, 1);
    }

    public int getAbil_t1() {
        return sharedPreferences.getInt(ABIL_T1, 0);
    }

    public void saveAbil_t1(int abil_t1) {
        editor.putInt(ABIL_T1, abil_t1);
        editor.commit();
    }

    public int getAbil_t2() {
        return sharedPreferences.getInt(ABIL_T2, 0);
    }

    public void saveAbil_t2(int abil_t2) {
        editor.putInt(ABIL_T2, abil_t2);
        editor.commit();
    }

    public int getAbil_t3() {
        return sharedPreferences.getInt(ABIL_T3, 0);
    }

    public void saveAbil_t3(int abil_t3) {
        editor.putInt(ABIL_T3, abil_t3);
        editor.commit();
    }

    public int getAbil_t4() {
        return sharedPreferences.getInt(ABIL_T4, 0);
    }

    public void saveAbil_t4(int abil_t4) {
        editor.putInt(ABIL_T4, abil_t4);
        editor.commit();
    }

    public int getAbil_t5() {
        return sharedPreferences.getInt(ABIL_T5, 0);
    }

    public void saveAbil_t5(int abil_t5) {
        editor.putInt(ABIL_T5, abil_t5);
        editor.commit();
    }

    public void saveInTower(int in_tower) {
        editor.putInt(INTOWER, in_tower);
        editor.commit();
    }

    public int getInTower() {
        return sharedPreferences.getInt(INTOWER, 0);
    }

    public void saveLVLTower(int lvl_tower) {
        editor.putInt(LVLTOWER, lvl_tower);
        editor.commit();
    }

    public int getLVLTower() {
        return sharedPreferences.getInt(LVLTOWER, 0);
    }

    public void saveIntrofive(int introfive) {
        editor.putInt(INTROFIVE, introfive);
        editor.commit();
    }

    public int getIntrofive() {
        return sharedPreferences.getInt(INTROFIVE, 0);
    }

    public void saveIntrotower(int introtower) {
        editor.putInt(INTROTOWER, introtower);
        editor.commit();
    }

    public int getIntrotower() {
        return sharedPreferences.getInt(INTROTOWER, 0);
    }

    /**
     * Deletes only the entry under the bank key and leaves every other stored value untouched.
     */
    public void removePlaceObj() {
        editor.remove(BANK);
        editor.commit();
    }

    public void clearAll() {
        // Erases every key in this preferences file. Afterwards each getter returns its default:
        // 0, or 1 for fatals and heals.
        editor.clear();
        editor.commit();
    }
}
