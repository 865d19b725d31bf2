/*
 * Contract for objects that write themselves to a Serializer, restore themselves from a
 * Deserializer, and report their serialize version.
 */
package com.calterix.android.locator.interfaces;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

public interface ISerialize {

	public boolean serialize(Serializer s);

	public boolean deserialize(Deserializer d);

	public short getSerializeVersion();
}
