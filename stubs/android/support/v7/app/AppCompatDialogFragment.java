// Stand-in for the support library's android.support.v7.app.AppCompatDialogFragment, a fragment that owns a dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.g;

/**
 * The dialog is made by c(Bundle) once the activity exists, shown on start, and the fragment is
 * removed when the dialog is dismissed.
 */
public class AppCompatDialogFragment extends g implements DialogInterface.OnDismissListener {

    Dialog dialog;
    boolean dismissed;

    /** Adds this fragment under the tag, which shows the dialog. */
    public void a(FragmentManager manager, String tag) {
        dismissed = false;
        manager.a().a(this, tag).b();
    }

    /** Creates the dialog; by default onCreateDialog. */
    public Dialog c(Bundle savedInstanceState) {
        return onCreateDialog(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(p());
    }

    /** The dialog, null before it is created. */
    public Dialog d() {
        return dialog;
    }

    /** Dismisses the dialog and removes the fragment. */
    public void c() {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        remove();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        remove();
    }

    void remove() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = c(savedInstanceState);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void v() {
        super.v();
        dialog.show();
    }

    @Override
    public void w() {
        super.w();
        if (dialog != null) {
            dismissed = true;
            dialog.dismiss();
        }
    }
}
