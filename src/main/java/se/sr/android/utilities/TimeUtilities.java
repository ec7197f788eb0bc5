/*
 * Formats and parses episode timestamps for display in Swedish. getRawDate tries several text
 * patterns, then a millisecond count, and returns null when all fail. The getFormatted methods
 * turn that null into an empty string, and otherwise pick a today, yesterday or dated label by
 * comparing with now in SRSettings.SWEDISH_TIME. The label formats are built on first use and then
 * reused through static fields.
 */
package se.sr.android.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.sr.android.SRSettings;

public class TimeUtilities {
	private static SimpleDateFormat _episodeDateFormatCET;
	private static SimpleDateFormat _timeFormatCET;
	private static SimpleDateFormat _todayDateFormatCET;
	private static SimpleDateFormat _yesterdayDateFormatCET;
	private static SimpleDateFormat _episodeListDateFormatCET;
	
	/**
	 * Each lazy getter builds its format once, with the Swedish locale and Swedish time zone, so
	 * later calls return the same instance.
	 */
	private static SimpleDateFormat getTimeFormat() {
	  if(_timeFormatCET == null) {
      _timeFormatCET = new SimpleDateFormat("' kl' HH:mm", new Locale("sv", "SE"));
      _timeFormatCET.setTimeZone(SRSettings.SWEDISH_TIME);
	  }
	  return _timeFormatCET;
	}
	
  private static SimpleDateFormat getTodayDateFormat() {
    if(_todayDateFormatCET == null) {
      _todayDateFormatCET = new SimpleDateFormat("'Idag kl' HH:mm", new Locale("sv", "SE"));
      _todayDateFormatCET.setTimeZone(SRSettings.SWEDISH_TIME);
    }
    return _todayDateFormatCET;
  }

  private static SimpleDateFormat getYesterdayDateFormat() {
    if(_yesterdayDateFormatCET == null) {
      _yesterdayDateFormatCET = new SimpleDateFormat("'Ig\u00e5r kl' HH:mm", new Locale("sv", "SE"));
      _yesterdayDateFormatCET.setTimeZone(SRSettings.SWEDISH_TIME);
    }
    return _yesterdayDateFormatCET;
  }

  private static SimpleDateFormat getEpisodeListDateFormatCET() {
    if(_episodeListDateFormatCET == null) {
      _episodeListDateFormatCET = new SimpleDateFormat("d MMM 'kl' HH:mm", new Locale("sv", "SE"));
      _episodeListDateFormatCET.setTimeZone(SRSettings.SWEDISH_TIME);
    }
    return _episodeListDateFormatCET;
  }

  private static SimpleDateFormat getEpisodeDateFormatCET() {
    if(_episodeDateFormatCET == null) {
      _episodeDateFormatCET = new SimpleDateFormat("d MMMMM yyyy,", new Locale("sv", "SE"));
      _episodeDateFormatCET.setTimeZone(SRSettings.SWEDISH_TIME);
    }
    return _episodeDateFormatCET;
  }
  
  public static String getFormatedTime(long milliseconds) {
    // Minutes are not capped at 60: 3725000 ms gives 62 minutes and 5 seconds, printed "62:05".
    long minutes = milliseconds / 60000;
    long seconds = (milliseconds % 60000) / 1000;
    
    return String.format("%02d:%02d", minutes, seconds);
  }
  
	public static String getNumberOfMinutes(final long milliseconds, String minuteString) {
		// Rounds up to whole minutes, so 61000 ms gives 2 and prints "02 " followed by
		// minuteString; 0 ms gives "00".
		final long minutes = (long)Math.ceil(milliseconds / 60000.0);
		return String.format("%02d " + minuteString, minutes);
	}
	
	public static String getFormattedDateForEpisodeList(String date) {
	  Date newDate = getRawDate(date);
	  // Dates before yesterday show the day, the abbreviated month name and the time, with no
	  // year.
	  return newDate == null ? "" : isToday(newDate) ? getTodayDateFormat().format(newDate) :
	    isYesterday(newDate) ? getYesterdayDateFormat().format(newDate) : getEpisodeListDateFormatCET().format(newDate);
	}
	
	public static String getFormattedDateForEpisode(String date) {
    Date newDate = getRawDate(date);
    return newDate == null ? "" : isToday(newDate) ? getTodayDateFormat().format(newDate) :
      isYesterday(newDate) ? getYesterdayDateFormat().format(newDate) : getEpisodeDateFormatCET().format(newDate).toUpperCase()+getTimeFormat().format(newDate);
  }
	
	public static Date getRawDate(String date) {
	  Date newDate = null;
	    try {
        // The order of attempts matters: the first pattern that reads the start of the text wins,
        // and DateFormat.parse ignores any trailing text.
        final DateFormat format = new SimpleDateFormat("E d MMM yyyy 'kl' HH:mm", new Locale("sv", "SE"));
        format.setTimeZone(SRSettings.SWEDISH_TIME);
        newDate = format.parse(date);
      } catch (Exception e) {
        //ignore
      }
        // For example "2014-03-05 14:30:00" fails the weekday pattern above and is read here as
        // Swedish local time.
        if(newDate == null) {
          try {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("sv", "SE"));
            format.setTimeZone(SRSettings.SWEDISH_TIME);
            newDate = format.parse(date);
          } catch (Exception e) {
            //ignore
          }
        }
        if(newDate == null) {
          try {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("sv", "SE"));
            format.setTimeZone(SRSettings.SWEDISH_TIME);
            newDate = format.parse(date);
          } catch (Exception e) {
            //ignore
          }
        }
        if(newDate == null) {
          try {
            // Day and month names in this pattern follow the Swedish locale, so text with English
            // names fails and falls through.
            final DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", new Locale("sv", "SE"));
            format.setTimeZone(SRSettings.SWEDISH_TIME);
            newDate = format.parse(date);
          } catch (Exception e) {
            //ignore
          }
        }
        if(newDate == null) {
          try {
            // The last resorts are a decimal count of epoch milliseconds, then the Date(String)
            // constructor; each failure prints a stack trace, and if both fail the result stays
            // null.
            long mills = Long.parseLong(date);
            newDate = new Date(mills);    
          } catch (Exception e) {
            e.printStackTrace();
            try {
              newDate = new Date(date);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          
        }
        return newDate;
	}
	
	private static boolean isToday(Date date) {
	  SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy,", new Locale("sv", "SE"));
	  dateFormat.setTimeZone(SRSettings.SWEDISH_TIME);
	  // Same calendar day in Swedish time, found by comparing the day, month and year text of both
	  // dates.
	  return dateFormat.format(date).equals(dateFormat.format(new Date()));
	}
	
	private static boolean isYesterday(Date date) {
	  Calendar c1 = Calendar.getInstance(SRSettings.SWEDISH_TIME);
	  // Calendar.add rolls over the year, so on January 1 yesterday is December 31 of the previous
	  // year.
	  c1.add(Calendar.DAY_OF_YEAR, -1);
	  Calendar c2 = Calendar.getInstance(SRSettings.SWEDISH_TIME);
	  c2.setTime(date);
	  return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
            c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
	}
}
