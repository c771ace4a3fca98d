package co.uk.calvetec.canyon.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds every open session created by the {@link SessionFactory} under its id, so that
 * related objects can be read through the session that reads their parent.
 */
public final class SessionManager {
	private static final SessionManager instance = new SessionManager();

	/**
	 * A plain HashMap; every access goes through a method synchronized on the single instance.
	 */
	private final Map<Long, Session> sessions = new HashMap<Long, Session>();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Package-private, so only the session package registers and removes sessions.
	 */
	synchronized void addSession(long sessionId, Session session) {
		sessions.put(sessionId, session);
	}

	synchronized void removeSession(long sessionId) {
		sessions.remove(sessionId);
	}

	/**
	 * Gives null for an id never added or already removed.
	 */
	public synchronized Session retrieveSession(long sessionId) {
		return sessions.get(sessionId);
	}
}
