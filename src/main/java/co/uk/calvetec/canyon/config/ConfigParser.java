package co.uk.calvetec.canyon.config;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.mapping.ClassMapping;
import co.uk.calvetec.canyon.util.StreamLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class handles all the configuration parsing
 *
 */
public class ConfigParser {
	private static final String SESSION_FACTORY_NAME_ATTRIBUTE_NAME = "name";
	private static final String PROPERTY_ELEMENT_NAME = "property";
	private static final String PROPERTY_KEY_ATTRIBUTE_NAME = "name";
	private static final String PROPERTY_VALUE_ATTRIBUTE_NAME = "value";
	private static final String MAPPING_ELEMENT_NAME = "mapping";
	private static final String CONFIG_ATTRIBUTE_NAME = "config";
	private static final String INPUT_ATTRIBUTE_NAME = "input";
	private static final String OUTPUT_ATTRIBUTE_NAME = "output";
	private static final String INPUT_FILE_ATTRIBUTE_NAME = "file";
	private static final String INPUT_RESOURCE_ATTRIBUTE_NAME = "resource";
	private static final String INPUT_PROPERTY_ATTRIBUTE_NAME = "property";
	private static final String INPUT_PROVIDER_ATTRIBUTE_NAME = "provider";
	private static final String INPUT_DIRECTORY_ATTRIBUTE_NAME = "directory";
	private static final String FILE_CREATEABLE_ATTRIBUTE_NAME = "createable";
	private static final String FILE_APPENDABLE_ATTRIBUTE_NAME = "appendable";
	private static final String FILE_PREFIX_ATTRIBUTE_NAME = "prefix";
	private static final String FILE_POSTFIX_ATTRIBUTE_NAME = "postfix";
	private static final String FILE_DATE_FORMAT = "date_format";
	
	/**
	 * commons logger for this class
	 */
	private static final Log logger = LogFactory.getLog(ConfigParser.class);
	
	/**
	 * Cache of ConfigParser objects so we dont have to create new instances each time
	 */
	private static Map<String, ConfigParser> configParsers = new HashMap<String, ConfigParser>();
	
	/**
	 * The stream containing the XML configuration file
	 */
	private InputStream configurationStream;
	
	/**
	 * Cache of the SessionConfigs created so we only parse mapping files once
	 */
	private Map<String, SessionConfig> sessionConfigs = new HashMap<String, SessionConfig>();
	
	/**
	 * Instance of the mapping parser to load all the mapping files
	 */
	private MappingParser mappingParser = MappingParser.getMappingParser();
	
	/**
	 * True if the service has been initialised
	 */
	private boolean configAvailable  = false;
	
	/**
	 * The name of the resource passed to the ConfigParser
	 */
	private String configResourceName;
 	
	/**
	 * 
	 * This method provides the entry point to the creation of new ConfigParser objects.
	 * It will first try and find an appropriate object in the cache. If that fails then
	 * a new one is created, added to the cache and returned.
	 * 
	 * @param canyonConfig The name of the configuration resource
	 * @return The ConfigParser for the configuration
	 */
	public final static ConfigParser getCanyonConfigParser(String canyonConfig) {
		// Parsers are cached by configuration name, so only the first call for a name parses the
		// configuration. If the constructor throws, nothing is cached and a later call repeats the
		// whole search.
		if(configParsers.containsKey(canyonConfig)) {
			return configParsers.get(canyonConfig);
		}
		
		// init also puts this parser into the cache under the same name, so the put below stores
		// the same entry again.
		ConfigParser parser = new ConfigParser(canyonConfig);
		
		configParsers.put(canyonConfig, parser);
		
		return parser;
	}
	
	/**
	 * Private constructor to avoid the creation of new ConfigParser objects
	 * without creating and caching the sessionFactories.
	 * 
	 * @param name The name of the configuration resource
	 */
	private ConfigParser(String name) { 
		// Must be set before init, because loadMappings copies it into every session config as
		// canyon.config_resource_name.
		configResourceName = name;
		
		init(name);
	}

	public String getConfigResourceName() {
		return configResourceName;
	}
	
