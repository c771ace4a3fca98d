package co.uk.calvetec.canyon.provider.impl;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.provider.CanyonInputProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Every file of a directory, in name order, as input.
 */
public class DirectoryFileProvider implements CanyonInputProvider {
	/**
	 * Fixed at construction; validate and getInputStreams both resolve it afresh, so the directory
	 * may change between the two calls.
	 */
	private String directory;

	/**
	 * @param directory The path of the directory
	 */
	public DirectoryFileProvider(String directory) {
		this.directory = directory;
	}

	public void validate(Properties properties) {
		if (!new File(directory).isDirectory()) {
			throw new CanyonException(new StringBuilder("The directory [").append(directory).append("] does not exist").toString());
		}
	}

	public InputStream[] getInputStreams(Properties properties) {
		File[] files = new File(directory).listFiles();
		// listFiles gives no set order, so the sort is what makes the files come in name order; it
		// also gives null for a path that is not a directory, which validate is there to refuse
		// first.
		Arrays.sort(files);
		List<InputStream> streams = new ArrayList<InputStream>();
		try {
			for (File file : files) {
				// Subdirectories are skipped, not read.
				if (file.isFile()) {
					streams.add(new DefaultFileProvider(file.getPath(), false, false).getInputStreams(properties)[0]);
				}
			}
		} catch (CanyonException e) {
			// The streams opened before the failing file are closed, so a refusal leaves none of
			// them open.
			for (InputStream stream : streams) {
				try {
					stream.close();
				} catch (IOException closing) {
					// the refusal of the file that cannot be opened is what the caller is told
				}
			}
			throw e;
		}
		return streams.toArray(new InputStream[streams.size()]);
	}
}
