/*
 * Ordered list of bundle infos, read by index from 0 to getCount() - 1.
 */
package com.calterix.android.locator.bundle;

import java.util.ArrayList;

class Bundle_Infos {

	private final ArrayList<Bundle_Info> infos = new ArrayList<Bundle_Info>();

	public void add(Bundle_Info info) {
		infos.add(info);
	}

	public int getCount() {
		return infos.size();
	}

	public Bundle_Info get(int index) {
		return infos.get(index);
	}
}
