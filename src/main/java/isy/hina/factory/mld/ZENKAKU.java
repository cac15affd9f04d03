package isy.hina.factory.mld;

/**
 * Turns half-width digits, letters and spaces into their full-width (zenkaku) forms; any other
 * character is kept as it is.
 */
public class ZENKAKU {

	/**
	 * s must not be null.
	 */
	public static String convert(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Full-width digits and letters sit a fixed 0xFEE0 above ASCII, so one offset covers
			// all three ranges: '5' (0x35) becomes U+FF15 and 'A' (0x41) becomes U+FF21. Space
			// becomes the ideographic space U+3000.
			if (c == ' ') sb.append('\u3000');
			else if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				sb.append((char) (c - '0' + '\uFF10'));
			else sb.append(c);
		}
		return sb.toString();
	}
}
