package se.sr.sport.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/**
	 * Date string format: "/Date(1338930346174+0000)/"
	 */
	public static Calendar parseDate(String jsonTimestamp) {
		// Group 1 is milliseconds since the epoch, group 2 the sign, group 3 the offset in hhmm
		// form.
		Pattern datePattern = Pattern
				.compile("/Date\\((\\d+)(\\+|-)(\\d+)\\)/");
		Matcher matcher = datePattern.matcher(jsonTimestamp);

		long time = 0;
		int zone = 0;

		// If there are several matches, the last one wins. With no match, time and zone stay 0,
		// which gives the epoch at GMT+00.
		while(matcher.find()) {

			time = new Long(matcher.group(1));
			boolean isZoneNegative = matcher.group(2).equals("-") ? true : false;
			zone = new Integer(matcher.group(3));
			if(isZoneNegative) {
				zone = -zone;
			}
		}

		return getDate(time, zone);
	}

	/**
	 * Date string format: "/Date(1338930346174+0000)/" parse to the location
	 * given timeZone.
	 */
	public static Calendar parseDateUTC(String jsonTimestamp, TimeZone timeZone) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(timeZone);
		// The offset is the one in force at the timestamp itself, not now.
		calendar.setTimeInMillis(parseDate(jsonTimestamp.substring(0, jsonTimestamp.length() - 2) + "+0000)/").getTimeInMillis());
		// The offset is in whole hours, and integer division drops the minutes, so +5:30 becomes
		// 5.
		int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / (3600 * 1000);
		String value = "";
		if (offset >= 0) {
			value = "+";
		} else {
			value = "-";
		}
		
		if(Math.abs(offset) < 10){
			value = value + "0";
		}
		value = value + Math.abs(offset) +  "00";
		
		// Strips the trailing ")/" and appends the offset, so the input must carry none yet. For
		// example, "/Date(1338930346174)/" at +2 hours becomes "/Date(1338930346174+0200)/".
		return parseDate(jsonTimestamp.substring(0, jsonTimestamp.length() - 2) + value + ")/");
	}
	
	/**
	 * Constructs a date given timestamp in ms and a time zone offset in hhmm form.
	 */
	private static Calendar getDate(long timestamp, int zone) {
		Calendar returner = Calendar.getInstance();
		returner.setTimeInMillis(timestamp);

		String zoneString = "GMT";
		if(zone >= 0) {
			zoneString += "+";
		} else {
			zoneString += "-";
		}
		// Pads to four digits: zone 200 gives "GMT+0200" and zone -530 gives "GMT-0530".
		if(Math.abs(zone) < 1000) {
			zoneString += "0";
		}
		
		zoneString += Math.abs(zone);
		returner.setTimeZone(TimeZone.getTimeZone(zoneString));

		return returner;
	}

	/**
	 * toPrettyString()
	 * Takes a Calendar and returns a pretty String representation
	 * of that Calendar date, example: 29 augusti kl 16.30
	 */
	public static String toPrettyString(Calendar date) {
		// Formatting uses the default time zone, not the zone set on the Calendar.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM 'kl' HH.mm", new Locale("sv", "SE"));
		return dateFormat.format(date.getTime());
	}

	/**
	 * toLogicString()
	 * Takes a Calendar and returns a logic String representation
	 * of that Calendar date: todayText for today, otherwise the
	 * tomorrowText or weekday followed by the date, example: Imorgon 29 augusti
	 */
	public static String toLogicString(Calendar date, String todayText, String tomorrowText) {
		// Compares against the device's current date. tomorrowText is wrapped in quotes so
		// SimpleDateFormat prints it literally; an apostrophe inside it breaks that quoting.
		// Example output for another weekday: "torsdag 30 augusti".
		boolean today = false;
		String logicString = " d MMMM";
		Calendar day = Calendar.getInstance();
		today = isSameDay(date, day);
		if(!today) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			if(isSameDay(date, day)) {
				logicString = "'" + tomorrowText + "'" + logicString;
			} else {
				logicString = "EEEE" + logicString;
			}

			final SimpleDateFormat dateFormat = new SimpleDateFormat(logicString, new Locale("sv", "SE"));
			String returner = dateFormat.format(date.getTime());
			return returner;
		} else {
			return todayText;
		}
	}

	/**
	 * isSameDay()
	 * Determines if two dates are the same day
	 * @return if both dates are the same day
	 */
	public static boolean isSameDay(Calendar day1, Calendar day2) {
		// Fields are read in each Calendar's own time zone.
		if(day1 != null && day2 != null) {
			boolean sameYear = day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR);
			boolean sameMonth = day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH);
			boolean sameDay = day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
			return sameYear && sameMonth && sameDay;
		} else {
			return false;
		}
	}	

	/**
	 * getDateString()
	 * Gets the date String of a date
	 */
	public static String getDateString(Calendar date) {
		// Uses the default locale and time zone, not those of the Calendar.
		SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd");
		return simpDate.format(date.getTime());
	}

	public static Calendar createDate(int howManyDaysFromNow) {
		Calendar returner = Calendar.getInstance();
		returner.add(Calendar.DATE, howManyDaysFromNow);
		return returner;
	}

	/**
	 * toTime()
	 * Takes a Calendar and returns a time string
	 * representation of that Calendar date, example: 16:30
	 */
	public static String toTime(Calendar date) {
		SimpleDateFormat simpDate = new SimpleDateFormat("HH:mm");
		return simpDate.format(date.getTime());
	}
}
