/*
 * Builds one Java object per parsed flat-file line from its class mapping, filling each mapped
 * property through a property accessor. Scalar fields are read from the line by property name,
 * passed through the inherited getStringValue and its defaults, then parsed to the property's
 * type. Related objects for OBJECT, LIST and SET properties come from the session identified by
 * sessionId. The next pending object of the related class is peeked, and it is consumed only when
 * its foreign key equals this instance's id. shallowCreate skips that lookup, so those properties
 * get an empty collection or null.
 */
package co.uk.calvetec.canyon.accessor;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.SessionConfig;
import co.uk.calvetec.canyon.mapping.ClassMapping;
import co.uk.calvetec.canyon.mapping.MappingProperty;
import co.uk.calvetec.canyon.parsing.FlatFileLine;
import co.uk.calvetec.canyon.session.Session;
import co.uk.calvetec.canyon.session.SessionManager;
import co.uk.calvetec.canyon.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectGenerator extends ObjectAccessor {
	
	private static final Log logger = LogFactory.getLog(ObjectGenerator.class);

	public ObjectGenerator(SessionConfig sessionConfig) {
		super(sessionConfig);
	}
	
	/**
	 * Instantiates the mapped class and sets every mapped property in order, consuming matching
	 * related objects from the session. Any failure, including one already wrapped by setProperty,
	 * is logged and rethrown as a CanyonException naming the class.
	 */
	public Object create(final ClassMapping mapping, final FlatFileLine flatFileLine, long sessionId) throws CanyonException {
		logger.trace(new StringBuilder("Attempting to create a new [").append(mapping.getClassName()).append("] object").toString());
		Object instance = null;
		try {
			instance = createNewObject(mapping.getClassName());
			for(final MappingProperty property : mapping.getProperties()) {
				setProperty(instance, property, mapping.getIdProperty(), flatFileLine, false, sessionId);
			}
			return instance;
		} catch(Exception e) {
			logger.error(e);
			throw new CanyonException(new StringBuilder("Exception ocurred creating object [").append(mapping.getClassName()).append("]").toString(), e);
		}
	}
	
	/**
	 * Same as create but with shallow set, so relation properties are filled without touching the
	 * session.
	 */
	public Object shallowCreate(final ClassMapping mapping, final FlatFileLine flatFileLine, long sessionId) throws CanyonException {
		logger.trace(new StringBuilder("Attempting to create a new [").append(mapping.getClassName()).append("] object").toString());
		Object instance = null;
		try {
			instance = createNewObject(mapping.getClassName());
			for(final MappingProperty property : mapping.getProperties()) {
				setProperty(instance, property, mapping.getIdProperty(), flatFileLine, true, sessionId);
			}
			return instance;
		} catch(Exception e) {
			logger.error(e);
			throw new CanyonException(new StringBuilder("Exception ocurred creating object [").append(mapping.getClassName()).append("]").toString(), e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setProperty(final Object instance, final MappingProperty mappingProperty, final MappingProperty idField, final FlatFileLine flatFileLine, boolean shallow, long sessionId) {
		// The guard avoids building the trace message when trace logging is off.
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder("Attempting to set property [").append(mappingProperty.getName()).append("] on object [").append(instance).append("]").toString());
		}
		try {
			// The same accessor also reads the id and foreign key values when relations are
			// resolved below.
			PropertyAccessor accessor = PropertyAccessorFactory.getPropertyAccessor(mappingProperty.getAccessorClassName());
			switch(mappingProperty.getType()) {
				case DATE:
					String field = flatFileLine.get(mappingProperty.getName());
					// the default date is formatted only for a missing value, the one case that can take it
					String data = this.getStringValue(mappingProperty.getName(), field, field == null ? StringUtils.parseDate(this.defaultDate, mappingProperty.getDateFormat()) : null, true, mappingProperty.isRequired());
					// An empty or null result leaves the property untouched, so the bean keeps
					// whatever its constructor set.
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), StringUtils.parseDate(data.trim(), mappingProperty.getDateFormat()));
					}
					break;
				case INTEGER:
				case INT:
					// Trimming is forced here because Integer.parseInt rejects surrounding spaces.
					// A value such as 12a throws NumberFormatException, which is wrapped below
					// with the property name.
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultInteger, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), Integer.parseInt(data));
					}
					break;
				case DOUBLE:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultDouble, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), Double.parseDouble(data.trim()));
					}
					break;
				case STRING:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultString, mappingProperty.isTrim(), mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), data);
					}
					break;
				case SHORT:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultShort, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), Short.parseShort(data));
					}
					break;
				case CHAR:
				case CHARACTER:
					// Only the first character is kept, so abc sets a. With trim off, a leading
					// space is kept as the value.
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultCharacter, mappingProperty.isTrim(), mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), data.charAt(0));
					}
					break;
				case BOOL:
				case BOOLEAN:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultBoolean, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), Boolean.parseBoolean(data));
					}
					break;
				case LONG:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), this.defaultLong, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						accessor.setValue(instance, mappingProperty.getName(), Long.parseLong(data));
					}
					break;
				case SET:					
					// The list from getRelatedObjects is copied into a HashSet, so related objects
					// that are equal to each other collapse into one entry.
					accessor.setValue(instance, mappingProperty.getName(), new HashSet<Object>(getRelatedObjects(instance, mappingProperty, idField, accessor, shallow, sessionId)));
					break;
				case LIST:
					accessor.setValue(instance, mappingProperty.getName(), getRelatedObjects(instance, mappingProperty, idField, accessor, shallow, sessionId));
					break;
				case ENUM:
					data = this.getStringValue(mappingProperty.getName(), flatFileLine.get(mappingProperty.getName()), null, true, mappingProperty.isRequired());
					if(StringUtils.isNotEmpty(data)) {
						// Enum.valueOf needs the exact constant name, case included. Any other
						// text throws IllegalArgumentException, which is wrapped below.
						Class enumClass = Class.forName(mappingProperty.getExecutionClassName());
						accessor.setValue(instance, mappingProperty.getName(), Enum.valueOf(enumClass, data));
					}
					break;				
				case OBJECT:
					Object relation = getRelatedObject(instance, mappingProperty, idField, accessor, shallow, sessionId);
					accessor.setValue(instance, mappingProperty.getName(), relation);
					break;
				default:
					getRelatedObject(instance, mappingProperty, idField, accessor, shallow, sessionId);
					break;
			}			
		} catch(Exception e) {
			e.printStackTrace();
			throw new CanyonException(new StringBuilder("Error setting property [").append(mappingProperty.getName()).append("] on object [").append(instance).append("]").toString(), e);
		}
	}
	
	/**
	 * Returns the next pending object of the related class only when its foreign key equals this
	 * instance's id, and consumes it from the session with next. Otherwise the session queue is
	 * left as it is and null is returned. A related record is therefore matched only when it is
	 * next in the session order.
	 */
	private Object getRelatedObject(final Object instance, final MappingProperty mappingProperty, final MappingProperty idField, final PropertyAccessor accessor, boolean shallow, long sessionId) throws ClassNotFoundException {		
		if(!shallow) {
			Class clazz = Class.forName(mappingProperty.getExecutionClassName());
			Object foreignObj = SessionManager.getInstance().retrieveSession(sessionId).peek(clazz);
			if(foreignObj == null) {
				return null;
			}
			Object instanceId = accessor.getValue(instance, idField.getName());
			// The key is read from the related object under the property name the mapping gives.
			// It is compared with equals, so an Integer id never matches a Long key with the same
			// number.
			Object foreignKey = accessor.getValue(foreignObj, mappingProperty.getForeignKey());
			if(instanceId.equals(foreignKey)) {
				Session foreignClassSession = SessionManager.getInstance().retrieveSession(sessionId);
				return foreignClassSession.next(clazz);
			}
		}
		return null;
	}
	
	/**
	 * Consumes related objects for as long as the head of the session queue matches this
	 * instance's id, and stops at the first mismatch, so only a contiguous run is collected. For
	 * example, keys 7, 7, 8 at the head with instance id 7 yield two objects and leave 8 for the
	 * next owner.
	 */
	private Collection<Object> getRelatedObjects(final Object instance, final MappingProperty mappingProperty, final MappingProperty idField, final PropertyAccessor accessor, boolean shallow, long sessionId) throws ClassNotFoundException {					
		Collection<Object> relatedObjects = new ArrayList<Object>();
		if(!shallow) {
			Class clazz = Class.forName(mappingProperty.getExecutionClassName());
			Session foreignClassSession = SessionManager.getInstance().retrieveSession(sessionId);
			Object peekedForeignObj = foreignClassSession.peek(clazz);
			while(peekedForeignObj != null) {
				Object instanceId = accessor.getValue(instance, idField.getName());
				Object foreignKey = accessor.getValue(peekedForeignObj, mappingProperty.getForeignKey());
				if(instanceId.equals(foreignKey)) {	
					Object foreignObj = SessionManager.getInstance().retrieveSession(sessionId).next(clazz);
					relatedObjects.add(foreignObj);
				} else {
					// Leaving the loop without calling next keeps the non-matching object
					// available for a later instance.
					break;
				}
				peekedForeignObj = foreignClassSession.peek(clazz);
			}
		}
		return relatedObjects;
	}
	
	/**
	 * Needs a public no-argument constructor. A missing class or constructor is logged and
	 * rethrown as a CanyonException.
	 */
	private Object createNewObject(String className) {
		try {
			Class beanClass = Class.forName(className);
			return beanClass.newInstance();
		} catch(Exception e) {
			logger.error(e);				
			throw new CanyonException(new StringBuilder("Exception ocurred creating object [").append(className).append("]").toString(), e);
		}
	}
	
}
