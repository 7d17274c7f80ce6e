/*
 * Fits a string to an exact width: padString keeps the start and pads at the end, while
 * rightPadString keeps the end and pads at the front. A null input becomes pSize pad characters.
 */
package net.quanotec.app.etest.lyric;

import java.util.Arrays;

public class FileUtil {

	// Pads the string on the right
	public static String padString(String pString, int pSize) {
		return padString(pString, ' ', pSize);
	}

	// Pads the string on the right
	public static String padString(String pString, char pPad, int pSize) {
		int numPads = 0;
		if (pString == null) {
			pString = "";
			numPads = pSize;
		} else {
			int slen = pString.length();
			if (slen > pSize) {
				// Keeps the first pSize chars, so "abcdef" at size 4 gives "abcd". A negative
				// pSize throws here.
				pString = pString.substring(0, pSize);
			} else if (slen < pSize) {
				numPads = pSize - slen;
			}
		}

		if (numPads != 0) {
			char[] c = new char[numPads];
			Arrays.fill(c, pPad);
			pString = pString + new String(c);
		}

		return pString;
	}

	// Pads the string on the left
	public static String rightPadString(String pString, int pSize) {
		return rightPadString(pString, ' ', pSize);
	}

	// Pads the string on the left
	public static String rightPadString(String pString, char pPad, int pSize) {
		int numPads = 0;
		if (pString == null) {
			pString = "";
			numPads = pSize;
		} else {
			int slen = pString.length();
			if (slen > pSize) {
				// Keeps the last pSize chars, so "abcdef" at size 4 gives "cdef".
				pString = pString.substring(slen - pSize);
			} else if (slen < pSize) {
				numPads = pSize - slen;
			}
		}

		if (numPads != 0) {
			char[] c = new char[numPads];
			Arrays.fill(c, pPad);
			// For example, "7" at size 3 with '0' gives "007".
			pString = new String(c) + pString;
		}

		return pString;
	}

}
