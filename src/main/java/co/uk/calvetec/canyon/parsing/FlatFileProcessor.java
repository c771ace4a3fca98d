/*
 * Contract shared by the delimited and fixed-length processors: parse a text line into a
 * FlatFileLine, write one back as text, and look up field definitions by name, alongside element
 * and attribute name constants.
 */
package co.uk.calvetec.canyon.parsing;

import java.util.Set;

public interface FlatFileProcessor {
	public static final String CLASS_ELEMENT_NAME = "class";

	public static final String FIELD_ELEMENT_NAME = "property";

	public static final String FIELD_NAME_ATTRIBUTE_NAME = "name";

	public static final String CLASS_NAME_ATTRIBUTE = "name";

	public static final String CLASS_ID_ELEMENT_NAME = "id";

	public static final String CLASS_TYPE_ATTRIBUTE_NAME = "type";

	public String createLine(FlatFileLine ffl);

	public FieldDefinition getField(String fieldName);

	public Set<FieldDefinition> getFields();

	public FlatFileLine createLine(String lineData);
}