	/**
	 * Initialises the ConfigParser.
	 * 
	 * This method will attempt to find a valid configuration stream using the following search strategy:
	 * 
	 * <p>Does the resource exist in the direct class path
	 * <p>Does a system variable called canyon.config_file_location exist as a file path
	 * <p>Does a system variable called name exist as a file path
	 * <p>Does a file on the file system called name exist
	 * <p>Does a class exist in the class path
	 * 
	 * If after the above the configuration can not be found, the configAvailable flag
	 * is set to false and a CanyonException is thrown.
	 * @param name The name of the configuration resource
	 */
	private void init(String name) {
		// The lookups below run in order, and the first one that finds something wins.
		Resource canyonConfig = null;
		
		logger.debug("Attempting to find configuration resource [" + name + "] in direct class path");
		
		canyonConfig = StreamLoader.getConfigResource(name, ResourceType.RESOURCE, null);
		
		if(canyonConfig == null) {
			logger.debug("Attempting to locate file using system variable [canyon.config_file_location]");
			
			// Looks up the property called canyon.config_file_location, not the resource name, and
			// uses its value as the location.
			canyonConfig = StreamLoader.getConfigResource("canyon.config_file_location", ResourceType.PROPERTY, null);
		}
		
		if(canyonConfig == null) {
			logger.debug("Attempting to locate file using system variable [" + name + "]");
			
			canyonConfig = StreamLoader.getConfigResource(name, ResourceType.PROPERTY, null);
		}
		
		if(canyonConfig == null) {
			logger.debug("Attempting to locate file on file system [" + name + "]");
			
			canyonConfig = StreamLoader.getConfigResource(name, ResourceType.FILE, null);
		}
		
		// Only the provider lookup is guarded. When no class has that name, the lookup counts as
		// not found, and the generic error below is thrown instead.
		try {
			if(canyonConfig == null) {
				logger.debug("Attempting to locate stream using custom implementation by loading class [" + name + "]");
				
				canyonConfig = StreamLoader.getConfigResource(name, ResourceType.PROVIDER, null);
			}
		}
		catch(CanyonException cfe) {
			logger.debug("Class [" + name + "] not found");
		}
		
		if(canyonConfig == null) {
			logger.error("Canyon framework not initialised. Configuration not found. Service not available");
			
			configAvailable = false;
			
			throw new CanyonException("Canyon framework not initialised. Configuration not found. Service not available");
		}
		
		configurationStream = canyonConfig.getInputStream();
		
		// configAvailable starts false and init runs only from the constructor. Mappings are
		// therefore parsed once per parser, and the stream is read only then.
		if(!configAvailable) {
			loadMappings();
			
			configAvailable = true;
			
			logger.info("Canyon framework initialised. SessionFactory created for [" + name + "]");
		}
		
		configParsers.put(name, this);
	}
	
	/**
	 * Check to see whether the service is available or not
	 * @return true if the config parser has been initialised
	 */
	public final boolean isServiceAvailable() {
		return configAvailable;
	}
	
