package com.wellevia.global.base.ui.view;

import android.content.Context;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

/** A small dialog with a spinning progress bar, shown while the SDK waits. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Back key and outside taps cannot close it; it stays up until dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
