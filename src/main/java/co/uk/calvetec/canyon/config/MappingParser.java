/*
 * Reads an XML mapping configuration with JDOM and turns each class element under the root into a
 * ClassMapping that describes how records map onto a Java class. parseConfig handles each class
 * element in a fixed order: class attributes, then plain property children, the single id, then
 * collection, object and set relationships, and finally enum fields. Plain and enum fields share
 * parseProperty, which fills in name, type, padding, trimming, date format and the start, length
 * and position numbers. Relationship elements are accepted only once an id has been parsed, which
 * is why ids are handled before them. Any failure while building is rethrown as a CanyonException.
 */
package co.uk.calvetec.canyon.config;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.mapping.ClassMapping;
import co.uk.calvetec.canyon.mapping.MappingProperty;
import co.uk.calvetec.canyon.util.StringUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *	Responsible for parsing canyon mapping config files. Shared singleton instance.
 */
public class MappingParser  {

	private static final Log logger = LogFactory.getLog(MappingParser.class);

	private final static String MAPPING_CLASS_ELEMENT_NAME = "class";
	private final static String MAPPING_CLASS_NAME_ATTRIBUTE_NAME = "name";
	private final static String MAPPING_CLASS_TYPE_ATTRIBUTE_NAME = "type";
	private final static String MAPPING_CLASS_START_INDEX_ATTRIBUTE_NAME = "start_index";
	private final static String MAPPING_CLASS_BATCH_SIZE_ATTRIBUTE_NAME = "batch_size";
	private final static String MAPPING_CLASS_START_LINE_ATTRIBUTE_NAME = "skip_lines";
	private final static String MAPPING_CLASS_DELIMITER_ATTRIBUTE_NAME = "delimiter";
	private final static String PROPERTY_JOIN_ATTRIBUTE_NAME = "foreign_key";
	private final static String PROPERTY_REQUIRED_ATTRIBUTE_NAME = "required";
	private final static String PROPERTY_PAD_FRONT_ATTRIBUTE_NAME = "pad_front";
	private final static String COLLECTION_ELEMENT_NAME = "collection";
	private final static String OBJECT_ELEMENT_NAME = "object";
	private final static String SET_ELEMENT_NAME = "set";
	private final static String ENUM_ELEMENT_NAME = "enum";
	private final static String PROPERTY_ELEMENT_NAME = "property";
	private final static String ID_ELEMENT_NAME = "id";
	private final static String PROPERTY_NAME_ATTRIBUTE_NAME = "name";
	private final static String PROPERTY_PADDING_CHARACTER_ATTRIBUTE_NAME = "padding_character";
	private final static String PROPERTY_ACCESSOR_ATTRIBUTE_NAME = "accessor";
	private final static String PROPERTY_TYPE_ATTRIBUTE_NAME = "type";
	private final static String PROPERTY_DATE_FORMAT_ATTRIBUTE_NAME = "date_format";
	private final static String PROPERTY_TRIM_ATTRIBUTE_NAME = "trim";
	private final static String PROPERTY_START_POSITION_ATTRIBUTE_NAME = "start";
	private final static String PROPERTY_POSITION_ATTRIBUTE_NAME = "position";
	private final static String PROPERTY_LENGTH_ATTRIBUTE_NAME = "length";
	
	/**
	 * Types that parseProperty treats as character data: when no attribute says otherwise, they
	 * pad with a space and are not front-padded, while every other type pads with '0' at the
	 * front.
	 */
	private final static PropertyType[] CHAR_BASED_PROPERTIES = {PropertyType.STRING, PropertyType.CHARACTER, PropertyType.CHAR, PropertyType.ENUM};
	
	/**
	 * Created eagerly when the class loads; the parser keeps no per-call data in fields, so each
	 * parseConfig call builds and returns its own set.
	 */
	private static MappingParser mappingParser = new MappingParser();
	
	public static MappingParser getMappingParser() {
		return mappingParser;
	}
	
