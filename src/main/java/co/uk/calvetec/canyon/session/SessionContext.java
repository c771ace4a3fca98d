package co.uk.calvetec.canyon.session;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.Resource;
import co.uk.calvetec.canyon.mapping.ClassMapping;
import co.uk.calvetec.canyon.parsing.FlatFileLine;
import co.uk.calvetec.canyon.parsing.FlatFileProcessor;
import co.uk.calvetec.canyon.util.StreamLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading and writing state of one mapped class in one session.
 * <p>
 * The inputs are read one after the other, skipping the mapping's start lines at
 * the top of each. Streams are opened by the context itself when first needed, so
 * that every session, and every reset, starts at the first record.
 */
public class SessionContext {
	private final ClassMapping classMapping;

	private final long sessionId;

	private FlatFileProcessor processor;

	/**
	 * Null until the first read; reset sets it back to null so that the next read opens the inputs
	 * again from the top.
	 */
	private List<BufferedReader> readers;

	/**
	 * Index of the reader being read; every reader before it has already reached its end and been
	 * closed.
	 */
	private int readerIndex;

	/**
	 * The line read ahead by peekNextLine, held until getNextLine takes it; null when none is
	 * held.
	 */
	private String nextLine;

	private long lineCount;

	private BufferedWriter writer;

	/**
	 * True once the output has been opened in this session, so that opening it again appends
	 * rather than replacing the lines written.
	 */
	private boolean outputOpened;

	private boolean closed;

	public SessionContext(ClassMapping classMapping, long sessionId) {
		this.classMapping = classMapping;
		this.sessionId = sessionId;
	}

	public ClassMapping getClassMapping() {
		return classMapping;
	}

	public long getSessionId() {
		return sessionId;
	}

	public FlatFileProcessor getProcessor() {
		return processor;
	}

	public void setProcessor(FlatFileProcessor processor) {
		this.processor = processor;
	}

	/**
	 * @return the line, in its input, of the last record read
	 */
	public long getLineCount() {
		return lineCount;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean hasNextLine() {
		return peekNextLine() != null;
	}

	/**
	 * @return the next line without taking it, or null at the end of the inputs
	 */
	public String peekNextLine() {
		if (closed) {
			return null;
		}
		try {
			if (readers == null) {
				openInputs();
			}
			// An input at its end is closed and the next one is tried, so an empty input is passed
			// over without giving null early.
			while (nextLine == null && readerIndex < readers.size()) {
				nextLine = readers.get(readerIndex).readLine();
				if (nextLine == null) {
					readers.get(readerIndex++).close();
					lineCount = classMapping.getStartLine();
				}
			}
		} catch (IOException e) {
			throw new CanyonException(new StringBuilder("Error reading the input for [").append(classMapping.getClassName()).append("]").toString(), e);
		}
		return nextLine;
	}

	/**
	 * @return the next line, or null at the end of the inputs
	 */
	public String getNextLine() {
		String line = peekNextLine();
		// Clearing the held line is what takes it; the next peek reads a fresh one.
		nextLine = null;
		if (line != null) {
			lineCount++;
		}
		return line;
	}

	/**
	 * Writes the line, and a line separator, to the mapping's output.
	 */
	public void writeLine(FlatFileLine line) {
		try {
			// The output is opened only on the first write, so a session that only reads never
			// touches it.
			if (writer == null) {
				Resource output = classMapping.getOutputDataSource();
				// once written in this session, a reopened output keeps its lines
				writer = new BufferedWriter(new OutputStreamWriter(StreamLoader.getOutputResources(output.getDescription(), output.getResourceType(),
						output.getFilePreFix(), output.getFilePostFix(), output.getFileDateFormat(), output.isCreateable(),
						output.isAppendable() || outputOpened, output.getOutputProperties()).get(0).getOutputStream()));
				outputOpened = true;
			}
			writer.write(processor.createLine(line));
			writer.newLine();
		} catch (IOException e) {
			throw new CanyonException(new StringBuilder("Error writing the output for [").append(classMapping.getClassName()).append("]").toString(), e);
		}
	}

	/**
	 * Closes every stream of this context.
	 */
	public void close() {
		// Marked closed before the streams are closed, so that peekNextLine gives null even if
		// closing throws.
		closed = true;
		nextLine = null;
		try {
			if (readers != null) {
				for (BufferedReader reader : readers) {
					reader.close();
				}
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			throw new CanyonException(new StringBuilder("Error closing the streams for [").append(classMapping.getClassName()).append("]").toString(), e);
		}
	}

	/**
	 * Makes the next read start again at the first record, and the output start again.
	 */
	public void reset() {
		// Only the state is cleared here; with readers null the next read reopens every input, and
		// with outputOpened false the output may be replaced again unless it is appendable.
		readers = null;
		readerIndex = 0;
		nextLine = null;
		lineCount = 0;
		outputOpened = false;
		closed = false;
	}

	/**
	 * Opens each input once (a directory or provider gives several resources with one description)
	 * and skips the start lines at its top.
	 */
	private void openInputs() throws IOException {
		readers = new ArrayList<BufferedReader>();
		Resource previous = null;
		for (Resource resource : classMapping.getInputDataSources()) {
			// Only a resource that has the same type and description as the one just before it is
			// skipped; the same input listed again further on is read again.
			if (previous == null || previous.getResourceType() != resource.getResourceType() || !previous.getDescription().equals(resource.getDescription())) {
				for (Resource opened : StreamLoader.getInputResources(resource.getDescription(), resource.getResourceType(), resource.getInputProperties())) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(opened.getInputStream()));
					// The start lines are skipped in every stream, not just the first; a stream
					// shorter than that simply starts at its end.
					for (long i = 0; i < classMapping.getStartLine(); i++) {
						reader.readLine();
					}
					readers.add(reader);
				}
			}
			previous = resource;
		}
		lineCount = classMapping.getStartLine();
	}
}