	/**
	 * loads all the mapping information into the cache.
	 * 
	 * This method uses JDom to parse and extract information from the XML stream.
	 * 
	 * This method will create the required number of session configs specified in the configuration stream.
	 * 
	 * <B>Format of the XML<B>
	 * 
	 * Each session factory must have a unique name. For each unique factory, a number of mapping files can
	 * be specified. Each mapping must have a config and an input or an output.
	 * 
	 * All unique factory names are stored in sessionConfigs 
	 */
	private void loadMappings() {
		logger.info("Attempting to load mapping information");
		
		// Clearing keeps factories from an earlier load out of the result.
		sessionConfigs.clear();
		
		SAXBuilder builder = new SAXBuilder();
		
		// do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		Document document = null;

		try {
			document = builder.build(configurationStream); 
		}
		catch(Exception e) {
			throw new CanyonException(e);
		}
		
		Element root = document.getRootElement();
		
		// Only direct children named session-factory are read, and any other elements are ignored.
		List<Element> factories = root.getChildren("session-factory");
		
		SessionConfig sessionConfig;
		
		for(Element factory : factories) { 	
			sessionConfig = new SessionConfig(factory.getAttributeValue(SESSION_FACTORY_NAME_ATTRIBUTE_NAME));

			// Added before the factory's own properties.
			sessionConfig.addProperty("canyon.config_resource_name", configResourceName);
			
			List<Element> properties = factory.getChildren(PROPERTY_ELEMENT_NAME);
			
			for(Element property : properties) {
				// Each property needs both a name and a value attribute.
				sessionConfig.addProperty(property.getAttributeValue(PROPERTY_KEY_ATTRIBUTE_NAME), property.getAttributeValue(PROPERTY_VALUE_ATTRIBUTE_NAME));	
			}
			
			List<Element> mappings = factory.getChildren(MAPPING_ELEMENT_NAME);
			
			for(Element mapping : mappings) {			
				Element mappingConfig = mapping.getChild(CONFIG_ATTRIBUTE_NAME);
				
				Element outputData = mapping.getChild(OUTPUT_ATTRIBUTE_NAME);
				
				List<Element> inputSources = mapping.getChildren(INPUT_ATTRIBUTE_NAME);
				
				List<Resource> inputDataResources = new ArrayList<Resource>();
				
				Resource outputDataResource = null;
				
				// A mapping needs a config element plus at least one input or an output. Having
				// inputs and an output together is allowed.
				if(mappingConfig == null || ((inputSources == null || inputSources.isEmpty()) && outputData == null)) {
					throw new CanyonException("Mapping not configured correctly for. Either config or data source missing");
				}

				// Passing true means a config element cannot use the directory attribute.
				ResourceType configSourceType = getResourceType(mappingConfig, true);
				
				Properties configProperties = new Properties();
				
				List<Element> propertiesElement = mappingConfig.getChildren(INPUT_PROPERTY_ATTRIBUTE_NAME);
				
				for(Element configProperty : propertiesElement) {
					// Properties.setProperty rejects a null name or value, so a property element
					// missing either attribute throws here. A repeated name keeps the last value.
					configProperties.setProperty(configProperty.getAttributeValue(PROPERTY_KEY_ATTRIBUTE_NAME), configProperty.getAttributeValue(PROPERTY_VALUE_ATTRIBUTE_NAME));
				}
				
				Resource configResource = StreamLoader.getConfigResource(mappingConfig.getAttributeValue(configSourceType.value), configSourceType, configProperties);
				
				logger.trace("Adding config source type [" + configResource.getResourceType() + "] value [" + configResource.getDescription() + "]");
								
				if(inputSources != null && !inputSources.isEmpty()) {
					for(Element inputData : inputSources) {
						Properties inputProperties = new Properties();
						
						propertiesElement = inputData.getChildren(INPUT_PROPERTY_ATTRIBUTE_NAME);
						
						for(Element inputProperty : propertiesElement) {
							inputProperties.setProperty(inputProperty.getAttributeValue(PROPERTY_KEY_ATTRIBUTE_NAME), inputProperty.getAttributeValue(PROPERTY_VALUE_ATTRIBUTE_NAME));
						}
						
						ResourceType inputSourceType = getResourceType(inputData, false);
												
						// One input element can expand into several resources. All of them are
						// gathered into a single list in document order.
						List<Resource> resources = StreamLoader.getInputResources(inputData.getAttributeValue(inputSourceType.value), inputSourceType, inputProperties);
						
						inputDataResources.addAll(resources);
						
						logger.trace("Adding [" + resources.size() + "] input source type [" + inputSourceType + "] value [" + inputData.getAttributeValue(inputSourceType.value) + "]");
					}
				}
				
				if(outputData != null) {
					ResourceType outputSourceType = getResourceType(outputData, false);
			
					String dateFormat = outputData.getAttributeValue(FILE_DATE_FORMAT);
					
					if(dateFormat == null) {
						// The default output date format is day, month, then four-digit year, with
						// no separators.
						dateFormat = "ddMMyyyy";
					}
					
					Properties outputProperties = new Properties();
					
					propertiesElement = outputData.getChildren(INPUT_PROPERTY_ATTRIBUTE_NAME);
					
					for(Element outputProperty : propertiesElement) {
						outputProperties.setProperty(outputProperty.getAttributeValue(PROPERTY_KEY_ATTRIBUTE_NAME), outputProperty.getAttributeValue(PROPERTY_VALUE_ATTRIBUTE_NAME));
					}
					
					outputDataResource = StreamLoader.getOutputResources(
							outputData.getAttributeValue(outputSourceType.value), 
							outputSourceType,
							outputData.getAttributeValue(FILE_PREFIX_ATTRIBUTE_NAME),
							outputData.getAttributeValue(FILE_POSTFIX_ATTRIBUTE_NAME),
							dateFormat,
							Boolean.parseBoolean(outputData.getAttributeValue(FILE_CREATEABLE_ATTRIBUTE_NAME)),
							Boolean.parseBoolean(outputData.getAttributeValue(FILE_APPENDABLE_ATTRIBUTE_NAME)),
							outputProperties).get(0);
					
					logger.trace("Adding output source type [" + outputDataResource.getResourceType() + "] value [" + outputDataResource.getDescription() + "]");
				}
			
				// One config resource can yield several class mappings. Each of them gets the same
				// input resources and the same output resource, which is null when there is no
				// output element.
				Collection<ClassMapping> classMappings = mappingParser.parseConfig(configResource);
					
				for(ClassMapping parsedMapping : classMappings) {		
					for(Resource inputResource : inputDataResources) {
						parsedMapping.addInputResource(inputResource);
					}

					parsedMapping.setOutputDataSource(outputDataResource);
					
					sessionConfig.addMapping(parsedMapping);
				}
			}
			
			// Keyed by factory name, so a later factory with the same name replaces an earlier
			// one.
			sessionConfigs.put(sessionConfig.getName(), sessionConfig);
		}
	}
	
