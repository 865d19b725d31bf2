/*
 * A list of location infos with no behaviour of its own.
 */
package com.calterix.android.locator.bundle;

import java.util.ArrayList;

class Bundle_LocationInfos extends ArrayList<Bundle_LocationInfo> {
}
