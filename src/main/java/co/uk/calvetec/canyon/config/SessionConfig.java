/*
 * Keeps one named session's settings as string key-value pairs, with its class mappings indexed by
 * each mapping's class name. Looking up a mapping fails fast with CanyonException instead of
 * returning null, while looking up an unknown property returns null.
 */
package co.uk.calvetec.canyon.config;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.mapping.ClassMapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the properties and class mappings of a single session.
 */
public final class SessionConfig {
	
	public static final String CLOSE_STREAM_ON_EOF = "canyon.close_on_eof";
	public static final String SYNCRONISED_SESSION = "canyon.sync_session";
	public static final String BATCH_SIZE = "canyon.batch_size";
	public static final String ALLOW_DEFAULT_VALUES = "canyon.allow_default_values";
	public static final String DEFAULT_INTEGER = "canyon.default_integer";
	public static final String DEFAULT_LONG = "canyon.default_long";
	public static final String DEFAULT_BOOLEAN = "canyon.default_boolean";
	public static final String DEFAULT_DOUBLE = "canyon.default_double";
	public static final String DEFAULT_STRING = "canyon.default_string";
	public static final String DEFAULT_SHORT = "canyon.default_short";
	public static final String DEFAULT_DATE = "canyon.default_date";
	public static final String CONFIG_RESOURCE_NAME = "canyon.config_resource_name";
	
	private final String sessionName;
	private final Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Keyed by getClassName(), so adding a second mapping with the same class name replaces the
	 * first.
	 */
	private final Map<String, ClassMapping> mappings = new HashMap<String, ClassMapping>();

	public SessionConfig(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getName() {
		return this.sessionName;
	}

	/**
	 * A later value for the same key replaces the earlier one.
	 */
	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void addMapping(ClassMapping value) {
		mappings.put(value.getClassName(), value);
	}
	
	public Set<ClassMapping> getMappings() {
		// Returns a fresh set, so adding or removing elements leaves the session's mappings
		// unchanged; the mapping objects themselves are shared.
		return new HashSet<ClassMapping>(mappings.values());
	}

	public ClassMapping getMapping(String className) {
		ClassMapping mapping = mappings.get(className);

		// An unmapped class name is treated as an error, so callers never receive null from this
		// method.
		if (mapping == null) {
			throw new CanyonException("Cannot find mapping for class [" + className + "]");
		}

		return mapping;
	}

	public String toString() {
		return sessionName;
	}
}
