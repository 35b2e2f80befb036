package com.welranor.backend;

import java.nio.charset.StandardCharsets;

/**
 * Part of the backend stand-in: splits a multipart/form-data body into text params and file parts.
 */
class Multipart {
	static void parse(byte[] aBody, String aContentType, BackendServer.Request aRequest) {
		String boundary = "--" + aContentType.substring(aContentType.indexOf("boundary=") + 9);
		// ISO-8859-1 maps every byte to one char, so offsets in the text are offsets in the body.
		String text = new String(aBody, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf(boundary);
		while (pos >= 0) {
			int headStart = pos + boundary.length() + 2;
			int next = text.indexOf(boundary, headStart);
			if (next < 0)
				break;
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			String head = text.substring(headStart, headEnd);
			String name = between(head, "name=\"", "\"");
			byte[] data = java.util.Arrays.copyOfRange(aBody, headEnd + 4, next - 2);
			if (head.contains("filename="))
				aRequest.files.put(name, data);
			else
				aRequest.params.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String between(String aText, String aStart, String aEnd) {
		int start = aText.indexOf(aStart) + aStart.length();
		return aText.substring(start, aText.indexOf(aEnd, start));
	}
}
