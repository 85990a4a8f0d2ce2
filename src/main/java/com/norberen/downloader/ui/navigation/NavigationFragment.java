/*
 * Lists the NavigationItem entries in a ListView, shows the selected row bold at full opacity, and
 * reports taps to an optional NavigationListener. selectedIndex is shared by the click handler,
 * the adapter's row rendering and setSelectedIndex, and each change is followed by
 * notifyDataSetChanged so that rows redraw. listView, root and adapter are assigned in
 * onCreateView, so setListFocusable, requestListFocus and setSelectedIndex must not be called
 * before it.
 */
package com.norberen.downloader.ui.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import util.log.AppLog;
import com.norberen.downloader.base.BaseFragment;
import com.troypoint.downloader.R;

public class NavigationFragment extends BaseFragment {

	ListView listView;
	NavigationAdapter adapter;
	ViewGroup root;
	
	/**
	 * Position in NavigationItem.getAll() order, starting at HOME; it is not range-checked, and an
	 * out-of-range value just leaves no row bold.
	 */
	int selectedIndex = 0;
	NavigationListener listener;
	
	private class NavigationAdapter extends BaseAdapter {

		NavigationItem[] items;
		LayoutInflater inflater;
		
		public NavigationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = NavigationItem.getAll();
		}
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the row layout's root must be a TextView for the cast
			// below.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_navigation, parent, false);
			}
			TextView label = (TextView) convertView;
			label.setText(items[position].getLabelResId());
			// Both branches set typeface and alpha because a recycled row keeps the styling of
			// whatever position it showed before.
			if(position == selectedIndex) {
				label.setTypeface(Typeface.DEFAULT_BOLD);
				label.setAlpha(1.0f);
			} else {
				label.setTypeface(Typeface.DEFAULT);
				label.setAlpha(0.8f);
			}
			return convertView;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation, container, false);

		listView = (ListView) view.findViewById(R.id.listView_navigation);
		// The adapter survives view recreation and is reattached to the new ListView.
		if(adapter == null) {
			adapter = new NavigationAdapter(getFragmentActivity());
		}
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AppLog.log("ListItem clicked: " + position);
				// The index is updated before the listener runs, so the listener sees the new
				// value through getSelectedIndex.
				selectedIndex = position;
				if(listener != null) {
					listener.onItemSelected((NavigationItem) adapter.getItem(position));
				}
				adapter.notifyDataSetChanged();
			}
		});

		root = (ViewGroup) view.findViewById(R.id.navigation_root);

		return view;
	}
	
	public void setListener(NavigationListener listener) {
		this.listener = listener;
	}

	/**
	 * FOCUS_BLOCK_DESCENDANTS keeps the list from taking focus at all, and FOCUS_AFTER_DESCENDANTS
	 * lets children take focus only when no descendant wants it.
	 */
	public void setListFocusable(boolean focusable) {
		if(focusable) {
			root.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		} else {
			root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	}
	
	public void requestListFocus() {
		listView.requestFocus(View.FOCUS_LEFT);
	}
	
	public interface NavigationListener {
		public void onItemSelected(NavigationItem item);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		adapter.notifyDataSetChanged();
	}
}
