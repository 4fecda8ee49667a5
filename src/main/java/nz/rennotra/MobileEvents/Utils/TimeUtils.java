package nz.rennotra.MobileEvents.Utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

	/**
	 * Whole days from "from" to "to", negative when "to" is earlier. Less than a day gives 0.
	 */
	public static long getDaysDifference(Date from, Date to) {
		return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
	}

	/**
	 * The short time of the default locale, such as "3:07 PM".
	 */
	public static String getShortTime(Date date) {
		return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
	}
}
