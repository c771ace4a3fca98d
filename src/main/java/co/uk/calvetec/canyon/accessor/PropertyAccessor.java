package co.uk.calvetec.canyon.accessor;

/**
 * Interface for defining property accessors.
 * 
 * <p>All objects that wish to provide a means of setting and retrieving values
 * without using reflection must implement this interface
 */
public interface PropertyAccessor {
	/**
	 * Sets the value of an objects attribute
	 * <p>
	 * This method is used internally by the framework to assign values 
	 * to object attributes.
	 * 
	 * @param obj The object to set the value on
	 * @param propertyName The name of the property (defined in the configuration)
	 * @param value The value to set
	 */
	void setValue(Object obj, String propertyName, Object value);
	
	/**
	 * Gets the value of an objects attribute
	 * <p>
	 * This method is used internally by the framework to get values
	 * from object attributes
	 * 
	 * @param obj The object to get the value from
	 * @param propertyName The name of the property (defined in the configuration)
	 * @return The value of the attribute
	 */
	Object getValue(Object obj, String propertyName);
}
