/*
 * Holds the fallback values used when a flat-file field is missing, and turns raw field values
 * into text. The constructor reads optional canyon.* session properties once and overrides the
 * built-in defaults with them. Subclasses then read these protected fields while calling
 * getStringValue for each field they map.
 */
package co.uk.calvetec.canyon.accessor;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.SessionConfig;
import co.uk.calvetec.canyon.properties.CanyonConstants;
import co.uk.calvetec.canyon.util.StringUtils;

import java.util.Date;

public class ObjectAccessor {
	
	protected SessionConfig config;
	
	/**
	 * Set from canyon.allow_default_values. When that property is absent or empty this stays true.
	 * When it is false, none of the canyon.default_* properties are read.
	 */
	protected boolean allowDefaultValues = true;
	protected int defaultInteger = 0;
	protected boolean defaultBoolean = true;
	protected long defaultLong = 0L;
	protected Date defaultDate = CanyonConstants.DEFAULT_DATE;
	protected short defaultShort = 0;
	protected String defaultString = "";
	/**
	 * No session property sets this one, so it stays a single space.
	 */
	protected char defaultCharacter = ' ';	
	protected double defaultDouble = 0;
	
	public ObjectAccessor(SessionConfig sessionConfig) {
		this.config = sessionConfig;
		String allowDefaults = sessionConfig.getProperty("canyon.allow_default_values");
		if(StringUtils.isNotEmpty(allowDefaults)) {
			allowDefaultValues = Boolean.parseBoolean(allowDefaults);
		}
		if(allowDefaultValues) {
			String defInt = sessionConfig.getProperty("canyon.default_integer");
			String defLong = sessionConfig.getProperty("canyon.default_long");
			String defShort = sessionConfig.getProperty("canyon.default_short");
			String defDate = sessionConfig.getProperty("canyon.default_date");
			String defString = sessionConfig.getProperty("canyon.default_string");
			String defBoolean = sessionConfig.getProperty("canyon.default_boolean");
			String defDouble = sessionConfig.getProperty("canyon.default_double");
			// Each property is applied only when it is non-empty, so unset keys keep the initial
			// field values. A malformed one, such as canyon.default_integer set to abc, makes the
			// parse throw, and the constructor fails with a CanyonException instead of keeping the
			// default.
			try {			
				if(StringUtils.isNotEmpty(defInt)) {
					defaultInteger = Integer.parseInt(defInt);
				}
				if(StringUtils.isNotEmpty(defDouble)) {
					defaultDouble = Double.parseDouble(defDouble);
				}
				if(StringUtils.isNotEmpty(defDate)) {
					// The literal today takes the moment this accessor is built, not the moment a
					// line is read. Any other text must match the ddMMyyyy pattern.
					if(defDate.equals("today")) {
						defaultDate = new Date();
					} else {
						defaultDate = StringUtils.parseDate(defDate, "ddMMyyyy");
					}
				}
				if(StringUtils.isNotEmpty(defShort)) {
					defaultShort = Short.parseShort(defShort);
				}
				if(StringUtils.isNotEmpty(defString)) {
					defaultString = defString;
				}
				if(StringUtils.isNotEmpty(defBoolean)) {
					defaultBoolean = Boolean.parseBoolean(defBoolean);
				}
				if(StringUtils.isNotEmpty(defLong)) {
					defaultLong = Long.parseLong(defLong);
				}
			} catch(Exception e) {
				throw new CanyonException("An error occured attempting to set the default values for the property accessors", e);
			}
		}
	}
	
	/**
	 * Converts a raw field value to text, trimming it when doTrim is set. A null value for a
	 * required field throws a CanyonException naming the field in both null branches.
	 */
	protected String getStringValue(String fieldName, final Object value, Object defaultValue, boolean doTrim, boolean required) {
		if(value == null && !this.allowDefaultValues) {
			if(required) {
				throw new CanyonException(new StringBuilder("The value for [").append(fieldName).append("] is null but is required.").toString());
			}
			return String.valueOf(defaultValue);
		} else if(value == null) {
			if(required) {
				throw new CanyonException(new StringBuilder("The value for [").append(fieldName).append("] is null but is required.").toString());
			}
			return null;
		}
		if(doTrim) {
			return String.valueOf(value).trim();
		} else {
			return String.valueOf(value);
		}
	}

}
