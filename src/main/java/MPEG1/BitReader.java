package MPEG1;

/**
 * Reads a byte array as a sequence of bits, most significant bit first.
 */
class BitReader {
	byte[] data;
	/**
	 * The number of bits read from the start of data.
	 */
	int pos;
	BitReader(byte[] data) {
		this.data=data;
	}
	int get1() {
		final int b=(data[pos>>3]>>(7-(pos&7)))&1;
		pos++;
		return b;
	}
	/**
	 * Reads n bits, at most 31, as an unsigned number.
	 */
	int get(int n) {
		int v=0;
		while (n-->0)
			v=v<<1|get1();
		return v;
	}
}
