package co.uk.calvetec.canyon.accessor;

import co.uk.calvetec.canyon.CanyonException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one accessor instance per class name. That instance is reused for every property and
 * object that names the class.
 */
public class PropertyAccessorFactory {
	/**
	 * The accessor cache
	 */
	private static final Map<String, PropertyAccessor> accessors = new HashMap<String, PropertyAccessor>();
	
	/**
	 * The default accessor
	 */
	private static final DefaultPropertyAccessor defaultPropertyAccessor = new DefaultPropertyAccessor();

	/**
	 * Gets a PropertyAccessor using a custom implementation class
	 * 
	 * This method gets an instance of PropertyAccessor for a custom implementation.
	 * If the accessor for the classname has already been retrieved, this will be 
	 * returned. If the accessor has not already been retrieved a new instance is 
	 * created from the classname. When a classname is provided it is expected that
	 * the custom implementation class is available in the direct classpath.
	 * 
	 * If the className parameter is null or names DefaultPropertyAccessor, the default
	 * implementation of PropertyAccessor (DefaultPropertyAccessor) will be returned
	 * 
	 * @param className The name of the class to load
	 * @return PropertyAccessor The property accessor
	 */
	public static final PropertyAccessor getPropertyAccessor(String className) throws CanyonException {
		// A null name or the default class name returns the shared default instance and never
		// touches the cache.
		if(className == null || className.equals(DefaultPropertyAccessor.class.getName())) {
			return defaultPropertyAccessor;
		}
		
		PropertyAccessor accessor = accessors.get(className);
		
		if(accessor == null) {
			try {
				Class accessorClass = Class.forName(className);
				
				// Class.newInstance needs an accessible no-argument constructor. A class that does
				// not implement PropertyAccessor fails on the cast and is wrapped like any other
				// error. Nothing is cached on failure, so the next call tries again.
				accessor = (PropertyAccessor)accessorClass.newInstance();
				
				accessors.put(className, accessor);
			}
			catch (Exception e) {
				throw new CanyonException(e);
			}
		}
		
		return accessor;
	}
}
