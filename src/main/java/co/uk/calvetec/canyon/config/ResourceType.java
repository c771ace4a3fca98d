/*
 * Lists the kinds of configuration resource; getResourceType matches names ignoring case and
 * throws IllegalArgumentException for unknown names, while toString returns the lowercase value.
 */
package co.uk.calvetec.canyon.config;

import java.util.Locale;

public enum ResourceType {
	
	FILE("file"),
	RESOURCE("resource"),
	PROPERTY("property"),
	DIRECTORY("directory"),
	PROVIDER("provider");
	
	String value;
	
	ResourceType(String value) {
		this.value = value;
	}
	
	public static ResourceType getResourceType(String value) {
		return ResourceType.valueOf(value.toUpperCase(Locale.ENGLISH));
	}
	
	public String toString() {
		return value;
	}

}
