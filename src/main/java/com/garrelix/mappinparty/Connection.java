/*
 * Fetches a URL with a blocking GET and returns the body as bytes or as UTF-8 text. Before
 * sending, encodeIllegal escapes the characters a URL may not carry and keeps the callers' own %XX
 * escapes, so the screens can pass queries that are already partly encoded. Any exception from
 * encoding, connecting or reading is printed and becomes null, so a null check is all a caller
 * needs.
 */
package com.garrelix.mappinparty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Blocking HTTP GET used by the screens (from worker threads) and the widgets. Every failure,
 * an error status included, gives null.
 */
public class Connection {

	private static final String HEX = "0123456789ABCDEF";

	/** Returns the body as UTF-8 text, or null when the request fails. */
	public static String ConnectionResponse(String url) {
		byte[] body = ConnectionBytes(url);
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * For URLs that carry typed text with spaces. ConnectionResponse already escapes spaces and
	 * every other character a URL may not hold, so both send the same request.
	 */
	public static String ConnectionResponseWithSpace(String url) {
		return ConnectionResponse(url);
	}

	/** Returns the raw body (an image, say), or null when the request fails. */
	public static byte[] ConnectionBytes(String url) {
		HttpURLConnection connection = null;
		try {
			// HttpURLConnection throws when the body of an error status is read, and the catch
			// below turns that into null.
			connection = (HttpURLConnection) new URL(encodeIllegal(url)).openConnection();
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so the connection is released even when the read
			// throws.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Percent-encodes only what a URL may not hold: controls, space, " # < > [ \ ] ^ ` { | },
	 * a % not starting an escape, and non-ASCII text. Existing %XX escapes and every other
	 * character stay as they are, so text the callers encoded is not encoded twice. The screens
	 * hand typed text over as its UTF-8 bytes, one char per byte (new String(s.getBytes("UTF-8"),
	 * "ISO-8859-1")); a run of such chars that forms valid UTF-8 is sent as those bytes, any other
	 * non-ASCII run as its own UTF-8 bytes.
	 */
	static String encodeIllegal(String url) throws Exception {
		StringBuilder out = new StringBuilder(url.length() + 16);
		int i = 0;
		while (i < url.length()) {
			char c = url.charAt(i);
			// A run of non-ASCII chars is encoded as a whole, because one UTF-8 character can span
			// several chars. Example: the chars 0xC3 0xA9 are Latin-1 and form valid UTF-8, so
			// they go out as %C3%A9. A real é (0xE9) on its own is not valid UTF-8, so its UTF-8
			// bytes C3 A9 are sent instead, giving the same %C3%A9.
			if (c >= 0x80) {
				int end = i;
				boolean latin1 = true;
				while (end < url.length() && url.charAt(end) >= 0x80) {
					latin1 &= url.charAt(end) <= 0xFF;
					end++;
				}
				String run = url.substring(i, end);
				byte[] bytes = run.getBytes("UTF-8");
				if (latin1 && isUtf8(run.getBytes("ISO-8859-1"))) {
					bytes = run.getBytes("ISO-8859-1");
				}
				for (byte b : bytes) {
					appendEscape(out, b & 0xFF);
				}
				i = end;
				continue;
			}
			// The check needs two chars after the %. "%41" is copied unchanged, while a trailing
			// "%4" fails the check and its % becomes %25 below.
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				out.append(url, i, i + 3);
				i += 3;
				continue;
			}
			if (c <= 0x20 || c == 0x7F || c == '%' || "\"#<>[\\]^`{|}".indexOf(c) >= 0) {
				appendEscape(out, c);
			} else {
				out.append(c);
			}
			i++;
		}
		return out.toString();
	}

	private static boolean isUtf8(byte[] bytes) {
		try {
			// A fresh decoder reports malformed or cut-off input by throwing instead of replacing
			// it, and that throw is what separates valid bytes from invalid ones.
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static void appendEscape(StringBuilder out, int b) {
		// b must be 0-255: the high nibble picks the first hex digit and the low nibble the
		// second, so a space (0x20) gives %20.
		out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
	}
}
