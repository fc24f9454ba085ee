/*
 * Creates the Bank singleton with the Application as context when the process starts.
 */
package com.elritor.intuition_training;

import android.app.Application;

public class MyApp extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        Bank.getInstance(this);
    }
}
