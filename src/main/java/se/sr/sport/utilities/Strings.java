package se.sr.sport.utilities;

public class Strings {

	/**
	 * isNullOrEmpty()
	 * Returns if a string is null or empty
	 * @return true if the string is null or empty
	 */
	public static final boolean isNullOrEmpty(String anyString) {
		return anyString == null || anyString.equals("");
	}
	
	/**
	 * The exact negation of isNullOrEmpty; a blank string counts as a value.
	 */
	public static final boolean hasValue(String anyString) {
		return anyString != null && !anyString.equals("");
	}	
}
