/*
 * Hands out one process-wide TgameDBHelper through the static get, creating it on first use from
 * the application context.
 */
package ru.telrodex.ipcifry;

import android.content.Context;

public class Tdatabase {

    public static TgameDBHelper base;

    private Context base_context;

    public Tdatabase(Context context) {

        base_context = context;

    }

    public static TgameDBHelper get(Context context) {

        if (base == null) {
            // The application context lets the shared helper outlive any Activity that asked for
            // it.
            base = new TgameDBHelper(context.getApplicationContext());
        }
        return base;
    }
}
