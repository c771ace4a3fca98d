/*
 * Reads and writes flat-file records as objects, keeping one SessionContext per mapped class name
 * in the contexts map. The constructor registers each class mapping. Registration gives its
 * context a fixed-length or delimited line processor built from the mapping's properties. next,
 * peek and hasNext read lines through that processor and ObjectGenerator, and persist writes
 * through ObjectPersister. All four act only while sessionState is STARTED. close closes every
 * context, marks the session CLOSED and removes it from SessionManager; reset closes and rewinds
 * every context, marks it STARTED and adds it back.
 */
package co.uk.calvetec.canyon.session;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.accessor.ObjectGenerator;
import co.uk.calvetec.canyon.accessor.ObjectPersister;
import co.uk.calvetec.canyon.config.FileType;
import co.uk.calvetec.canyon.config.SessionConfig;
import co.uk.calvetec.canyon.mapping.ClassMapping;
import co.uk.calvetec.canyon.mapping.MappingProperty;
import co.uk.calvetec.canyon.parsing.DelimitedFieldDefinition;
import co.uk.calvetec.canyon.parsing.DelimitedFieldFlatFileProcessor;
import co.uk.calvetec.canyon.parsing.FieldDefinition;
import co.uk.calvetec.canyon.parsing.FixedLengthFieldDefinition;
import co.uk.calvetec.canyon.parsing.FixedLengthFieldFlatFileProcessor;
import co.uk.calvetec.canyon.parsing.FlatFileLine;
import co.uk.calvetec.canyon.parsing.FlatFileProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A <code>Session</code> represents a set <code>SessionContext</code>
 * which allows operations to be performed on the data providers.
 * <p>
 * Internally is maintained a lists of <code>SessionContext</code> for
 * each of the classes that have been configured. This allows Objects
 * to be loaded/persisted for each configured class and keep track of
 * line numbers etc.
 */
public class UnSynchronisedSession implements Session
{
    private static final Log logger = LogFactory.getLog(UnSynchronisedSession.class);

    /**
     * Stays CLOSED until register succeeds at least once, so a config with no mappings yields a
     * session on which next and persist throw and hasNext returns false.
     */
    private SessionState sessionState = SessionState.CLOSED;

    private SessionConfig sessionConfig;

    private ObjectGenerator generator;
    private ObjectPersister persister;

    /**
     * Keyed by ClassMapping.getClassName() when registering but by Class.getName() when looking
     * up, so a mapping's class name must equal the fully qualified runtime name to be found.
     */
    private Map<String, SessionContext> contexts = new HashMap<String, SessionContext>();
    /**
     * When true, reaching the end of any one context's input in next closes the whole session, not
     * just that context.
     */
    private boolean closeOnEOF = true;

    private long sessionId;

    /** Create a new instance of <code>Session</code>. **/
    UnSynchronisedSession(SessionConfig sessionConfig, long sessionId)
    {
        this.sessionId = sessionId;
        this.sessionConfig = sessionConfig;

        generator = new ObjectGenerator(sessionConfig);
        persister = new ObjectPersister(sessionConfig);

        // Boolean.parseBoolean is true only for "true" in any case, so a set value such as "yes"
        // or "no" also turns closing on EOF off; only an absent property keeps the default.
        String shouldCloseOnEOF = sessionConfig.getProperty("canyon.close_on_eof");
        if (shouldCloseOnEOF != null)
        {
            // default is to close on EOF, unless its explicitly disabled in the config.
            if (!Boolean.parseBoolean(shouldCloseOnEOF)) this.closeOnEOF = false;
        }

        // register throws on a mapping with neither input nor output, or on a repeated class name,
        // so construction fails at the first bad mapping.
        for (ClassMapping classMapping : sessionConfig.getMappings())
        {
            register(classMapping);
        }
    }

    /**
     * Reset the session state to its opened and the begining of all
     * streams.
     */
    @Override
    public void reset()
    {
        logger.debug(new StringBuilder().append("Reseting all the contexts for session [")
                .append(sessionConfig.getName()).append("]").toString());

        Collection<SessionContext> ctxs = contexts.values();
        // Each context is closed before being reset, so its open stream is released before the
        // context starts again.
        for (SessionContext context : ctxs)
        {
            // close stream
            context.close();
            // reset
            context.reset();
        }
        // State becomes STARTED whatever it was before, and re-adding to SessionManager undoes the
        // removal done by close, so a closed session can be reused after reset.
        sessionState = SessionState.STARTED;
        SessionManager.getInstance().addSession(sessionId, this);
    }

    /**
     * Close all opened input/output streams.
     */
    @Override
    public void close()
    {
        logger.info(new StringBuilder().append("Closing all the streams for session [")
                .append(sessionConfig.getName()).append("]").toString());
        // A second close only logs a warning; contexts are not closed twice and SessionManager is
        // not touched again.
        if (sessionState != SessionState.CLOSED)
        {
            Collection<SessionContext> ctxs = contexts.values();
            for (SessionContext context : ctxs)
            {
                // close stream
                logger.info(new StringBuilder().append("Closing stream [").append(
                        context.getClassMapping().getClassName()).append("]").toString());
                context.close();
            }
            sessionState = SessionState.CLOSED;
            SessionManager.getInstance().removeSession(sessionId);
        }
        else
        {
            logger.warn(new StringBuilder().append("Attempt to close session [")
                    .append(sessionConfig.getName()).append("] when already closed").toString());
        }
    }

