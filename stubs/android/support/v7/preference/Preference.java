// Stand-in for the support library's android.support.v7.preference.Preference: one row of a preference fragment g.
package android.support.v7.preference;

import android.content.SharedPreferences;
import android.widget.BaseAdapter;

public class Preference {

    /** Click listener; true means the click was handled. */
    public interface d {
        boolean a(Preference preference);
    }

    /** Change listener; false vetoes the new value. */
    public interface c_2 {
        boolean a(Preference preference, Object newValue);
    }

    String key;
    CharSequence title;
    CharSequence summary;
    boolean enabled = true;
    d clickListener;
    c_2 changeListener;
    SharedPreferences prefs;
    BaseAdapter list;

    public void a(d listener) {
        clickListener = listener;
    }

    public void a(c_2 listener) {
        changeListener = listener;
    }

    /** Enables or disables the row. */
    public void a(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    void click() {
        if (clickListener != null) {
            clickListener.a(this);
        }
    }

    void refresh() {
        if (list != null) {
            list.notifyDataSetChanged();
        }
    }
}
