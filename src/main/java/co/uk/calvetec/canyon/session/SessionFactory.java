package co.uk.calvetec.canyon.session;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.ConfigParser;
import co.uk.calvetec.canyon.config.SessionConfig;
import co.uk.calvetec.canyon.properties.CanyonConstants;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The start of Canyon: opens sessions for the session factories named in the configuration.
 */
public final class SessionFactory {
	private static final Log logger = LogFactory.getLog(SessionFactory.class);

	private static final AtomicLong sessionIds = new AtomicLong();

	private SessionFactory() {
	}

	/**
	 * Opens a new session for a configured session factory.
	 * 
	 * @param name The name of the session factory in the configuration
	 * @return a started session, reading each input from its first record
	 * @throws CanyonException if the configuration or the session factory is not found
	 */
	public static Session getSession(String name) throws CanyonException {
		SessionConfig sessionConfig = ConfigParser.getCanyonConfigParser(CanyonConstants.DEFAULT_CONFIG_FILE).getSessionConfig(name);
		long sessionId = sessionIds.incrementAndGet();
		Session session = new UnSynchronisedSession(sessionConfig, sessionId);
		SessionManager.getInstance().addSession(sessionId, session);
		logger.debug(new StringBuilder("Created session [").append(sessionId).append("] for [").append(name).append("]").toString());
		return session;
	}
}
