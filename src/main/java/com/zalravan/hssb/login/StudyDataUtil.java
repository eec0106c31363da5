/*
 * Compares the listening time between two stored timestamps with the book's audio length.
 */
package com.zalravan.hssb.login;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StudyDataUtil {
	/**
	 * Book check status: 1 when the book was listened to in less time than its audio lasts, else 0
	 * (also 0 when a date can't be read).
	 */
	public static int getAudioStudySpeed(String bookStartDt, String bookEndDt, int bookAudioTotalmin) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date start = formatter.parse(bookStartDt);
			Date end = formatter.parse(bookEndDt);
			// Integer division drops the seconds: 9 minutes 59 seconds counts as 9, which against
			// a 10-minute book gives 1. An end before the start gives a negative count, which also
			// gives 1.
			long minutes = (end.getTime() - start.getTime()) / 1000 / 60;
			return (minutes < bookAudioTotalmin) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
