/*
 * Compresses a byte array with LZSS. LZSSEncoding moves two ring positions through text_buf: s at
 * the oldest byte and r at the next byte to code. Each step codes either a literal or the match
 * that the latest InsertNode call left in match_position and match_length. DeleteNode removes the
 * string at s before its byte is overwritten. Buffer and trees are allocated afresh on each call,
 * so one instance can encode repeatedly.
 */
package compression;

import java.io.ByteArrayOutputStream;

/**
 * LZSS encoder for the compressed BITMAP block: a 4096-byte ring window whose first 4078 bytes
 * start as spaces, matches of 3 to 18 bytes, and groups of up to 8 items led by a flag byte whose
 * bits, lowest first, are 1 for a literal byte and 0 for a match. A match is 2 bytes: the low 8
 * bits of its window position, then the high 4 bits of the position in the upper nibble and the
 * length minus 3 in the lower. Matches are found with a binary search tree over the window.
 */
public class lzss {
	private static final int N = 4096; // ring window size
	private static final int F = 18; // longest match
	private static final int THRESHOLD = 2; // a match must be longer than this
	private static final int NIL = N; // end of a tree

	private byte[] text_buf;
	private int[] lson;
	/**
	 * lson and dad have room for index N, so links written to a NIL child land there harmlessly.
	 * rson also holds, at N + 1 to N + 256, the root of one tree per first byte value.
	 */
	private int[] rson;
	private int[] dad;
	private int match_position;
	private int match_length;

	public lzss() {
	}

	/**
	 * Encodes the first length bytes of data.
	 *
	 * @return exactly the encoded bytes
	 */
	public byte[] LZSSEncoding(byte[] data, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] code_buf = new byte[17];
		int code_buf_ptr, mask, len, last_match_length, s, r, i;
		int in = 0;

		text_buf = new byte[N + F - 1];
		lson = new int[N + 1];
		rson = new int[N + 257];
		dad = new int[N + 1];
		for (i = N + 1; i <= N + 256; i++)
			rson[i] = NIL;
		for (i = 0; i < N; i++)
			dad[i] = NIL;

		code_buf[0] = 0;
		code_buf_ptr = mask = 1;
		s = 0;
		// Coding starts at position 4078, so the first bytes can match against the run of spaces
		// before them.
		r = N - F;
		for (i = s; i < r; i++)
			text_buf[i] = ' ';
		for (len = 0; len < F && in < length; len++)
			text_buf[r + len] = data[in++];
		// Empty input gives empty output.
		if (len == 0)
			return out.toByteArray();
		// Puts the 18 strings of spaces that end just before r into the trees, then r itself,
		// which sets the first match.
		for (i = 1; i <= F; i++)
			InsertNode(r - i);
		InsertNode(r);

		do {
			// Near the end fewer than 18 bytes may be left, and a match can't reach past them.
			if (match_length > len)
				match_length = len;
			if (match_length <= THRESHOLD) {
				match_length = 1;
				code_buf[0] |= mask;
				code_buf[code_buf_ptr++] = text_buf[r];
			} else {
				code_buf[code_buf_ptr++] = (byte) match_position;
				// Example: position 0x123 with length 5 gives 0x23, then 0x10 | 2 = 0x12.
				code_buf[code_buf_ptr++] = (byte) (((match_position >> 4) & 0xF0) | (match_length - (THRESHOLD + 1)));
			}
			mask <<= 1;
			// Eight items fill a group; code_buf's 17 bytes fit the flag byte plus eight 2-byte
			// matches.
			if (mask == 0x100) {
				out.write(code_buf, 0, code_buf_ptr);
				code_buf[0] = 0;
				code_buf_ptr = mask = 1;
			}
			last_match_length = match_length;
			for (i = 0; i < last_match_length && in < length; i++) {
				byte c = data[in++];
				DeleteNode(s);
				text_buf[s] = c;
				// The first F - 1 bytes are mirrored past the end so that a compare can run on.
				if (s < F - 1)
					text_buf[s + N] = c;
				s = (s + 1) & (N - 1);
				r = (r + 1) & (N - 1);
				InsertNode(r);
			}
			// Once input runs out the window still slides over the matched bytes, and len shrinks
			// until nothing is left to code.
			while (i++ < last_match_length) {
				DeleteNode(s);
				s = (s + 1) & (N - 1);
				r = (r + 1) & (N - 1);
				if (--len > 0)
					InsertNode(r);
			}
		} while (len > 0);

		if (code_buf_ptr > 1)
			out.write(code_buf, 0, code_buf_ptr);
		return out.toByteArray();
	}

	/**
	 * Inserts the string at r into the tree and leaves the longest match found on the way in
	 * match_position and match_length. A string equal over F bytes replaces the older node.
	 */
	private void InsertNode(int r) {
		int i, p, cmp = 1;

		// The walk starts at the root for the first byte, and cmp starts at 1 so the first step
		// goes to its right child.
		p = N + 1 + (text_buf[r] & 0xFF);
		rson[r] = lson[r] = NIL;
		match_length = 0;
		for (;;) {
			if (cmp >= 0) {
				if (rson[p] != NIL)
					p = rson[p];
				else {
					rson[p] = r;
					dad[r] = p;
					return;
				}
			} else {
				if (lson[p] != NIL)
					p = lson[p];
				else {
					lson[p] = r;
					dad[r] = p;
					return;
				}
			}
			// text_buf[p + i] can read up to N + 16, inside the mirrored tail, so no compare wraps
			// the ring.
			for (i = 1; i < F; i++) {
				cmp = (text_buf[r + i] & 0xFF) - (text_buf[p + i] & 0xFF);
				if (cmp != 0)
					break;
			}
			if (i > match_length) {
				match_position = p;
				match_length = i;
				if (match_length >= F)
					break;
			}
		}
		dad[r] = dad[p];
		lson[r] = lson[p];
		rson[r] = rson[p];
		dad[lson[p]] = r;
		dad[rson[p]] = r;
		if (rson[dad[p]] == p)
			rson[dad[p]] = r;
		else
			lson[dad[p]] = r;
		dad[p] = NIL;
	}

	private void DeleteNode(int p) {
		int q;

		// A position never inserted, or already replaced, is in no tree.
		if (dad[p] == NIL)
			return;
		if (rson[p] == NIL)
			q = lson[p];
		else if (lson[p] == NIL)
			q = rson[p];
		else {
			// With two children, the largest node of the left subtree is unlinked and moved into
			// p's place.
			q = lson[p];
			if (rson[q] != NIL) {
				do {
					q = rson[q];
				} while (rson[q] != NIL);
				rson[dad[q]] = lson[q];
				dad[lson[q]] = dad[q];
				lson[q] = lson[p];
				dad[lson[p]] = q;
			}
			rson[q] = rson[p];
			dad[rson[p]] = q;
		}
		dad[q] = dad[p];
		if (rson[dad[p]] == p)
			rson[dad[p]] = q;
		else
			lson[dad[p]] = q;
		dad[p] = NIL;
	}
}
