// Stand-in for the support library's android.support.v7.app.AppCompatDialogFragment, a fragment that owns a dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;

/**
 * The dialog is made by onCreateDialog once the activity exists, shown on start, and the fragment is
 * removed when the dialog is dismissed.
 */
public class AppCompatDialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    Dialog dialog;
    boolean dismissed;

    /** Adds this fragment under the tag, which shows the dialog. */
    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** The dialog, null before it is created. */
    public Dialog getDialog() {
        return dialog;
    }

    /** Dismisses the dialog and removes the fragment. */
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
            // Always allows state loss; the library's dismiss commits normally, so it throws once
            // the state is saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            dismissed = true;
            dialog.dismiss();
        }
    }
}
