package co.uk.calvetec.canyon.provider;

import java.io.OutputStream;
import java.util.Properties;

/**
 * Provides the output stream of a mapping. A caller's class named in
 * &lt;output provider="..."&gt; implements this, and is given the output's &lt;property&gt; children.
 */
public interface CanyonOutputProvider {
	/**
	 * @param properties The properties configured for the output
	 * @throws co.uk.calvetec.canyon.CanyonException if the output cannot be provided
	 */
	void validate(Properties properties);

	/**
	 * @param properties The properties configured for the output
	 * @return the streams to write to; the first is used
	 */
	OutputStream[] getOutputStreams(Properties properties);
}
