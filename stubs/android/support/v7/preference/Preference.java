// Stand-in for the support library's android.support.v7.preference.Preference: one row of a PreferenceFragmentCompat.
package android.support.v7.preference;

import android.content.SharedPreferences;
import android.widget.BaseAdapter;

public class Preference {

    /** Click listener; true means the click was handled. */
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** Change listener; false vetoes the new value. */
    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    String key;
    CharSequence title;
    CharSequence summary;
    boolean enabled = true;
    OnPreferenceClickListener clickListener;
    OnPreferenceChangeListener changeListener;
    SharedPreferences prefs;
    BaseAdapter list;

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    /** Enables or disables the row. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    /**
     * No enabled check here, unlike the library, which ignores clicks on disabled preferences; in
     * the list, the adapter's isEnabled blocks them.
     */
    void click() {
        if (clickListener != null) {
            clickListener.onPreferenceClick(this);
        }
    }

    void refresh() {
        if (list != null) {
            list.notifyDataSetChanged();
        }
    }
}
