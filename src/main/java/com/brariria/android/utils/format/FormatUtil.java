/*
 * Turns a byte count into one-decimal text with a binary unit, up to GB.
 */
package com.brariria.android.utils.format;

import java.util.Locale;

public class FormatUtil {

	/** 512B, 1.5KB, 2.3MB, 1.1GB */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size;
		int unit = -1;
		// For 1,572,864: two divisions give 1.5 with MB; sizes past GB stay in GB, so 2048 GB
		// prints 2048.0GB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the dot as decimal separator.
		return String.format(Locale.US, "%.1f", value) + units[unit];
	}
}
