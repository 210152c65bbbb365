/*
 * Builds short links from a fixed base address and splits a slash-separated path into its pieces.
 */
package com.pelratia.bisphoneplus.util;

import java.util.ArrayList;

public final class UrlUtils {

	public static String buildShortLink(String postfix) {
		return "http://links.example/" + postfix;
	}

	public static ArrayList<String> splitPath(String subject) {
		final ArrayList<String> list = new ArrayList<>();
		// Splits on every slash and keeps empty pieces: "a//b/" gives [a, "", b, ""].
		while (subject.contains("/")) {
			list.add(subject.substring(0, subject.indexOf("/")));
			subject = subject.substring(subject.indexOf("/") + 1);
		}
		list.add(subject);
		return list;
	}
}
