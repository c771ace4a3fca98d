package co.uk.calvetec.canyon.config;

import java.util.Locale;

/**
 * The lowercase values are the spellings used in configuration.
 */
public enum FileType {
	/**
	 * Used for delimited files e.g. CSV
	 */
	DELIMITED("delimited"),
	
	/**
	 * Used for flat or fixed length files
	 */
	FIXED_LENGTH("fixed_length");
	
	/**
	 * The value to compare to
	 */
	String value;
	
	/**
	 * the enum constructor
	 * @param value The string value of the type
	 */
	private FileType(String value) {
		this.value = value;
	}
	
	/**
	 * Gets the corresponding FileType
	 * 
	 * @param value The string value, in any case
	 * @return The type for the value
	 */
	public static FileType getFileType(String value) {
		// Upper-casing with Locale.ENGLISH keeps the match independent of the default locale. For
		// example, "fixed_length" becomes FIXED_LENGTH. An unknown value throws
		// IllegalArgumentException, and null throws NullPointerException.
		return FileType.valueOf(value.toUpperCase(Locale.ENGLISH));
	}
	
	@Override
	public String toString() {
		// Returns the configuration spelling, not the constant name.
		return value;
	}
}
