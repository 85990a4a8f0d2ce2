// Stand-in for the support library's android.support.v7.preference.CheckBoxPreference: a boolean stored under its key.
package android.support.v7.preference;

public class CheckBoxPreference extends Preference {

    boolean checked;

    /** Sets and stores the checked state. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        prefs.edit().putBoolean(key, checked).apply();
        refresh();
    }

    /** A click toggles the box unless the change listener vetoes it. */
    @Override
    void click() {
        boolean newValue = !checked;
        if (changeListener == null || changeListener.onPreferenceChange(this, newValue)) {
            setChecked(newValue);
        }
        super.click();
    }
}
