/*
 * Holds one beacon sighting: its name, MAC string, RSSI and level percent. It converts that
 * sighting to and from a binary record in a ByteBuffer, and to and from a self-closing bt XML
 * element. appendToBuffer and createFromBuffer must stay in step, because each field is read back
 * in the exact order and width in which it was written.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class Beacon_MyScanResult {

	public String BSSID;// MAC-Adr
	public String NAME;
	public int rssi;
	public int levelPercent;

	/**
	 * These defaults are also the values parse leaves when an attribute is missing: empty strings,
	 * RSSI 0 and levelPercent -1.
	 */
	public Beacon_MyScanResult() {
		super();
		NAME = "";
		BSSID = "";
		this.rssi = 0;
		this.levelPercent = -1;
	}

	public Beacon_MyScanResult(String name, String bssid, int rssi) {
		NAME = name;
		BSSID = bssid;
		this.rssi = rssi;
		// levelPercent is derived from rssi only here, so a later change to rssi does not update
		// it.
		this.levelPercent = MathLocator
				.transformBeaconSignalStrengthToPercentage(rssi);
	}

	@Override
	public String toString() {
		return toXML();
	}

	/**
	 * The record is an int name length n, then n two-byte chars, the MAC as a long, rssi as an int
	 * and levelPercent as an int, for 20 + 2n bytes in all; a name "ab" takes 24 bytes. The buffer
	 * must have that much room or a put throws.
	 */
	public void appendToBuffer(ByteBuffer bbBSSID) {

		int nSizeOfName = this.NAME.length();

		// /+++++ write name
		bbBSSID.putInt(nSizeOfName);
		for (int i = 0; i < nSizeOfName; i++)
			bbBSSID.putChar(this.NAME.charAt(i));

		// /++++ write mac Adr
		bbBSSID.putLong((new MacAddress(BSSID)).getLongVal());

		// /++++ write signal strength
		bbBSSID.putInt(this.rssi);

		// /++++ write signal percent
		bbBSSID.putInt(this.levelPercent);

	}

	public boolean createFromBuffer(ByteBuffer bbBSSID) {
		// Any read failure, such as running past the end of the buffer, returns false, and the
		// fields already read keep their new values.
		try {

			// /++++read name
			int nSizeOfName = bbBSSID.getInt();
			// The chars are collected in a CharBuffer, which is rewound to position 0 and copied
			// out, so NAME holds exactly n characters.
			CharBuffer cb = CharBuffer.allocate(nSizeOfName);
			for (int i = 0; i < nSizeOfName; i++)
				cb.append(bbBSSID.getChar());
			cb.position(0);
			char[] chars = new char[nSizeOfName];
			cb.get(chars);
			this.NAME = new String(chars);

			// / ++++ read MAC adr
			long l = bbBSSID.getLong();
			this.BSSID = (new MacAddress(l)).toString();

			// /++++read signal strength
			this.rssi = bbBSSID.getInt();

			// /++++read signal percent
			this.levelPercent = bbBSSID.getInt();

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public String toXML() {
		StringBuffer bb = new StringBuffer();
		bb.append("<bt");
		bb.append(" name=\"" + this.NAME + "\"");
		bb.append(" mac=\"" + this.BSSID + "\"");
		bb.append(" rssi=\"" + this.rssi + "\"");
		bb.append(" levelPercent=\"" + this.levelPercent + "\"");
		bb.append(" />");
		return bb.toString();
	}

	/**
	 * parst einen Wert aus String heraus. Wert muss unmittelbar nach
	 * String startMarker stehen und endet vor dem nächsten Leerzeichen
	 */
	private static String parseValue(String startMarker, String message) {
		// For the marker "rssi=" on text containing rssi="-70" levelPercent=..., the text after
		// the marker is cut at the next space and the quotes are stripped, giving -70. A value
		// with no space after it yields "".
		int pos1 = message.indexOf(startMarker, 0);
		if (pos1 < 0)
			return "";
		message = message.substring(pos1 + startMarker.length());
		pos1 = message.indexOf(" ");
		if (pos1 < 0)
			return "";
		message = message.substring(0, pos1);
		return message.replace("\"", "");
	}

	public static Beacon_MyScanResult parse(String msg) {
		Beacon_MyScanResult result = new Beacon_MyScanResult();
		result.BSSID = parseValue("mac=", msg);
		result.NAME = parseValue("name=", msg);

		String val = parseValue("rssi=", msg);
		// An empty value means the attribute is absent, so the default stays; a non-numeric value
		// makes parseInt throw out of parse.
		if (val.length() > 0)
			result.rssi = Integer.parseInt(val);
		val = parseValue("levelPercent=", msg);
		if (val.length() > 0)
			result.levelPercent = Integer.parseInt(val);

		return result;
	}
}
