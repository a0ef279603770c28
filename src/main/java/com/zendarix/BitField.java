package com.zendarix;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A set of bits that grows as bits are set. In a data stream it is one unsigned byte with the
 * number of 32-bit words, then the words as ints; bit i is bit (i % 32) of word i / 32.
 */
public class BitField {

	private int[] words;

	public BitField() {
		this(0);
	}

	public BitField(int sizeInBits) {
		words = new int[(sizeInBits + 31) >> 5];
	}

	public BitField(BitField other) {
		words = other.words.clone();
	}

	/**
	 * Reads a bit field in its stream form.
	 */
	public BitField(DataInputStream in) throws IOException {
		words = new int[in.readUnsignedByte()];
		for (int i = 0; i < words.length; i++) {
			words[i] = in.readInt();
		}
	}

	/** False for a bit beyond the end. */
	public boolean isSet(int bit) {
		int word = bit >> 5;
		return bit >= 0 && word < words.length && (words[word] & (1 << (bit & 31))) != 0;
	}

	public void set(int bit) {
		int word = bit >> 5;
		if (word >= words.length) {
			int[] grown = new int[word + 1];
			System.arraycopy(words, 0, grown, 0, words.length);
			words = grown;
		}
		words[word] |= 1 << (bit & 31);
	}
}
