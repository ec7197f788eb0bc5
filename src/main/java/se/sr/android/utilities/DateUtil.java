/*
 * Turns JSON dates of the form /Date(millis±hhmm)/ into Calendars and formats Calendars as
 * Swedish-locale text. parseDateUTC appends the current Swedish offset to a value that has no
 * offset and hands it to parseDate. parseDate extracts the millis and offset, and getDate builds a
 * Calendar holding that instant, shown in that offset. The day-label helpers compare against now
 * in SRSettings.SWEDISH_TIME.
 */
package se.sr.android.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.sr.android.SRSettings;

public class DateUtil {
  public static Calendar parseDate(String jsonDate) {
    Pattern pattern = Pattern.compile("/Date\\((\\d+)(\\+|-)(\\d+)\\)/");
    Matcher matcher = pattern.matcher(jsonDate);

    // With no match both values stay 0, so the result is the epoch at offset zero; with several
    // matches the last one wins.
    long timestamp = 0;
    int timezone = 0;
    while (matcher.find()) {
      timestamp = new Long(matcher.group(1));
      boolean hasNeg = matcher.group(2).equals("-");
      // The offset digits are read as one integer, so "+0100" gives 100, which getDate pads back
      // to four digits.
      timezone = new Integer(matcher.group(3));

      if (hasNeg) {
        timezone = -timezone;
      }
    }

    return getDate(timestamp, timezone);
  }

  public static Calendar parseDateUTC(String jsonDate) {
    Calendar now = Calendar.getInstance(SRSettings.SWEDISH_TIME);

    // Whole hours of the current Swedish offset, e.g. 2 in summer gives the suffix "+0200".
    int timezoneOffset = now.getTimeZone().getOffset(now.getTimeInMillis()) / (1000 * 60 * 60);

    String postfix = timezoneOffset >= 0 ? "+" : "-";
    if (Math.abs(timezoneOffset) < 10) {
      postfix += "0";
    }
    postfix += Math.abs(timezoneOffset)+"00";

    // Drops the trailing ")/" and puts it back after the suffix: "/Date(1234)/" becomes
    // "/Date(1234+0200)/".
    String newString = jsonDate.substring(0, jsonDate.length() - 2) + postfix + ")/";
    return parseDate(newString);
  }

  private static Calendar getDate(long timestamp, int offset) {
    Calendar calendar = Calendar.getInstance(SRSettings.SWEDISH_TIME);
    calendar.setTimeInMillis(timestamp);

    String offsetString = "GMT";
    if (offset >= 0) {
      offsetString += "+";
    } else {
      offsetString += "-";
    }
    if (Math.abs(offset) < 1000) {
      offsetString += "0";
    }

    offsetString += Math.abs(offset);
    // Setting the zone after the millis keeps the instant and changes only the calendar fields and
    // how it is formatted.
    calendar.setTimeZone(TimeZone.getTimeZone(offsetString));

    return calendar;
  }

  public static String toPrettyString(Calendar date) {
    SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM 'kl' HH.mm", new Locale("sv", "SE"));
    sdf.setTimeZone(date.getTimeZone());
    return sdf.format(date.getTime());
  }

  public static String toLogicString(Calendar date, String today, String yesterday, String tomorrow) {
    String format = " d MMMMM";

    Calendar now = Calendar.getInstance(SRSettings.SWEDISH_TIME);
    Calendar compare = Calendar.getInstance(SRSettings.SWEDISH_TIME);

    // If the days differ, now is moved back a day and compare forward a day; a date two days away
    // gets the full weekday name before the day and month.
    if (!isSameDay(date, now)) {
      now.add(Calendar.DAY_OF_MONTH, -1);
      compare.add(Calendar.DAY_OF_MONTH, 1);

      if (isSameDay(date, now)) {
        format = "'" + yesterday + "'" + format;
      } else if (isSameDay(date, compare)) {
        format = "'" + tomorrow + "'" + format;
      } else {
        format = "EEEEE" + format;
      }

      SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("sv", "SE"));
      return sdf.format(date.getTime());
    }

    return today;
  }

  public static boolean isSameDay(Calendar cal1, Calendar cal2) {
    // Returns false when either calendar is null, and compares year, month and day as each
    // calendar reports them in its own zone.
    return cal1 != null && cal2 != null && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
  }
  
  public static String getDateString(Calendar date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date.getTime());
  }
  
  public static Calendar createDate(int daysToAdd) {
    Calendar returner = Calendar.getInstance(SRSettings.SWEDISH_TIME);
    returner.add(Calendar.DAY_OF_MONTH, daysToAdd);
    return returner;
  }

  public static String toTime(Calendar date) {
    String time = "";
    if (date != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
      time = sdf.format(date.getTime());
    }

    return time;
  }
}
