package co.uk.calvetec.canyon.provider.impl;

import co.uk.calvetec.canyon.CanyonException;

import java.io.InputStream;
import java.util.Properties;

/**
 * The file named by a Java system property, as configuration, input or output.
 */
public class PropertyFileProvider extends DefaultFileProvider {
	private String property;

	/**
	 * @param property The name of the system property that holds the file's path
	 * @param createable Whether the file may be created
	 * @param appendable Whether an output keeps the file's earlier lines, else it starts empty
	 */
	public PropertyFileProvider(String property, boolean createable, boolean appendable) {
		super(System.getProperty(property), createable, appendable);
		this.property = property;
	}

	@Override
	public InputStream getConfigStream(String value, Properties properties) {
		String location = System.getProperty(value);
		if (location == null) {
			return null;
		}
		return super.getConfigStream(location, properties);
	}

	@Override
	public void validate(Properties properties) {
		if (System.getProperty(property) == null) {
			throw new CanyonException(new StringBuilder("The system property [").append(property).append("] naming the file is not set").toString());
		}
	}
}
