/*
 * Builds AppCompat alert dialogs whose body is a vertical LinearLayout holding a content layout
 * above a buttons layout, both padded from the theme's dialogPreferredPadding. Every create method
 * funnels into createDialog and then fills in message text, an image or dismiss handlers on the
 * returned DialogWrapper. DialogWrapper keeps both the custom root view and the AlertDialog, so
 * callers can look up views, wire buttons and show or dismiss the dialog. The two show-once
 * methods store a boolean per key in the default SharedPreferences so that a dialog appears only
 * the first time that key is seen.
 */
package com.norberen.downloader.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.log.AppLog;
import com.troypoint.downloader.R;

public class DialogHelper {

    /**
     * Resolves the theme's dialogPreferredPadding attribute, passes the resolved tv.data as the
     * style to obtainStyledAttributes, and reads index 0 back as a pixel size; the context is cast
     * to Activity, so any other Context type throws ClassCastException.
     */
    private static int getDialogPadding(Context context) {
        TypedValue tv = new TypedValue();
        ((Activity) context).getTheme().resolveAttribute(
                R.attr.dialogPreferredPadding, tv, true);
        int[] attribute = new int[]{
                R.attr.dialogPreferredPadding
        };
        TypedArray array = context.obtainStyledAttributes(tv.data, attribute);
        // When the attribute is not found, the default of -1 is returned and then flows into every
        // setPadding call in createDialog.
        int padding = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return padding;
    }

    /**
     * A title id of -1 fails the titleStringId > 0 check in createDialog, so this dialog has no
     * title.
     */
    public static DialogWrapper createOkCancelDialog(Context context, int contentLayoutId) {
        return createDialog(context, -1, contentLayoutId, R.layout.dialog_buttons_ok_cancel);
    }

    /**
     * No click listeners are wired here, so the caller must attach the OK and Cancel actions with
     * setLeftButton, setRightButton or their dismiss variants.
     */
    public static DialogWrapper createOkCancelMessageDialog(Context context, int titleStringId, int messageLayoutId) {
        return createDialog(context, titleStringId, messageLayoutId, R.layout.dialog_buttons_ok_cancel);
    }

    /**
     * The single button dismisses the dialog and no other action is attached.
     */
    public static DialogWrapper createOkDialog(Context context, int titleStringId, int messageStringId) {
        DialogWrapper wrapper = createSimpleMessageDialog(context, titleStringId, messageStringId, R.layout.dialog_buttons_ok);
        wrapper.setDismissOnClick(R.id.btn_dialog_single);
        return wrapper;
    }

    public static DialogWrapper createImageDialog(Context context, int titleStringId, int imageResId) {
        DialogWrapper wrapper = createDialog(context, titleStringId, R.layout.dialog_simple_image, R.layout.dialog_buttons_ok);
        wrapper.setDismissOnClick(R.id.btn_dialog_single);
        // The content layout dialog_simple_image must contain imageView_dialog, or setImage fails
        // with a NullPointerException.
        wrapper.setImage(imageResId);
        return wrapper;
    }

    /**
     * The message layout is always dialog_simple_message; the contentLayoutId argument is passed
     * into createDialog's buttons slot, so it chooses the button row.
     */
    public static DialogWrapper createSimpleMessageDialog(Context context, int titleStringId, int messageStringId, int contentLayoutId) {
        // standard layout inflated in the new dialog view
        DialogWrapper wrapper = createDialog(context, titleStringId, R.layout.dialog_simple_message, contentLayoutId);
        // findView returns null when the inflated layout lacks this id, and setText would then
        // throw.
        TextView messageView = (TextView) wrapper.findView(R.id.textView_dialog_message);
        messageView.setText(messageStringId);

        return wrapper;
    }

    public static DialogWrapper createWelcomeDialog(Context context, int titleStringId, int messageStringId) {
        // welcome layout inflated in the new dialog view
        DialogWrapper wrapper = createDialog(context, titleStringId, R.layout.dialog_welcome, R.layout.dialog_buttons_ok);
        TextView messageView = (TextView) wrapper.findView(R.id.textView_dialog_message);
        messageView.setText(messageStringId);
        wrapper.setDismissOnClick(R.id.btn_dialog_single);

        return wrapper;
    }

    /**
     * Only the left button dismisses; the right button has no listener until the caller sets one.
     */
    public static DialogWrapper createOkCancelLeftDialog(Context context, int titleStringId, int messageStringId) {
        // standard layout inflated in the new dialog view
        DialogWrapper wrapper = createSimpleMessageDialog(context, titleStringId, messageStringId, R.layout.dialog_buttons_ok_cancel);
        // dismiss button
        wrapper.setDismissOnClick(R.id.btn_dialog_left);
        return wrapper;
    }

