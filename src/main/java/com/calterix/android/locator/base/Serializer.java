/*
 * Writes numbers, strings, GUIDs and points in the layout that Deserializer reads: little-endian
 * fixed widths, and a seven-bit length before string bytes. Each write catches IOException and
 * returns false instead of throwing. Callers combine results with & so that every write is still
 * attempted. The stream belongs to the caller until close is called.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.math.Pos2D;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes what {@link Deserializer} reads, in the format of .NET's BinaryWriter.
 * Each write returns false once the stream failed.
 */
public class Serializer {

	private final OutputStream out;

	public Serializer(OutputStream out) {
		this.out = out;
	}

	public boolean close() {
		try {
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private boolean writeBytes(byte[] bytes) {
		try {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Byte i takes bits 8i to 8i+7, so the least significant byte goes first; writing 0x1234 in
	 * two bytes gives 0x34 0x12. A negative short or int is sign-extended, but only the low count
	 * bytes are written.
	 */
	private boolean writeLittleEndian(long value, int count) {
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
			bytes[i] = (byte) (value >>> (8 * i));
		return writeBytes(bytes);
	}

	public boolean writeObjectHashID(int objectHashID) {
		return writeInt(objectHashID);
	}

	public boolean writeVersion(short version) {
		return writeShort(version);
	}

	public boolean writeShort(short value) {
		return writeLittleEndian(value, 2);
	}

	public boolean writeInt(int value) {
		return writeLittleEndian(value, 4);
	}

	public boolean writeCount(int count) {
		return writeInt(count);
	}

	public boolean writeLong(long value) {
		return writeLittleEndian(value, 8);
	}

	public boolean writeDateAsLong(long timeInMillis) {
		return writeLong(timeInMillis);
	}

	public boolean writeFloat(float value) {
		return writeInt(Float.floatToIntBits(value));
	}

	public boolean writeDouble(double value) {
		return writeLong(Double.doubleToLongBits(value));
	}

	public boolean writeBoolean(boolean value) {
		return writeBytes(new byte[] { (byte) (value ? 1 : 0) });
	}

	private boolean writeWithLength(byte[] bytes) {
		boolean ok = true;
		int length = bytes.length;
		// Writes seven bits per byte, low bits first, with the high bit set while more follow. For
		// a length of 150, it writes 0x96 and then 0x01, which readString decodes back to 150.
		while (length >= 0x80) {
			ok &= writeBytes(new byte[] { (byte) (length | 0x80) });
			length >>>= 7;
		}
		ok &= writeBytes(new byte[] { (byte) length });
		return ok & writeBytes(bytes);
	}

	public boolean writeString(String value) {
		return writeWithLength(value.getBytes(StandardCharsets.UTF_8));
	}

	public boolean writeUnicodeString(String value) {
		return writeWithLength(value.getBytes(StandardCharsets.UTF_16LE));
	}

	/**
	 * Mirrors readUUID: the 32-, 16- and 16-bit parts of the high half are written little-endian,
	 * then the low half byte by byte, most significant byte first.
	 */
	public boolean writeUUID(UUID uuid) {
		long high = uuid.getMostSignificantBits();
		boolean ok = writeLittleEndian(high >>> 32, 4);
		ok &= writeLittleEndian(high >>> 16, 2);
		ok &= writeLittleEndian(high, 2);
		byte[] low = new byte[8];
		for (int i = 0; i < 8; i++)
			low[i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
		return ok & writeBytes(low);
	}

	public boolean writePoint(Pos2D point) {
		return writeFloat(point.x) & writeFloat(point.y);
	}
}
