package co.uk.calvetec.canyon.provider.impl;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.provider.CanyonConfigProvider;
import co.uk.calvetec.canyon.provider.CanyonInputProvider;
import co.uk.calvetec.canyon.provider.CanyonOutputProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A file on the file system, as configuration, input or output.
 * An output file that does not exist yet is created.
 */
public class DefaultFileProvider implements CanyonConfigProvider, CanyonInputProvider, CanyonOutputProvider {
	private String file;

	private boolean createable;

	private boolean appendable;

	/**
	 * For configuration files, named when the stream is asked for.
	 */
	public DefaultFileProvider() {
	}

	/**
	 * @param file The path of the file
	 * @param createable Whether the file may be created
	 * @param appendable Whether an output keeps the file's earlier lines, else it starts empty
	 */
	public DefaultFileProvider(String file, boolean createable, boolean appendable) {
		this.file = file;
		this.createable = createable;
		this.appendable = appendable;
	}

	public InputStream getConfigStream(String value, Properties properties) {
		if (!new File(value).isFile()) {
			return null;
		}
		return new DefaultFileProvider(value, false, false).getInputStreams(properties)[0];
	}

	/**
	 * A file needs no properties: an input file that is missing is refused when it is opened.
	 */
	public void validate(Properties properties) {
	}

	public InputStream[] getInputStreams(Properties properties) {
		try {
			return new InputStream[] {new FileInputStream(file)};
		} catch (FileNotFoundException e) {
			throw new CanyonException(new StringBuilder("The file [").append(file).append("] does not exist or cannot be read").toString(), e);
		}
	}

	public OutputStream[] getOutputStreams(Properties properties) {
		try {
			return new OutputStream[] {new FileOutputStream(file, appendable)};
		} catch (FileNotFoundException e) {
			throw new CanyonException(new StringBuilder("The file [").append(file).append("] cannot be written. Createable [").append(createable).append("]").toString(), e);
		}
	}
}
