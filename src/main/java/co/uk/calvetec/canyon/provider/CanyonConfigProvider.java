package co.uk.calvetec.canyon.provider;

import java.io.InputStream;
import java.util.Properties;

/**
 * Provides a configuration stream: the Canyon configuration or a mapping file.
 * A caller's class named in a config provider attribute implements this.
 */
public interface CanyonConfigProvider {
	/**
	 * @param value The value the configuration was named by
	 * @param properties The properties configured for the provider, may be null
	 * @return the configuration stream, or null where the named configuration is not there
	 */
	InputStream getConfigStream(String value, Properties properties);
}
