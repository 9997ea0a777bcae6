/*
 * Part of the backend replacement: reads the multipart/form-data bodies that the app's
 * photo uploads post (fields action, itemId, imagePath and the file imageField).
 */
package com.garrelix.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private Multipart() {
	}

	static void parse(byte[] body, String contentType, Backend.Call call) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2; // the CRLF after the delimiter
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || partStart >= body.length)
				break;
			byte[] part = Arrays.copyOfRange(body, partStart, next - 2); // less the CRLF before it
			int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (headerEnd >= 0) {
				String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
				Matcher name = NAME.matcher(headers);
				Matcher fileName = FILENAME.matcher(headers);
				if (name.find()) {
					if (fileName.find()) {
						call.files.put(name.group(1), content);
						call.fileNames.put(name.group(1), fileName.group(1));
					} else {
						call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
