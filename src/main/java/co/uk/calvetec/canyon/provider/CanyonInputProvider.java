package co.uk.calvetec.canyon.provider;

import java.io.InputStream;
import java.util.Properties;

/**
 * Provides the input streams of a mapping. A caller's class named in
 * &lt;input provider="..."&gt; implements this, and is given the input's &lt;property&gt; children.
 */
public interface CanyonInputProvider {
	/**
	 * @param properties The properties configured for the input
	 * @throws co.uk.calvetec.canyon.CanyonException if the input cannot be provided
	 */
	void validate(Properties properties);

	/**
	 * @param properties The properties configured for the input
	 * @return the streams to read, in order
	 */
	InputStream[] getInputStreams(Properties properties);
}
