package co.uk.calvetec.canyon.session;

/**
 * The states of a {@link Session}.
 */
public enum SessionState {
	STARTED,
	CLOSED
}
