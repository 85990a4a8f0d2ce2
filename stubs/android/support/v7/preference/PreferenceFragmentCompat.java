// Stand-in for the support library's android.support.v7.preference.PreferenceFragmentCompat: a list of the preferences in an XML file.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per Preference or CheckBoxPreference element of the XML given to addPreferencesFromResource: title,
 * summary and, for a CheckBoxPreference, a checkbox whose value is kept in the default
 * SharedPreferences under the element's key.
 */
public abstract class PreferenceFragmentCompat extends android.support.v4.app.Fragment {

    /** android:title, android:key, android:summary, android:defaultValue (sorted by id). */
    static final int[] ATTRS = {android.R.attr.title, android.R.attr.key, android.R.attr.summary, android.R.attr.defaultValue};

    final List<Preference> preferences = new ArrayList<Preference>();
    BaseAdapter adapter;

    /** Called when the fragment is created; loads the preferences. */
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }

    /** Reads the preferences from an XML resource. */
    public void addPreferencesFromResource(int xmlResId) {
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Replaces the preferences read so far, unlike the library, which adds the inflated ones
        // to the current hierarchy.
        preferences.clear();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                // Only elements ending in PreferenceScreen are skipped, so nested screens are
                // flattened into one list. Every other element, a PreferenceCategory included,
                // becomes a row of its own.
                if (type != XmlResourceParser.START_TAG || parser.getName().endsWith("PreferenceScreen")) {
                    continue;
                }
                // Only CheckBoxPreference gets a stored boolean and a checkbox. Other kinds, such
                // as SwitchPreference or ListPreference, become plain title-and-summary rows with
                // no value of their own.
                boolean checkBox = parser.getName().endsWith("CheckBoxPreference");
                Preference preference = checkBox ? new CheckBoxPreference() : new Preference();
                TypedArray attrs = context.obtainStyledAttributes(parser, ATTRS);
                preference.title = attrs.getText(0);
                preference.key = attrs.getString(1);
                preference.summary = attrs.getText(2);
                preference.prefs = prefs;
                if (checkBox) {
                    ((CheckBoxPreference) preference).checked = prefs.getBoolean(preference.key, attrs.getBoolean(3, false));
                }
                attrs.recycle();
                preference.list = adapter;
                preferences.add(preference);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read preferences", e);
        } finally {
            parser.close();
        }
    }

    /** The preference with this key, or null. */
    public Preference findPreference(String key) {
        for (Preference preference : preferences) {
            if (key.equals(preference.key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return preferences.size();
            }

            @Override
            public Object getItem(int position) {
                return preferences.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return preferences.get(position).enabled;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : createRow(parent.getContext());
                bindRow(row, preferences.get(position));
                return row;
            }
        };
        for (Preference preference : preferences) {
            preference.list = adapter;
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences.get(position).click();
            }
        });
        return list;
    }

    static View createRow(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        TextView summary = new TextView(context);
        summary.setId(android.R.id.summary);
        texts.addView(title);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox box = new CheckBox(context);
        box.setId(android.R.id.checkbox);
        box.setFocusable(false);
        box.setClickable(false);
        row.addView(box);
        return row;
    }

    static void bindRow(View row, Preference preference) {
        TextView title = (TextView) row.findViewById(android.R.id.title);
        TextView summary = (TextView) row.findViewById(android.R.id.summary);
        CheckBox box = (CheckBox) row.findViewById(android.R.id.checkbox);
        title.setText(preference.title);
        summary.setText(preference.summary);
        // Only a null summary hides the line here; the library hides an empty summary too.
        summary.setVisibility(preference.summary == null ? View.GONE : View.VISIBLE);
        box.setVisibility(preference instanceof CheckBoxPreference ? View.VISIBLE : View.GONE);
        box.setChecked(preference instanceof CheckBoxPreference && ((CheckBoxPreference) preference).checked);
        title.setEnabled(preference.enabled);
        summary.setEnabled(preference.enabled);
        box.setEnabled(preference.enabled);
    }
}
