package co.uk.calvetec.canyon.session;

import co.uk.calvetec.canyon.CanyonException;

/**
 * A session reads the configured classes from their inputs and writes them to their outputs.
 * Sessions are created by {@link SessionFactory#getSession(String)}.
 */
public interface Session {
	/**
	 * Closes every stream and starts again at the first record of each input.
	 */
	void reset();

	/**
	 * Closes every stream. A closed session refuses next and persist.
	 */
	void close();

	/**
	 * @param clazz The mapped class to read
	 * @return the next object of that class, or null at the end of its input
	 */
	<T> T next(Class clazz) throws CanyonException;

	/**
	 * @param clazz The mapped class to look at
	 * @return the object that next will give, without taking it, or null at the end of its input
	 */
	<T> T peek(Class clazz) throws CanyonException;

	/**
	 * @param clazz The mapped class
	 * @return true if another record of that class can be read
	 */
	boolean hasNext(Class clazz);

	/**
	 * Writes the object, and the objects related to it, to their outputs.
	 * @param obj The object to write
	 */
	void persist(Object obj) throws CanyonException;
}
