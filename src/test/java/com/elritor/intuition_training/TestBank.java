package com.elritor.intuition_training;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Bank keeps the preferences of the first context it is given in static fields, while Robolectric
 * gives each test a new Application with empty preferences: this binds Bank to the running test's.
 */
final class TestBank {

    private TestBank() {
    }

    static Bank bindToThisTest() throws ReflectiveOperationException {
        unbind();
        return Bank.getInstance(RuntimeEnvironment.getApplication());
    }

    static void unbind() throws ReflectiveOperationException {
        Field prefs = Bank.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }
}
