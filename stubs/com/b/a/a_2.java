/*
 * A plain stand-in for com.b.a.a_2, an unknown startup library, written from its one caller
 * (GamesomeApplication.onCreate calls a_2.a(this)). It does nothing but return.
 */
package com.b.a;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    /**
     * Startup hook called once from the Application; does nothing.
     */
    public static void a(Context context) {
    }
}
