package nz.rennotra.MobileEvents.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** The day count behind the home page's days to go and the event feed's days ago. */
public class TimeUtilsTest {

	private static final long HOUR = 3600 * 1000;

	@Test
	public void daysDifferenceCountsWholeDaysWithTheirSign() {
		Date now = new Date();
		assertEquals(3, TimeUtils.getDaysDifference(now, new Date(now.getTime() + 73 * HOUR)));
		assertEquals(-3, TimeUtils.getDaysDifference(now, new Date(now.getTime() - 73 * HOUR)));
		assertEquals(0, TimeUtils.getDaysDifference(now, new Date(now.getTime() + 23 * HOUR)));
	}
}
