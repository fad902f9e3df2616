/*
 * Reusable centred dialog. The constructor only stores the layout and ids; onCreate, which runs on
 * the first show, inflates the layout and routes each listed id to onClick. onClick optionally
 * dismisses and then forwards to whatever listener setOnCenterClickListener last set.
 */
package com.weltenex.sh.fx.mvp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.weltenex.sh.fx.R;

/**
 * Centred dialog of the given layout. Clicks on the listened ids go to the listener, and dismiss the
 * dialog too when dismissOnClick is set.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private int layoutResID;
    private int[] listenedItems;
    private boolean dismissOnClick;
    private OnCenterItemClickListener listener;

    public CenterDialog(Context context, int layoutResID, int[] listenedItems, boolean dismissOnClick) {
        super(context, R.style.dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(layoutResID);
        // Every id must exist in the layout, since findViewById returns null for an absent id and
        // this line then throws NullPointerException; a null array also throws.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes before the listener runs, so the listener receives an already dismissed
        // dialog and may show it again.
        if (dismissOnClick) {
            dismiss();
        }
        // With no listener set, a click does nothing beyond the optional dismiss.
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }

    /**
     * Can be called before or after show, because onClick reads the field on each click.
     */
    public void setOnCenterClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }
}
