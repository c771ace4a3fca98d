/*
 * Reads and writes a named property on any object through Commons BeanUtils, trace-logging each
 * access and rethrowing any failure as an unchecked CanyonException with the original as its
 * cause.
 */
package co.uk.calvetec.canyon.accessor;

import co.uk.calvetec.canyon.CanyonException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultPropertyAccessor implements PropertyAccessor {

	private static final Log logger = LogFactory.getLog(DefaultPropertyAccessor.class);

	public void setValue(Object underlying, String propertyName, Object value) {
		// Guarded so the message string is only built when trace logging is on.
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("Setting property [").append(propertyName).append("] on [").append(underlying).append("] with value [").append(value).append("]").toString());
		}
		try {
			// Simple property only, so nested or indexed names are rejected rather than followed.
			PropertyUtils.setSimpleProperty(underlying, propertyName, value);
		} catch (Exception e) {
			// Converts checked reflection errors, so callers need no throws clauses.
			throw new CanyonException(e);
		}
	}

	public Object getValue(Object underlying, String propertyName) {
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("Getting property [").append(propertyName).append("] from [").append(underlying).append("]").toString());
		}
		try {
			return PropertyUtils.getSimpleProperty(underlying, propertyName);
		} catch (Exception e) {
			throw new CanyonException(e);
		}
	}
	
}
