/*
 * Writes one mapped object as a line of a flat file and persists the objects it refers to.
 * writeObject walks the property mappings of the context's class mapping. For OBJECT, LIST and SET
 * properties, it reads the value through the property's PropertyAccessor and passes each non-null
 * value or element to the session found by the context's session id. Every other property is set
 * aside, then turned into a field definition and string value in one FlatFileLine that is written
 * through the context. Nested objects are therefore persisted before the parent's own line is
 * written.
 */
package co.uk.calvetec.canyon.accessor;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.FileType;
import co.uk.calvetec.canyon.config.PropertyType;
import co.uk.calvetec.canyon.config.SessionConfig;
import co.uk.calvetec.canyon.mapping.MappingProperty;
import co.uk.calvetec.canyon.parsing.DelimitedFieldDefinition;
import co.uk.calvetec.canyon.parsing.FieldDefinition;
import co.uk.calvetec.canyon.parsing.FixedLengthFieldDefinition;
import co.uk.calvetec.canyon.parsing.FlatFileLine;
import co.uk.calvetec.canyon.session.Session;
import co.uk.calvetec.canyon.session.SessionContext;
import co.uk.calvetec.canyon.session.SessionManager;
import co.uk.calvetec.canyon.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectPersister extends ObjectAccessor {
	/**
	 * commons logger for this class
	 */
	private static final Log logger = LogFactory.getLog(ObjectPersister.class);
	
	/**
	 * The session configuration goes straight to ObjectAccessor, which also provides
	 * getStringValue and the default* fields used below.
	 */
	public ObjectPersister(SessionConfig sessionConfig) {
		super(sessionConfig);
	}

	public void writeObject(SessionContext context, Object obj) {
		Map<String, MappingProperty> mappings = context.getClassMapping().getPropertiesMap();
		
		// Scalar properties are collected here for a second pass, so the line is built only after
		// every nested property has been persisted.
		List<MappingProperty> thisObjectsProperties = new ArrayList<MappingProperty>();
		
		for(Map.Entry<String, MappingProperty> entry : mappings.entrySet()) {
			PropertyAccessor accessor = PropertyAccessorFactory.getPropertyAccessor(entry.getValue().getAccessorClassName());
			
			// The session is looked up again for every property, though only the OBJECT, LIST and
			// SET cases use it.
			Session session = SessionManager.getInstance().retrieveSession(context.getSessionId());
			
			try {
				switch (entry.getValue().getType()) {
	    			case OBJECT: 
	    				Object thisObj = accessor.getValue(obj, entry.getValue().getName());
	    				
	    				// A null reference, list or set is skipped, so nothing is persisted for
	    				// it; elements inside a collection are passed on without a null check.
	    				if(thisObj != null) {
	    					session.persist(thisObj);	
	    				}
	    				break;
	    			
	    			case LIST:
	    				List list = (List)accessor.getValue(obj, entry.getValue().getName());
	    				
	    				if(list != null) {
	    					Iterator listIt = list.iterator();
	        				
	        				while (listIt.hasNext()) {
	        					session.persist(listIt.next());
	    					}
	    				}
	    				
	    				break;
	    				
	    			case SET:
	    				Set set = (Set)accessor.getValue(obj, entry.getValue().getName());
	    				
	    				if(set != null) {
	    					Iterator it = set.iterator();
	        				
	        				while (it.hasNext()) {
	        					session.persist(it.next());
	    					}	
	    				}
	    				
	    				
	    				break;
	    				
	    			// Any type other than OBJECT, LIST or SET becomes a field of this object's own
	    			// line.
	    			default:
	    				thisObjectsProperties.add(entry.getValue());
				}
			}
			catch(Exception e) {
				// A failure reading or persisting any nested property stops the write before a
				// line is produced; the message names the property, the object and the accessor
				// class.
				throw new CanyonException("Error ocurred processing attribute [" + entry.getValue().getName() 
						+ "] on object " 
						+ "[" + obj
						+ "] using accessor[" + entry.getValue().getAccessorClassName() + "]", e);
			}
		}
		
		try {
			FlatFileLine flatFileLine = new FlatFileLine();
			
			for(MappingProperty property : thisObjectsProperties) {
				FieldDefinition fieldDefinition = null;
				
				// The class mapping's file type picks the layout. DELIMITED places the value by
				// position with the mapping's delimiter. FIXED_LENGTH places it by start and
				// length from the mapping's start index, using the property's padding character
				// and side.
				switch(context.getClassMapping().getType()) {
					case DELIMITED: 
						fieldDefinition = new DelimitedFieldDefinition(property.getName(), context.getClassMapping().getDelimiter(), property.getPosition());
						break;
					
					case FIXED_LENGTH:
						fieldDefinition = new FixedLengthFieldDefinition(property.getName(), property.getStart(), property.getLength(), context.getClassMapping().getStartIndex(), property.getPaddingCharacter(), property.isPadFront());
						break;
					
				}
				
				PropertyAccessor accessor = PropertyAccessorFactory.getPropertyAccessor(property.getAccessorClassName());
				
				// A property type with no case below keeps this empty string as its value.
				String value = "";
				
				switch(property.getType()) {
				    case BOOL:
				    case BOOLEAN: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultBoolean, true, property.isRequired());
				    	break;
				    
				    case CHAR:
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultCharacter, true, property.isRequired());
				    	break;
				    	
				    case CHARACTER: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultCharacter, true, property.isRequired());
				    	break;
				    
				    case DATE: 
				    	// The Date is converted with the property's date format through
				    	// StringUtils.parseDate before getStringValue sees it.
				    	value = getStringValue(property.getName(), StringUtils.parseDate((Date)accessor.getValue(obj, property.getName()), property.getDateFormat()), defaultDate, false, property.isRequired());
				    	break;
				    
				    case DOUBLE: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultDouble, true, property.isRequired());
				    	break;
				    
				    case ENUM: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultCharacter, true, property.isRequired());
				    	break;
				    
				    case INT: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultInteger, true, property.isRequired());
				    	break;
				    
				    case INTEGER: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultInteger, true, property.isRequired());
				    	break;
				    
				    case LONG: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultLong, true, property.isRequired());
				    	break;
				    
				    case SHORT: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultShort, true, property.isRequired());
				    	break;
				    	
				    case STRING: 
				    	value = getStringValue(property.getName(), accessor.getValue(obj, property.getName()), defaultString, false, property.isRequired());
				}
				
			
				// Fields are added in the order of the collected list, which follows the
				// properties map's entry order; where each lands in the line comes from its field
				// definition.
				flatFileLine.addField(fieldDefinition, value);
			}
			
			// The line is written only after every field has been added, so a failure on any field
			// writes nothing for this object.
			context.writeLine(flatFileLine);
		} 
		catch (Exception e) {
			// The object itself is logged before the failure is rethrown wrapped in a
			// CanyonException.
			logger.error(obj);
			throw new CanyonException(e);
		}
	}
}
