package se.sr.sport.utilities;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UriUtilities {

	/**
	 * Makes one request without following redirects and returns the Location target if there is
	 * one. Otherwise, and on a malformed URL or a failed open, it returns the input. This does
	 * network I/O, which Android forbids on the main thread.
	 */
	public static Uri getRedirectedUri(Uri uri) {
		URL url = null;
		try {
			url = new URL(uri.toString());
		} catch (MalformedURLException e) {
			return uri;
		}

		HttpURLConnection connection = null;
		if (url != null) {
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				return uri;
			}

			// This must be set before getHeaderField, because reading a header connects.
			connection.setInstanceFollowRedirects(false);
		}

		if (connection != null
				&& connection.getHeaderField("Location") != null) {
			uri = Uri.parse(connection.getHeaderField("Location"));
		}
		if (connection != null) {
			connection.disconnect();
		}

		return uri;
	}

	/**
	 * getUriAsFileString()
	 * Returns a string representation that can be used for writing a uri to file
	 * @param uri
	 * @return String representation of the uri that can be written to file
	 */
	public static String getUriAsFileString(String uri) {
		return uri.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * getUriAsFileString()
	 * Returns a string representation that can be used for writing a uri to file
	 * @param uri
	 * @return String representation of the uri that can be written to file
	 */
	public static String getUriAsFileString(Uri uri) {
		return uri.toString().replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * Null and empty are invalid. The strict java.net check runs first; if it fails, the string
	 * still passes when Android's Uri finds both a scheme and a host.
	 */
	public static boolean isValid(String uriString) {
	    if (uriString == null || uriString.length() == 0) {
	        return false;
	    }

	    try {
	        URL url = new URL(uriString);
	        url.toURI();
	    } catch (Exception e1) {
	        Uri uri = Uri.parse(uriString);
	        String host = uri.getHost();
	        String scheme = uri.getScheme();
	        if (host == null || host.length() <= 0 || scheme == null || scheme.length() <= 0) {
	            return false;
	        }
	    }

	    return true;
	}	
}
