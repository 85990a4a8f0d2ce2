// Stand-in for the support library's AlertDialog (android.support.v7.app.d) and its builder d.a_2, on the platform AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d extends android.app.AlertDialog {

    d(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a_2 {

        final d dialog;

        public a_2(Context context, int themeResId) {
            dialog = new d(context, themeResId);
        }

        /** Sets the title. */
        public a_2 a(int titleResId) {
            dialog.setTitle(titleResId);
            return this;
        }

        /** Sets the custom view. */
        public a_2 b(View view) {
            dialog.setView(view);
            return this;
        }

        public a_2 a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public a_2 a(DialogInterface.OnKeyListener listener) {
            dialog.setOnKeyListener(listener);
            return this;
        }

        /** Returns the dialog. */
        public d b() {
            return dialog;
        }
    }
}
