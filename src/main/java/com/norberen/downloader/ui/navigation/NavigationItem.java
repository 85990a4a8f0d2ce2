/*
 * Enumerates the navigation entries, each with a numeric id and a label string resource. fromId
 * maps an id back to its entry and falls back to HOME for unknown ids. getAll fixes the row order
 * of the navigation list.
 */
package com.norberen.downloader.ui.navigation;

import com.troypoint.downloader.R;

public enum NavigationItem {

	HOME(0, R.string.navigation_home),
	BROWSER(1, R.string.navigation_browser),
	FILES(2, R.string.navigation_files),
	FAVORITES(3, R.string.navigation_favorites),
	SETTINGS(4, R.string.navigation_settings),
	ABOUT(5, R.string.navigation_about),
	DONATE(6, R.string.navigation_donate);
	
	private NavigationItem(int id, int labelResId) {
		this.id = id;
		this.labelResId = labelResId;
	}
	
	private int id;
	private int labelResId;

	public static NavigationItem fromId(int id) {
		for (NavigationItem item : NavigationItem.getAll()) {
			if(item.getId() == id) {
				return item;
			}
		}
		return HOME;
	}
	
	/**
	 * A new array is built on each call, so a caller that changes it does not affect the adapter
	 * or fromId.
	 */
	public static NavigationItem[] getAll() {
		return new NavigationItem[] {
			HOME, BROWSER, FILES, FAVORITES, SETTINGS, ABOUT, DONATE
		};
	}

	public int getLabelResId() {
		return labelResId;
	}
	
	public int getId() {
		return id;
	}
}
