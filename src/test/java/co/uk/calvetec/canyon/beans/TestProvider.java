/*
 * A caller-written provider, standing for any class named in a provider attribute: whatever name
 * it is asked for, it gives src/test/resources/small.xml as configuration, and as input or output
 * it opens the file named by its "file" property.
 */
package co.uk.calvetec.canyon.beans;

import co.uk.calvetec.canyon.provider.CanyonConfigProvider;
import co.uk.calvetec.canyon.provider.CanyonInputProvider;
import co.uk.calvetec.canyon.provider.CanyonOutputProvider;
import co.uk.calvetec.canyon.provider.impl.DefaultFileProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A caller's provider: the configuration small.xml, and the file named by its "file" property.
 */
public class TestProvider implements CanyonConfigProvider, CanyonInputProvider, CanyonOutputProvider {
	public InputStream getConfigStream(String value, Properties properties) {
		// The value is ignored; DefaultFileProvider returns null when small.xml is not at that
		// path relative to the working directory.
		return new DefaultFileProvider().getConfigStream("src/test/resources/small.xml", properties);
	}

	public void validate(Properties properties) {
	}

	public InputStream[] getInputStreams(Properties properties) {
		// The file is opened through DefaultFileProvider with append off, so an output starts
		// empty each time it is opened.
		return new DefaultFileProvider(properties.getProperty("file"), false, false).getInputStreams(properties);
	}

	public OutputStream[] getOutputStreams(Properties properties) {
		return new DefaultFileProvider(properties.getProperty("file"), false, false).getOutputStreams(properties);
	}
}
