package co.uk.calvetec.canyon.properties;

import co.uk.calvetec.canyon.accessor.DefaultPropertyAccessor;

import java.util.Date;

/**
 * Constants shared across Canyon.
 */
public final class CanyonConstants {
	/**
	 * The date a missing date value takes when no canyon.default_date is configured
	 */
	public static final Date DEFAULT_DATE = new Date(0);

	/**
	 * The class name of the property accessor used when a property names none
	 */
	public static final String DEFAULT_PROPERTY_SETTER = DefaultPropertyAccessor.class.getName();

	/**
	 * The name of the configuration resource that the SessionFactory loads
	 */
	public static final String DEFAULT_CONFIG_FILE = "canyon.xml";

	private CanyonConstants() {
	}
}
