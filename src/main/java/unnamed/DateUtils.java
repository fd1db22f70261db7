/*
 * Turns an expiry date in yyyy-MM-dd form into a whole number of days left, counting the expiry
 * day itself, and returns 0 when the date has passed or cannot be parsed.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date Utils.
 */
public final class DateUtils {

    /* -------------------------------------------------------------------------- */

	/* Get Number of Days left */
	public static int getDaysLeft(final String sDate) {
        // Stays 0 for a past date and for a null or unparsable string, since the catch below
        // swallows every exception.
        int daysLeft = 0;

        try {
            Logger.debug("== dateStr ==>" + sDate);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            final Date expiryDate = sdf.parse(sDate);
            final long millisecDiff = System.currentTimeMillis();
            // The parsed date is midnight at the start of that day in the default time zone, so
            // one day is added to count the whole expiry day. Example: expiry today at noon gives
            // 12 hours left, while expiry yesterday gives a negative value and 0 days.
            long millisecLeft = expiryDate.getTime() - millisecDiff + 24*60*60*1000;
            Logger.debug("== millisecLeft ==> " + millisecLeft + " = " + System.currentTimeMillis() + " - " + expiryDate.getTime());

            if (millisecLeft >= 0) {
                // The division is on longs and truncates before ceil runs. Example: 36 hours left
                // gives 1, then 2 after the increment below; 12 hours left gives 0, then 1.
                daysLeft = (int) Math.ceil(millisecLeft/(24*60*60*1000));
                Logger.debug("== daysLeft ==> " + daysLeft);
                daysLeft = daysLeft + 1; /* compensate Date Format */
            }
        } catch (Exception e) {  /* Ignore... */ }

		return daysLeft;
	}

}