    /**
     * Creates the dialog but does not show it; the caller calls show() on the wrapper once its
     * views are configured.
     */
    public static DialogWrapper createDialog(Context context, int titleStringId, int messageLayoutId, int buttonsLayoutId) {
        // build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        // Only positive ids set a title, so -1 or 0 leaves the dialog without a title bar.
        if (titleStringId > 0) {
            builder.setTitle(titleStringId);
        }
        // the dialog wraps a custom layout with content and buttons
        // pad the custom layout
        LinearLayout dialogRoot = new LinearLayout(context);
        dialogRoot.setOrientation(LinearLayout.VERTICAL);
        dialogRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        int dialogPadding = getDialogPadding(context);
        int correction = context.getResources().getDimensionPixelSize(R.dimen.dialog_bottom_padding_correction);
        // The bottom edge gets an extra correction dimension; for example, a padding of 24px and a
        // correction of 8px give padding of 24, 24, 24, 32.
        dialogRoot.setPadding(dialogPadding, dialogPadding, dialogPadding,
                dialogPadding + correction);

        // inflate content layouts
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against dialogRoot with attachToRoot false gives the views LinearLayout
        // params, and the explicit addView calls below fix the order as content first, buttons
        // second.
        View messageLayout = inflater.inflate(messageLayoutId, dialogRoot, false);
        View buttonsLayout = inflater.inflate(buttonsLayoutId, dialogRoot, false);

        // setPadding replaces all four sides, so any padding the buttons layout declared is
        // dropped and only a top gap equal to the dialog padding is kept.
        buttonsLayout.setPadding(0, dialogPadding, 0, 0);
        dialogRoot.addView(messageLayout);
        dialogRoot.addView(buttonsLayout);

        // set the root view of the dialog
        builder.setView(dialogRoot);

        // log key events
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                AppLog.log("DialogKey: " + event.toString());
                // Returning false leaves the key unconsumed, so default handling such as
                // back-to-dismiss still runs after logging.
                return false;
            }
        });

        return new DialogWrapper(dialogRoot, builder.create());
    }


    /**
     * Returns true only when the dialog was shown; the flag is written right after show(), not on
     * dismiss, so the dialog counts as seen even if it is closed at once. apply() writes
     * asynchronously.
     */
    public static boolean showWelcomeOnce(Context context, int titleStringId, int messageStringId, String prefsKey) {
        boolean welcome = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefsKey, false);
        if (welcome) {
            return false;
        }
        DialogWrapper dialogWrapper = createWelcomeDialog(context, titleStringId, messageStringId);
        dialogWrapper.show();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefsKey, true);
        editor.apply();

        return true;
    }

    /**
     * Uses the same default preferences as showWelcomeOnce, so passing the same key to both makes
     * each suppress the other.
     */
    public static boolean showOnceDialog(Context context, int titleStringId, int messageStringId, String prefsKey) {
        boolean welcome = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefsKey, false);
        if (welcome) {
            return false;
        }
        DialogWrapper dialogWrapper = createOkDialog(context, titleStringId, messageStringId);
        dialogWrapper.show();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefsKey, true);
        editor.apply();

        return true;
    }

    /**
     * view is the padded root built in createDialog, and findView searches only inside it.
     */
    public static class DialogWrapper {

        protected View view;
        protected AlertDialog dialog;

        public DialogWrapper(View view, AlertDialog dialog) {
            this.view = view;
            this.dialog = dialog;
        }


        public void setImage(int imageResId) {
            ((ImageView) view.findViewById(R.id.imageView_dialog)).setImageResource(imageResId);
        }

        public void show() {
            dialog.show();
        }

        public void setLeftButton(int btnTextResId, View.OnClickListener l) {
            Button button = (Button) findView(R.id.btn_dialog_left);
            button.setText(btnTextResId);
            button.setOnClickListener(l);
        }

        public void setMessage(String message) {
            TextView textView = (TextView) findView(R.id.textView_dialog_message);
            textView.setText(message);
        }

        public void setRightButton(int btnTextResId, View.OnClickListener l) {
            Button button = (Button) findView(R.id.btn_dialog_right);
            button.setText(btnTextResId);
            button.setOnClickListener(l);
        }

        public View findView(int viewId) {
            return view.findViewById(viewId);
        }

        public Button getLeftButton() {
            return (Button) findView(R.id.btn_dialog_left);
        }

        /**
         * Setting a listener replaces any earlier one on the left button, including one from
         * setLeftButton.
         */
        public void setLeftButtonDismiss(int btnTextResId) {
            Button button = (Button) findView(R.id.btn_dialog_left);
            button.setText(btnTextResId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        public void setRightButtonDismiss(int btnTextResId) {
            Button button = (Button) findView(R.id.btn_dialog_right);
            button.setText(btnTextResId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Looks the id up through the dialog itself rather than the wrapped root, and does nothing
         * when the view is not found.
         */
        public void requestFocusOn(int editTextId) {
            final View editText = dialog.findViewById(editTextId);
            if (editText != null) {
                editText.requestFocus();
            }

        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * Accepts any view id, not only buttons; an id missing from the root layout makes
         * setOnClickListener throw.
         */
        public void setDismissOnClick(int btnOkId) {
            View button = view.findViewById(btnOkId);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
        }

    }

}