	/**
	 * Parses a resource and returns the populated {@link ClassMapping}s. Parses and validates the config
	 * to ensure it is formed correctly.
	 * @param config <code>Resource</code>
	 * @return <code>Set<ClassMapping></code>
	 */
	Set<ClassMapping> parseConfig(Resource config) {

		logger.debug("Parsing mapping config [" + config.getDescription() + "][" + config.getResourceType() + "]");

		InputStream configStream = config.getInputStream();

		// Mappings are collected in a HashSet, so the order of class elements in the file is not
		// kept in the result.
		HashSet<ClassMapping> classMappings = new HashSet<ClassMapping>();

		try {

			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities while reading the mapping config
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// build reads the whole stream into a JDOM tree, so malformed XML fails here, before
			// any mapping is created, and is rewrapped by the catch below.
			Document document = builder.build(configStream);

			Element mappingRoot = document.getRootElement();

			// Only direct class children of the root are read; the root element's own name is
			// never checked.
			List<Element> classes = mappingRoot.getChildren(MAPPING_CLASS_ELEMENT_NAME);

			for (Element mappingClass: classes) {

				ClassMapping mapping = new ClassMapping();

				mapping.setClassName(mappingClass.getAttributeValue(MAPPING_CLASS_NAME_ATTRIBUTE_NAME));
				mapping.setType(FileType.getFileType(mappingClass.getAttributeValue(MAPPING_CLASS_TYPE_ATTRIBUTE_NAME)));

				String delimiter = mappingClass.getAttributeValue(MAPPING_CLASS_DELIMITER_ATTRIBUTE_NAME);

				// When StringUtils.isEmpty holds for the delimiter attribute, a comma is used, so
				// a class with no delimiter is treated as comma-separated.
				if (StringUtils.isEmpty(delimiter)) {
					logger.debug("[" + mapping.getClassName() + "] delimiter is null. Setting to [" + "," + "]");
					mapping.setDelimiter(",");
				} else {

					mapping.setDelimiter(delimiter);
				}

				// Missing numeric attributes default to 0, while a present but non-numeric value
				// such as start_index="a" makes parseInt throw NumberFormatException, which the
				// outer catch turns into a CanyonException. For example skip_lines="2" gives a
				// startLine of 2.
				int startIndex = (mappingClass.getAttributeValue(MAPPING_CLASS_START_INDEX_ATTRIBUTE_NAME) == null) ?
						 	0 :
						 		Integer.parseInt(mappingClass.getAttributeValue(MAPPING_CLASS_START_INDEX_ATTRIBUTE_NAME));
				long startLine = (mappingClass.getAttributeValue(MAPPING_CLASS_START_LINE_ATTRIBUTE_NAME) == null) ?
					 	0 :
				        Long.parseLong(mappingClass.getAttributeValue(MAPPING_CLASS_START_LINE_ATTRIBUTE_NAME));
				int batchSize = (mappingClass.getAttributeValue(MAPPING_CLASS_BATCH_SIZE_ATTRIBUTE_NAME) == null) ?
					 	0 :
					        Integer.parseInt(mappingClass.getAttributeValue(MAPPING_CLASS_BATCH_SIZE_ATTRIBUTE_NAME));
				
				mapping.setStartIndex(startIndex);
				mapping.setStartLine(startLine);
				mapping.setBatchSize(batchSize);

				List<Element> classProperties = mappingClass.getChildren(PROPERTY_ELEMENT_NAME);

				for (Element classProperty: classProperties) {

					// Plain fields go through parseProperty with isEnum false, so their padding
					// defaults follow the type parsed from the element.
					MappingProperty property = parseProperty(classProperty, mapping, false);

					mapping.addProperty(property.getName(), property);
				}

				List<Element> idProperties = mappingClass.getChildren(ID_ELEMENT_NAME);

				// At most one id element is allowed per class; zero is accepted here and leaves
				// getIdProperty null, which later rejects any collection, object or set element.
				if (idProperties!= null && idProperties.size() > 1) {
					throw new CanyonException("The class [" + mapping.getClassName() + "] has set more than one id. " +
							"Only one is allowed");
				}

				for (Element idProperty: idProperties) {

					// The id is built inline rather than by parseProperty, and its pad_front
					// default uses a shorter list: only STRING, CHAR and CHARACTER default to
					// false, so an ENUM or numeric id is front-padded.
					MappingProperty property = new MappingProperty();
					property.setName(idProperty.getAttributeValue(PROPERTY_NAME_ATTRIBUTE_NAME));
					property.setAccessorClassName(idProperty.getAttributeValue(PROPERTY_ACCESSOR_ATTRIBUTE_NAME));
					// PropertyType.getType uppercases the value, so a missing type attribute
					// throws NullPointerException there, which the catch wraps; an unrecognised
					// name such as "money" becomes OBJECT.
					property.setType(PropertyType.getType(idProperty.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME)));
					property.setRequired(Boolean.parseBoolean(idProperty.getAttributeValue(PROPERTY_REQUIRED_ATTRIBUTE_NAME)));

					String padFront = idProperty.getAttributeValue(PROPERTY_PAD_FRONT_ATTRIBUTE_NAME);

					if (padFront == null) {
						if (property.getType() != PropertyType.STRING
								&& property.getType() != PropertyType.CHAR
								&& property.getType() != PropertyType.CHARACTER) {
							padFront = "true";
						} else {
							padFront = "false";
						}
					}
					property.setPadFront(Boolean.parseBoolean(padFront));


					// Relationship types keep the raw type attribute as the class to use, while
					// scalar types take the class registered in PropertyType, e.g. type="int"
					// gives java.lang.Integer.
					if (property.getType() == PropertyType.OBJECT ||
						property.getType() == PropertyType.LIST ||
							property.getType() == PropertyType.SET) {
						property.setExecutionClassName(idProperty.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
					} else {
						property.setExecutionClassName(property.getType().getJavaType().getName());
					}

					String paddingCharacter = idProperty.getAttributeValue(PROPERTY_PADDING_CHARACTER_ATTRIBUTE_NAME);

					// A one-character padding_character such as "x" is used as given, a longer one
					// such as "xx" stops parsing, and an absent or empty one falls back below.
					if (paddingCharacter != null && paddingCharacter.length() > 0) {
						if (paddingCharacter.length() > 1) {
							throw new CanyonException("Padding character is more than one character for property [" + property.getName() + "]" +
									" on class [" + mapping.getClassName() + "]. Please change to a single character");
						}
						property.setPaddingCharacter(paddingCharacter.charAt(0));
					} else {
						// Unlike the pad_front default above, this check does include ENUM, so an
						// enum id pads with a space.
						if (Arrays.asList(CHAR_BASED_PROPERTIES).contains(property.getType())) {
							property.setPaddingCharacter(' ');
						} else {
							property.setPaddingCharacter('0');
						}
					}

					property.setForeignKey(idProperty.getAttributeValue(PROPERTY_JOIN_ATTRIBUTE_NAME));
					property.setDateFormat(idProperty.getAttributeValue(PROPERTY_DATE_FORMAT_ATTRIBUTE_NAME));
					property.setTrim(Boolean.parseBoolean(idProperty.getAttributeValue(PROPERTY_TRIM_ATTRIBUTE_NAME)));

					int startPosition = (idProperty.getAttributeValue(PROPERTY_START_POSITION_ATTRIBUTE_NAME) == null) ?
							0 : Integer.parseInt(idProperty.getAttributeValue(PROPERTY_START_POSITION_ATTRIBUTE_NAME));

					int length = (idProperty.getAttributeValue(PROPERTY_LENGTH_ATTRIBUTE_NAME) == null) ?
							0 : Integer.parseInt(idProperty.getAttributeValue(PROPERTY_LENGTH_ATTRIBUTE_NAME));

					int position = (idProperty.getAttributeValue(PROPERTY_POSITION_ATTRIBUTE_NAME) == null) ?
							0 : Integer.parseInt(idProperty.getAttributeValue(PROPERTY_POSITION_ATTRIBUTE_NAME));

					property.setStart(startPosition);
					property.setLength(length);
					property.setPosition(position);

					// The id is registered as an ordinary property and also recorded as the id,
					// which the relationship checks below depend on.
					mapping.addProperty(property.getName(), property);
					mapping.setIdProperty(property);
				}

				List<Element> classLists = mappingClass.getChildren(COLLECTION_ELEMENT_NAME);

				// Collections refer back to this class by its id, so a class with a collection but
				// no id is rejected before any collection is parsed.
				if (classLists != null && classLists.size() > 0 &&
					mapping.getIdProperty() == null) {
					throw new CanyonException("Class [" + mapping.getClassName() + "] attempted to create relationship" +
							" without setting an id attribute. Check mapping configuration.");
				}

				for (Element classList: classLists) {

					MappingProperty property = new MappingProperty();
					property.setName(classList.getAttributeValue(PROPERTY_NAME_ATTRIBUTE_NAME));
					property.setType(PropertyType.LIST);
					property.setForeignKey(classList.getAttributeValue(PROPERTY_JOIN_ATTRIBUTE_NAME));
					property.setAccessorClassName(classList.getAttributeValue(PROPERTY_ACCESSOR_ATTRIBUTE_NAME));

					// The type was just set to LIST, so the first branch is taken and the
					// execution class comes from the element's type attribute.
					if (property.getType() == PropertyType.OBJECT ||
						property.getType() == PropertyType.LIST ||
							property.getType() == PropertyType.SET) {
						property.setExecutionClassName(classList.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
					} else {
						property.setExecutionClassName(property.getType().getJavaType().getName());
					}

					property.setList(true);

					// A collection must name its foreign_key; without one the relationship cannot
					// be resolved and the whole parse stops.
					if (StringUtils.isEmpty(property.getForeignKey())) {
						throw new CanyonException("Class [" + mapping.getClassName() + "] has not had the " +
								"join attribute set correctly for property [" + property.getName() + "]. " +
								"Therefore cannot determine relationship.");
					}

					mapping.addProperty(property.getName(), property);
				}

				List<Element> objectsList = mappingClass.getChildren(OBJECT_ELEMENT_NAME);

				// Same id requirement as for collections, applied to object relationships.
				if (objectsList != null && objectsList.size() > 0 &&
					mapping.getIdProperty() == null) {
					throw new CanyonException("Class [" + mapping.getClassName() + "] attempted to create relationship" +
							" without setting an id attribute. Check mapping configuration.");
				}

				for (Element object: objectsList) {
					MappingProperty property = new MappingProperty();
					property.setName(object.getAttributeValue(PROPERTY_NAME_ATTRIBUTE_NAME));
					property.setType(PropertyType.OBJECT);
					property.setForeignKey(object.getAttributeValue(PROPERTY_JOIN_ATTRIBUTE_NAME));
					property.setAccessorClassName(object.getAttributeValue(PROPERTY_ACCESSOR_ATTRIBUTE_NAME));

					if (property.getType() == PropertyType.OBJECT ||
						property.getType() == PropertyType.LIST ||
							property.getType() == PropertyType.SET) {
						property.setExecutionClassName(object.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
					} else {
						property.setExecutionClassName(property.getType().getJavaType().getName());
					}


					List<Element> objectProperties = object.getChildren(PROPERTY_ELEMENT_NAME);

					// An object element with no nested property children must name a foreign_key;
					// one that has nested property children skips that check.
					if (objectProperties == null || objectProperties.isEmpty()) {
						if (StringUtils.isEmpty(property.getForeignKey())) {
							throw new CanyonException("Class [" + mapping.getClassName() + "] has not had the " +
									"join attribute set correctly for property [" + property.getName() + "]. " +
									"Therefore cannot determine relationship.");
						}
					} else {
						for (Element objectProperty: objectProperties) {
							parseProperty(objectProperty, mapping, false);
						}
					}
					mapping.addProperty(property.getName(), property);
				}
				
				List<Element> setsList = mappingClass.getChildren(SET_ELEMENT_NAME);
				
				if (setsList != null && setsList.size() > 0 &&
					mapping.getIdProperty() == null) {
					throw new CanyonException("Class [" + mapping.getClassName() + "] attempted to create relationship" +
							" without setting an id attribute. Check mapping configuration.");
				}
				
				// Sets follow the collection rules: an id is required above and a foreign_key is
				// required for each set below.
				for (Element set: setsList) {
					MappingProperty property = new MappingProperty();
					property.setName(set.getAttributeValue(PROPERTY_NAME_ATTRIBUTE_NAME));
					property.setType(PropertyType.SET);
					property.setForeignKey(set.getAttributeValue(PROPERTY_JOIN_ATTRIBUTE_NAME));
					property.setAccessorClassName(set.getAttributeValue(PROPERTY_ACCESSOR_ATTRIBUTE_NAME));

					if (property.getType() == PropertyType.OBJECT ||
						property.getType() == PropertyType.LIST ||
							property.getType() == PropertyType.SET) {
						property.setExecutionClassName(set.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
					} else {
						property.setExecutionClassName(property.getType().getJavaType().getName());
					}


					// An empty foreign_key leaves the set with no way to join rows, so parsing
					// stops here.
					if (StringUtils.isEmpty(property.getForeignKey())) {
						throw new CanyonException("Class [" + mapping.getClassName() + "] has not had the " +
								"join attribute set correctly for property [" + property.getName() + "]. " +
								"Therefore cannot determine relationship.");
					}
					mapping.addProperty(property.getName(), property);
				}
				
				List<Element> enumsList = mappingClass.getChildren(ENUM_ELEMENT_NAME);
				
				for (Element enumProperty: enumsList) {
					// isEnum true gives space padding and no front padding even though the enum's
					// type attribute, a class name such as "Colour", maps through getType to
					// OBJECT; the type and execution class are then overwritten here.
					MappingProperty property = parseProperty(enumProperty, mapping, true);
					property.setType(PropertyType.ENUM);
					property.setExecutionClassName(enumProperty.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
					mapping.addProperty(property.getName(), property);
				}

				// A class is added only after all its children parse, and an exception on any
				// class aborts the whole call, so no partial set is ever returned.
				classMappings.add(mapping);

				logger.debug("Completed parsing mapping config for [" + mapping.getClassName() + "]");
			}
		} catch (Exception e) {
			// Every Exception from the try, including NumberFormatException from numeric
			// attributes, NullPointerException from a missing type and JDOM parse errors, is
			// rethrown under one message with the cause kept.
			throw new CanyonException("Mapping parsing exception", e);
		}

		logger.debug("Completed parsing mapping config [" + config.getDescription() + "][" + config.getResourceType() + "]");

		return classMappings;
	}

	/**
	 * Builds a MappingProperty from a property or enum element without adding it to the mapping,
	 * leaving registration to the caller; mapping is read only for its class name in error
	 * messages. isEnum forces the character-style defaults because an enum's type attribute holds
	 * a class name that getType turns into OBJECT.
	 */
	private MappingProperty parseProperty(Element classProperty, ClassMapping mapping, boolean isEnum) {

		MappingProperty property = new MappingProperty();
		
		property.setName(classProperty.getAttributeValue(PROPERTY_NAME_ATTRIBUTE_NAME));
		property.setAccessorClassName(classProperty.getAttributeValue(PROPERTY_ACCESSOR_ATTRIBUTE_NAME));
		property.setType(PropertyType.getType(classProperty.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME)));
		property.setRequired(Boolean.parseBoolean(classProperty.getAttributeValue(PROPERTY_REQUIRED_ATTRIBUTE_NAME)));

		String padFront = classProperty.getAttributeValue(PROPERTY_PAD_FRONT_ATTRIBUTE_NAME);
		
		// With no pad_front attribute, character-based types and enums default to false and
		// everything else, such as int or date, to true; any explicit value other than "true"
		// parses as false.
		if (padFront == null) {
			if (Arrays.asList(CHAR_BASED_PROPERTIES).contains(property.getType()) ||
					isEnum) {
				padFront = "false";
			} else {
				padFront = "true";
			}

		}
		property.setPadFront(Boolean.parseBoolean(padFront));

		String paddingCharacter = classProperty.getAttributeValue(PROPERTY_PADDING_CHARACTER_ATTRIBUTE_NAME);

		// A single character is taken as given; two or more characters stop parsing rather than
		// silently using the first.
		if (paddingCharacter != null && paddingCharacter.length() > 0) {
			if (paddingCharacter.length() > 1) {
				throw new CanyonException("Padding character is more than one character for property [" + property.getName() + "]" +
						" on class [" + mapping.getClassName() + "]. Please change to a single character");
			}
			property.setPaddingCharacter(paddingCharacter.charAt(0));
		} else {
			// The same split as pad_front: numeric and other non-character types pad with '0',
			// character types and enums with a space.
			if (! Arrays.asList(CHAR_BASED_PROPERTIES).contains(property.getType()) &&
					! isEnum) {
				property.setPaddingCharacter('0');
			} else {
				property.setPaddingCharacter(' ');
			}
		}

		// An unrecognised type becomes OBJECT, so its raw type attribute is kept as the class name
		// to use.
		if (property.getType() == PropertyType.OBJECT ||
				property.getType() == PropertyType.LIST ||
					property.getType() == PropertyType.SET) {
				property.setExecutionClassName(classProperty.getAttributeValue(PROPERTY_TYPE_ATTRIBUTE_NAME));
			} else {
				property.setExecutionClassName(property.getType().getJavaType().getName());
			}
		
		property.setTrim(Boolean.parseBoolean(classProperty.getAttributeValue(PROPERTY_TRIM_ATTRIBUTE_NAME)));
		property.setDateFormat(classProperty.getAttributeValue(PROPERTY_DATE_FORMAT_ATTRIBUTE_NAME));
		
		// As at class level, missing start, length or position attributes become 0, and
		// non-numeric ones throw NumberFormatException to the caller's catch.
		int startPosition = (classProperty.getAttributeValue(PROPERTY_START_POSITION_ATTRIBUTE_NAME) == null) ?
				0 : Integer.parseInt(classProperty.getAttributeValue(PROPERTY_START_POSITION_ATTRIBUTE_NAME));

		int length = (classProperty.getAttributeValue(PROPERTY_LENGTH_ATTRIBUTE_NAME) == null) ?
				0 : Integer.parseInt(classProperty.getAttributeValue(PROPERTY_LENGTH_ATTRIBUTE_NAME));

		int position = (classProperty.getAttributeValue(PROPERTY_POSITION_ATTRIBUTE_NAME) == null) ?
				0 : Integer.parseInt(classProperty.getAttributeValue(PROPERTY_POSITION_ATTRIBUTE_NAME));

		property.setStart(startPosition);
		property.setLength(length);
		property.setPosition(position);
		
		return property;
		
	}
}