	/**
	 * Gets the resource type from a {@link Element}
	 * 
	 * @param configElement The {@link Element} to extract the information from
	 * @param isConfig Set to true if this is from the config element nested under the mapping element
	 * @return The ResourceType
	 */
	private ResourceType getResourceType(Element configElement, boolean isConfig) {
		// Attributes are checked in a fixed order: file, property, resource, provider, then
		// directory. The first one present decides the type, and any others are ignored. Directory
		// is considered only when isConfig is false.
		ResourceType type = null;
		
		String value = configElement.getAttributeValue("file");
		
		if(value != null) {
			type = ResourceType.getResourceType("file");
		}
		
		if(value == null) {
			value = configElement.getAttributeValue("property");
			
			if(value != null) {
				type = ResourceType.getResourceType("property");
			}
		}
		
		if(value == null) {
			value = configElement.getAttributeValue("resource");
			
			if(value != null) {
				type = ResourceType.getResourceType("resource");
			}
		}
		
		if(value == null) {
			value = configElement.getAttributeValue("provider");
			
			if(value != null) {
				type = ResourceType.getResourceType("provider");
			}
		}
		
		if(value == null && !isConfig) {
			value = configElement.getAttributeValue("directory");
			
			if(value != null) {
				type = ResourceType.getResourceType("directory");
			}
		}
		
		// The two messages differ only in whether directory is listed as an option.
		if(type == null && !isConfig) {
			throw new CanyonException("The input does not have a type specfied. Options are [directory|file|resource|provider|property|]");
		}
		
		if(type == null) {
			throw new CanyonException("The input does not have a type specfied. Options are [file|resource|provider|property|]");
		}
		
		return type;
	}
	
	/**
	 * This method will return the cached SessionConfig object
	 * <p>
	 * 
	 * @param name The name of the session to return
	 * @return the requested SessionConfig
	 */
	public SessionConfig getSessionConfig(String name) {
		// Throws rather than returning null for an unknown name.
		SessionConfig sessionConfig = sessionConfigs.get(name);
		
		if(sessionConfig == null) {
			throw new CanyonException("Session [" + name + "] has not been configured");
		}
		
		return sessionConfig;
	}
	
	/**
	 * This method will return all the configured session configs
	 * @return collection of configs found
	 */
	public Collection<SessionConfig> getSessionConfigs() {
		// Returns the live values view of the cache, not a copy.
		return sessionConfigs.values();
	}
}
