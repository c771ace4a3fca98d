/*
 * Serves a classpath resource, found through this class's class loader, both as a configuration
 * stream named by the caller and as the single input stream named at construction. validate checks
 * that the named resource exists before it is read.
 */
package co.uk.calvetec.canyon.provider.impl;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.provider.CanyonConfigProvider;
import co.uk.calvetec.canyon.provider.CanyonInputProvider;

import java.io.InputStream;
import java.util.Properties;

/**
 * A resource on the classpath, as configuration or input.
 */
public class ResourceFileProvider implements CanyonConfigProvider, CanyonInputProvider {
	private String name;

	/**
	 * @param name The name of the classpath resource
	 */
	public ResourceFileProvider(String name) {
		this.name = name;
	}

	public InputStream getConfigStream(String value, Properties properties) {
		// Returns null rather than throwing when the loader finds no resource by that name.
		return ResourceFileProvider.class.getClassLoader().getResourceAsStream(value);
	}

	public void validate(Properties properties) {
		if (ResourceFileProvider.class.getClassLoader().getResource(name) == null) {
			throw new CanyonException(new StringBuilder("The resource [").append(name).append("] is not on the classpath").toString());
		}
	}

	public InputStream[] getInputStreams(Properties properties) {
		return new InputStream[] {getConfigStream(name, properties)};
	}
}
