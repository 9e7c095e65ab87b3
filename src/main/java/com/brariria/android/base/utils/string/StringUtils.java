package com.brariria.android.base.utils.string;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null, empty or only whitespace */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** With nullText also the text "null", which org.json's optString gives for JSON null. */
	public static boolean isBlank(String s, boolean nullText) {
		return isBlank(s) || (nullText && "null".equals(s.trim()));
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String replace(String text, String search, String replacement) {
		if (isEmpty(text) || isEmpty(search) || replacement == null) {
			return text;
		}
		return text.replace(search, replacement);
	}

	public static String removeEnd(String s, String suffix) {
		if (isEmpty(s) || isEmpty(suffix) || !s.endsWith(suffix)) {
			return s;
		}
		return s.substring(0, s.length() - suffix.length());
	}
}
