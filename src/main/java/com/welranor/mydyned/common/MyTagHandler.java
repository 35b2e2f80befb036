/*
 * Html.fromHtml calls handleTag at each opening and closing of a tag it does not handle itself,
 * and this handler appends to the output built so far.
 */
package com.welranor.mydyned.common;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the list tags of the about text that Html.fromHtml leaves to a TagHandler: each
 * &lt;li&gt; becomes a bullet line, and &lt;ul&gt; starts and ends on a line of its own.
 */
public class MyTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || (tag.equalsIgnoreCase("li") && !opening)) {
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			newLine(output);
			output.append("\u2022 ");
		}
	}

	private static void newLine(Editable output) {
		// Adds a newline only when there is text and it does not already end in one, so a list at
		// the very start adds nothing and breaks never double.
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append("\n");
	}
}