    /** Not supported as of yet **/
    public <T> T load(Object identifier, Class clazz) throws CanyonException
    {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException(
                "Cannot return object based on identifier yet. Maybe in next release.");
    }

    /**
     * Used to return and increment to the next line of data. Returns the 
     * next object in the defined <code>InputStream</code>.
     * 
     * @param clazz Class we want the next object for. 
     * @return returns an instance of the class passed in populated with data from the 
     *         next line of input.
     * @throws CanyonException thrown when an exception occurs parsing the information.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T next(Class clazz) throws CanyonException
    {
        // Only this method is synchronized; peek, hasNext, persist, close and reset can run
        // alongside it on the same instance.
        logger.trace(new StringBuilder().append("Attempting to retrieve the next [").append(clazz)
                .append("] from input stream").toString());
        if (sessionState == SessionState.STARTED)
        {
            SessionContext context = null;
            try
            {
                context = lookupSessionContext(clazz);
                // A missing class mapping throws from lookupSessionContext inside the try, so it
                // reaches the catch with context still null.
                if (context.hasNextLine())
                {
                    String lineData = context.getNextLine();
                    // The raw line is split into fields by the context's processor, then create
                    // builds the object, passing the context's session id.
                    FlatFileLine flatFileLine = context.getProcessor().createLine(lineData);
                    return (T) generator.create(context.getClassMapping(), flatFileLine,
                            context.getSessionId());
                }
                else
                {
                    logger.warn("End of input stream reached.");
                    // After this close, later next calls for any class fall to the closed-session
                    // exception at the end of this method, while this call still returns null.
                    if (closeOnEOF) close();
                    return null;
                }
            }
            catch (Exception e)
            {
                logger.error(e);
                // Only a found context has a line count to report; a failed lookup gives the
                // message without a line.
                if (context != null)
                {
                    throw new CanyonException(new StringBuilder().append(
                            "Exception ocurred in session [").append(sessionConfig.getName())
                            .append("] at line [").append(context.getLineCount()).append("]")
                            .toString(), e);
                }
                else
                {
                    throw new CanyonException(new StringBuilder().append(
                            "Exception ocurred in session [").append(sessionConfig.getName())
                            .append("]").toString(), e);
                }
            }
        }
        else
        {
            logger.warn("Session has been closed.");
        }
        // Reached only when the session was not STARTED on entry.
        throw new CanyonException(new StringBuilder().append("Session for context [").append(
                sessionConfig.getName()).append(
                "] is closed. Cannot perform operation [next].").toString());
    }

    @Override
    public <T> T peek(Class clazz) throws CanyonException
    {
        logger.trace(new StringBuilder().append("Attempting to retrieve the next [").append(clazz)
                .append("] from input stream").toString());

        if (sessionState == SessionState.STARTED)
        {
            try
            {
                SessionContext context = lookupSessionContext(clazz);
                // Unlike next, peek also checks the context's own closed flag, which it sets
                // itself at end of input.
                if (!context.isClosed() && context.hasNextLine())
                {
                    // Uses peekNextLine and shallowCreate instead of getNextLine and create.
                    String lineData = context.peekNextLine();
                    FlatFileLine flatFileLine = context.getProcessor().createLine(lineData);
                    @SuppressWarnings("unchecked")
                    T object = (T) generator.shallowCreate(context.getClassMapping(), flatFileLine,
                            context.getSessionId());
                    if (logger.isTraceEnabled())
                        logger.trace(new StringBuilder().append("Returning object [").append(object)
                                .append("]").toString());
                    return object;
                }
                else
                {
                    logger.info("End of input stream reached. Cannot peek");
                    // Closes just this class's context and leaves the session STARTED, then falls
                    // through to return null.
                    context.close();
                }
            }
            catch (Exception e)
            {
                logger.error(e);
                throw new CanyonException(new StringBuilder().append(
                        "Exception ocurred in session [").append(sessionConfig.getName()).append("]")
                        .toString(), e);
            }
        }
        else
        {
            logger.warn(new StringBuilder().append("Session for context [").append(
                    sessionConfig.getName()).append(
                    "] is closed. Cannot perform operation [peek].").toString());

        }
        // Both a closed session and end of input end here with null rather than an exception,
        // unlike next.
        logger.warn("End of input stream reached. Cannot peek");
        return null;
    }

    @Override
    public boolean hasNext(Class clazz)
    {
        if (sessionState == SessionState.STARTED)
        {
            // lookupSessionContext throws CanyonException, which must be unchecked since neither
            // method declares it, so an unmapped class throws here rather than returning false.
            SessionContext context = lookupSessionContext(clazz);
            return context.hasNextLine();
        }
        else
        {
            logger.warn(new StringBuilder().append("Session for context [").append(
                    sessionConfig.getName()).append(
                    "] is closed. Cannot perform operation [hasNext].").toString());
        }
        // A session that is not STARTED reports no data rather than throwing.
        return false;
    }

    /**
     * Persists the object using the <code>SessionContext</code> configured for its class.
     * It is left to the client code to have ensured that sufficient <code>Resource</code>
     * were configured as expected on the <code>Mapping</code> for the object.
     */
    @Override
    public void persist(Object obj) throws CanyonException
    {
        logger.trace(new StringBuilder().append("Attempting to persist [").append(obj).append("]")
                .toString());

        if (sessionState == SessionState.STARTED)
        {
            try
            {
                // The context is found by the object's exact runtime class; a subclass of a mapped
                // class is not matched unless it has its own mapping. A null obj throws
                // NullPointerException here, which the catch below does not wrap.
                Class clazz = obj.getClass();
                SessionContext context = lookupSessionContext(clazz);

                persister.writeObject(context, obj);
            }
            catch (CanyonException ce)
            {
                // Only CanyonException is re-wrapped with the session name; other runtime
                // exceptions from the persister pass through unchanged.
                throw new CanyonException(new StringBuilder().append(
                        "Exception ocurred in session [").append(sessionConfig.getName()).append("]")
                        .toString(), ce);
            }
        }
        else
        {
            throw new CanyonException(new StringBuilder().append("Session for context [").append(
                    sessionConfig.getName()).append(
                    "] is closed. Cannot perform operation [persist].").toString());
        }
    }

