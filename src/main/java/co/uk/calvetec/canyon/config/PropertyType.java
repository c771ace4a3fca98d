package co.uk.calvetec.canyon.config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * The <code>PropertyType</code> contains the supported field types
 * for Canyon
 * The <code>String</code> value are the values found in the class/property definition
 * in the canyon mapping configuration file.
 * The java <code>Class</code> is the type associated with each value.
 */
public enum PropertyType {
	
	/**
	 * getType matches the constant name, not the value string, so each value must stay equal to
	 * its constant's name in lower case. Aliases share a Java type: BOOL and BOOLEAN, INT and
	 * INTEGER, CHAR and CHARACTER.
	 */
	BOOLEAN("boolean", Boolean.class),
	BOOL("bool", Boolean.class),
	SHORT("short", Short.class),
	DOUBLE("double", Double.class),
	STRING("string", String.class),
	INTEGER("integer", Integer.class),
	INT("int", Integer.class),
	CHAR("char", Character.class),
	CHARACTER("character", Character.class),
	LONG("long", Long.class),
	SET("set", HashSet.class),
	LIST("list", ArrayList.class),
	DATE("date", Date.class),
	OBJECT("object", Object.class),
	ENUM("enum", Enum.class);
	
	private String value;
	private Class javaType;

	PropertyType(String value, Class javaType) {
		this.value = value;
		this.javaType = javaType;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public Class getJavaType() {
		return this.javaType;
	}
	
	/**
	 * Adds a prefix, so use getValue to get the text written in the mapping file.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Types : ");
		sb.append(getValue());
		return sb.toString();
	}
	
	/**
	 * Returns the type for a given value. This is not case sensitive.
	 * Unknown values are treated as <code>OBJECT</code>.
	 */
	public static PropertyType getType(String value)  {
		PropertyType type = null;

		try {
			// Locale.ENGLISH keeps upper-casing independent of the default locale. Under a Turkish
			// locale "int" would become "İNT" and miss INT.
			type =  PropertyType.valueOf(value.toUpperCase(Locale.ENGLISH));


		} catch (IllegalArgumentException  iae) {
			// Any unrecognised name, such as a fully qualified class name, falls back to OBJECT.
			type = OBJECT;
		}

		return type;
	}
	
	
}
