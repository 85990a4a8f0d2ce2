// Stand-in for the support library's android.support.v7.app.AlertDialog and its Builder, on the platform AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        final AlertDialog dialog;

        public Builder(Context context, int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        /** Sets the title. */
        public Builder setTitle(int titleResId) {
            dialog.setTitle(titleResId);
            return this;
        }

        /** Sets the custom view. */
        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            dialog.setOnKeyListener(listener);
            return this;
        }

        /** Returns the dialog. */
        public AlertDialog create() {
            // Returns the one dialog built in the constructor, so every call gives the same
            // instance; the library's create() builds a new dialog on each call.
            return dialog;
        }
    }
}