    private SessionContext lookupSessionContext(Class clazz)
    {
        SessionContext context = contexts.get(clazz.getName());
        if (context == null)
        {
            throw new CanyonException(new StringBuilder().append(
                    "Could not find a configured context for class [").append(clazz).append(
                    "] in session [").append(sessionConfig.getName()).append("]").toString());
        }
        return context;
    }

    private void register(ClassMapping classMapping)
    {
        // validate
        if (classMapping.getInputDataSources() == null
                && classMapping.getOutputDataSource() == null)
        {
            throw new CanyonException(new StringBuilder().append("The class [").append(
                    classMapping.getClassName()).append("] has no input data, or output destination")
                    .toString());
        }

        logger.trace(new StringBuilder().append(
                "Parsing field information for class mapping [").append(classMapping).append("]")
                .toString());

        SessionContext context = new SessionContext(classMapping, sessionId);

        FlatFileProcessor processor = null;

        // FIXED_LENGTH selects the fixed-length processor; every other file type gets the
        // delimited processor.
        if (classMapping.getType() == FileType.FIXED_LENGTH)
        {
            processor = new FixedLengthFieldFlatFileProcessor(getFields(classMapping));
        }
        else
        {
            processor = new DelimitedFieldFlatFileProcessor(getFields(classMapping));
        }

        context.setProcessor(processor);

        // only one context may be registered per class name.
        if (contexts.get(classMapping.getClassName()) == null)
        {
            contexts.put(classMapping.getClassName(), context);
        }
        else
        {
            throw new CanyonException(new StringBuilder().append(
                    "A race hazard appears to have ocurred. A session for [").append(classMapping)
                    .append("] has already been created").toString());
        }
        // Set after every successful registration; it is what moves a new session from CLOSED to
        // STARTED.
        setState(SessionState.STARTED);
    }

    /**
     * Builds one field definition per entry of the mapping's properties map, in that map's
     * iteration order. Delimited fields take the mapping's delimiter and the property's position.
     * Every other type builds fixed-length fields from the property's start and length, the
     * mapping's start index and the padding settings.
     */
    private List<FieldDefinition> getFields(ClassMapping classMapping)
    {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

        for (Map.Entry<String, MappingProperty> entry : classMapping.getPropertiesMap().entrySet())
        {
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder().append("Processing mapping property [").append(
                        entry.getValue()).append("]").toString());

            FieldDefinition field = null;
            if (classMapping.getType() == FileType.DELIMITED)
            {
                field = new DelimitedFieldDefinition(entry.getValue().getName(), classMapping
                        .getDelimiter(), entry.getValue().getPosition());
            }
            else
            {
                field = new FixedLengthFieldDefinition(entry.getValue().getName(), entry.getValue()
                        .getStart(), entry.getValue().getLength(), classMapping.getStartIndex(),
                        entry.getValue().getPaddingCharacter(), entry.getValue().isPadFront());
            }
            fields.add(field);
        }
        return fields;
    }

    public SessionState getState()
    {
        return sessionState;
    }

    /**
     * Changes only the flag: it neither opens nor closes contexts nor updates SessionManager, so
     * setting CLOSED here leaves streams open and lets close skip them.
     */
    public void setState(SessionState sessionState)
    {
        this.sessionState = sessionState;
    }

    public long getSessionId()
    {
        return sessionId;
    }
}
