/*
 * A chained wrapper over the support AlertDialog.Builder. Each setter writes straight into the
 * builder and returns this, and show() builds and displays a dialog from whatever the builder
 * holds by then.
 */
package com.valranor.android.core.views;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Fluent message dialog: builder() first, then the setters, then show(). The bottom bar holds a
 * single OK button that dismisses the dialog.
 */
public class AlertDialog {
    private final Context context;
    /**
     * Null until builder() runs; every setter and show() dereference it.
     */
    private android.support.v7.app.AlertDialog.Builder builder;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // Calling builder() again drops all earlier settings.
        builder = new android.support.v7.app.AlertDialog.Builder(context);
        return this;
    }

    public AlertDialog setMsg(String message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialog setShowBottom(boolean show) {
        // With false the button text is null, so no positive button is shown. The null listener
        // means a click only dismisses.
        builder.setPositiveButton(show ? context.getString(android.R.string.ok) : null, null);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        // Each call builds and shows a new dialog from the current builder.
        builder.show();
    }
}
