/*
 * Lazily created process-wide singleton that only keeps the Context given to init; getInstance is
 * not synchronized, so first use should happen on one thread.
 */
package com.fenbebex.common;

import android.content.Context;

public class GA {

    private static GA instance = null;
    private Context context;

    private GA() {}

    public static GA getInstance() {
        if (instance == null) {
            instance = new GA();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
