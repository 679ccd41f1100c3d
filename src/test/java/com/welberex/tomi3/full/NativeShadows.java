/*
 * Gives the native methods of CFPromos and CFDialog Java bodies under Robolectric. Each call is
 * logged under the native tag and appended to a shared list, which tests read and Host.start
 * clears.
 */
package com.welberex.tomi3.full;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native library, as the host sees it: each native call of the app is logged and
 * recorded.
 */
public class NativeShadows
{
    /**
     * The list is static and outlives a test, so it must be cleared at each start.
     */
    public static final List<String> calls = new ArrayList<>();

    static void record(String call)
    {
        Log.i("native", call);
        calls.add(call);
    }

    @Implements(className = "com.ixviro.misc.CFPromos")
    public static class Promos
    {
        @Implementation
        protected static void nativeSetVariable(String name, String value)
        {
            record("nativeSetVariable(" + name + ", " + value + ")");
        }

        @Implementation
        protected static boolean nativeBackKeyAction()
        {
            record("nativeBackKeyAction()");
            return false;
        }
    }

    @Implements(className = "com.ixviro.misc.CFDialog")
    public static class Dialog
    {
        @Implementation
        protected static void nativeGoToMainMenu()
        {
            record("nativeGoToMainMenu()");
        }

        @Implementation
        protected static void nativeSaveGameState()
        {
            record("nativeSaveGameState()");
        }
    }
}
