/*
 * Holds a 48-bit address in a long, with the top 16 bits kept zero, and builds it from a number, a
 * colon-separated hex string or a stream. equals, hashCode and compareTo all use only that number.
 * The stream form is a hash ID, a version and then the number, written as eight bytes.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.io.Serializable;

/**
 * A 48-bit MAC address (Wi-Fi BSSID or beacon address), the first octet most significant.
 */
public class MacAddress implements ISerialize, Comparable<MacAddress>, Serializable {

	public final int OBJ_HASH_ID = MathLocator.GetHash("MacAddress");
	public final short THIS_SERIALIZE_VERSION = 1;

	private long longVal;

	public MacAddress() {
	}

	public MacAddress(long longVal) {
		// Masking to 48 bits means that two inputs differing only above bit 47 give equal
		// addresses.
		this.longVal = longVal & 0xFFFFFFFFFFFFL;
	}

	/**
	 * @param bssid "AA:BB:CC:DD:EE:FF"
	 */
	public MacAddress(String bssid) {
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", which is parsed as 0xAABBCCDDEEFF; a string
		// that is not hex throws NumberFormatException.
		this(Long.parseLong(bssid.replace(":", ""), 16));
	}

	public static MacAddress getEmpty() {
		return new MacAddress();
	}

	public long getLongVal() {
		return longVal;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Emits six octets from bit 40 down, so 0xAABBCCDDEEFF prints as "AA:BB:CC:DD:EE:FF".
		for (int shift = 40; shift >= 0; shift -= 8) {
			sb.append(String.format("%02X", (longVal >>> shift) & 0xff));
			if (shift > 0)
				sb.append(':');
		}
		return sb.toString();
	}

	@Override
	public int compareTo(MacAddress other) {
		return Long.compare(longVal, other.longVal);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MacAddress && ((MacAddress) other).longVal == longVal;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(longVal);
	}

	@Override
	public boolean serialize(Serializer s) {
		// The non-short-circuit & attempts all three writes even after one fails, and it still
		// reports false.
		return s.writeObjectHashID(OBJ_HASH_ID) & s.writeVersion(THIS_SERIALIZE_VERSION) & s.writeLong(longVal);
	}

	@Override
	public boolean deserialize(Deserializer d) {
		try {
			if (!d.readAndTestObjectHashID(OBJ_HASH_ID))
				return false;
			// The version is read to keep the stream in step, but its value does not change how
			// the rest is read.
			d.readVersion();
			longVal = d.readLong() & 0xFFFFFFFFFFFFL;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}
}
