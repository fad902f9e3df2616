/*
 * Static toast helper; init must receive a context before any showShortToast call.
 */
package com.weltenex.sh.fx.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Holds whatever init was given; an activity passed here stays referenced for as long as this
     * class lives.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void showShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
