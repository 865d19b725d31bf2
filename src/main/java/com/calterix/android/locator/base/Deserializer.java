/*
 * Reads little-endian numbers, length-prefixed strings, GUIDs and points from a binary stream,
 * either a file it opens itself or a given DataInputStream. Every public reader ends in readBytes,
 * which throws IOException once the stream is missing. After the File constructor, callers should
 * check isInitOk, and they should call close when done. Values must be read in the same order and
 * with the same types they were written, since the stream is consumed strictly in sequence.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.math.Pos2D;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the data files of the location bundles. They are written by .NET's
 * BinaryWriter: little-endian numbers, strings with a 7-bit-encoded length.
 */
public class Deserializer {

	private DataInputStream in;

	public Deserializer(File file) {
		// A file that cannot be opened leaves the stream null, so isInitOk returns false and every
		// later read throws.
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		} catch (IOException e) {
			in = null;
		}
	}

	public Deserializer(DataInputStream in) {
		this.in = in;
	}

	public boolean isInitOk() {
		return in != null;
	}

	public void close() {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			// nothing left to read
		}
		in = null;
	}

	private byte[] readBytes(int count) throws IOException {
		if (in == null)
			throw new IOException("Deserializer not initialized");
		// readFully blocks until all count bytes arrive, or it throws EOFException if the stream
		// ends first.
		byte[] bytes = new byte[count];
		in.readFully(bytes);
		return bytes;
	}

	private long readLittleEndian(int count) throws IOException {
		byte[] bytes = readBytes(count);
		long value = 0;
		// Walks from the last byte down to the first, so the first byte ends up least significant;
		// bytes 0x34 0x12 give 0x1234.
		for (int i = count - 1; i >= 0; i--)
			value = (value << 8) | (bytes[i] & 0xff);
		return value;
	}

	public boolean readAndTestObjectHashID(int objectHashID) throws IOException {
		return readInt() == objectHashID;
	}

	public short readVersion() throws IOException {
		return readShort();
	}

	public short readShort() throws IOException {
		return (short) readLittleEndian(2);
	}

	public int readInt() throws IOException {
		// The cast keeps the sign: bytes FF FF FF FF build the long 0xFFFFFFFF, which becomes -1
		// as an int.
		return (int) readLittleEndian(4);
	}

	public int readCount() throws IOException {
		int count = readInt();
		// A negative count can only come from a corrupt or mismatched stream, so it is rejected
		// rather than used to size arrays.
		if (count < 0)
			throw new IOException("Negative count " + count);
		return count;
	}

	public long readLong() throws IOException {
		return readLittleEndian(8);
	}

	/**
	 * @return a time in milliseconds since 1970
	 */
	public long readDateAsLong() throws IOException {
		return readLong();
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public boolean readBoolean() throws IOException {
		return readBytes(1)[0] != 0;
	}

	private int read7BitEncodedLength() throws IOException {
		int length = 0;
		// Each byte adds seven bits, low bits first, and a cleared high bit ends the number; five
		// bytes at most are read. For example, 0x96 then 0x01 gives 22 + (1 << 7) = 150.
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = readBytes(1)[0];
			length |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0)
				return length;
		}
		throw new IOException("Bad string length");
	}

	public String readString() throws IOException {
		return new String(readBytes(read7BitEncodedLength()), StandardCharsets.UTF_8);
	}

	public String readUnicodeString() throws IOException {
		return new String(readBytes(read7BitEncodedLength()), StandardCharsets.UTF_16LE);
	}

	/**
	 * Reads the 16 bytes of a .NET Guid: int, short, short little-endian, then 8 bytes in order.
	 */
	public UUID readUUID() throws IOException {
		long a = readLittleEndian(4);
		long b = readLittleEndian(2);
		long c = readLittleEndian(2);
		long low = 0;
		// The last eight bytes are taken in stream order, so the first of them becomes the most
		// significant byte of the low half.
		for (byte x : readBytes(8))
			low = (low << 8) | (x & 0xff);
		// a and b are at most 32 and 16 bits wide and never negative, so the shifted fields do not
		// overlap.
		return new UUID((a << 32) | (b << 16) | c, low);
	}

	public Pos2D readPoint() throws IOException {
		float x = readFloat();
		float y = readFloat();
		return new Pos2D(x, y);
	}
}
