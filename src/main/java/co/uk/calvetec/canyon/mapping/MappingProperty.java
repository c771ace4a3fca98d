/*
 * Holds the settings for one mapped property: its name and PropertyType, the start, length and
 * position numbers, an optional foreign key, list and map flags, and the execution and accessor
 * class names. It also holds the formatting options: date pattern, trim, padding character,
 * padFront and required. Apart from the date pattern setter, every member is a plain getter or
 * setter, and toString dumps all fields on one line. The defaults are the ddMMyyyy date pattern, a
 * space as padding character and CanyonConstants.DEFAULT_PROPERTY_SETTER as accessor class.
 */
package co.uk.calvetec.canyon.mapping;

import co.uk.calvetec.canyon.config.PropertyType;
import co.uk.calvetec.canyon.properties.CanyonConstants;
import co.uk.calvetec.canyon.util.StringUtils;

public class MappingProperty {
	private String name;

	private PropertyType type;

	private String executionClassName;

	/**
	 * This pattern stays in use until setDateFormat is given a value it accepts.
	 */
	private String dateFormat = "ddMMyyyy";

	/**
	 * Like the other int fields, this stays 0 when its setter is never called, and nothing here
	 * checks it against length or position.
	 */
	private int start;

	private int length;

	private int position;

	private String foreignKey;

	/**
	 * The list and map flags are set independently, and nothing in this class stops both from
	 * being true.
	 */
	private boolean isList = false;

	private boolean isMap = false;

	/**
	 * Unlike the date pattern, setAccessorClassName stores whatever it receives, so this default
	 * can be replaced even by null.
	 */
	private String accessorClassName = CanyonConstants.DEFAULT_PROPERTY_SETTER;

	private boolean trim;

	/**
	 * A space is the padding character unless setPaddingCharacter replaces it.
	 */
	private char paddingCharacter = ' ';

	private boolean required;

	private boolean padFront;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		// The format is only replaced when StringUtils.isNotEmpty accepts the argument, so a
		// rejected value keeps the previous pattern, which starts as ddMMyyyy.
		if (StringUtils.isNotEmpty(dateFormat)) {
			this.dateFormat = dateFormat;
		}
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String join) {
		this.foreignKey = join;
	}

	public boolean isList() {
		return isList;
	}

	public void setList(boolean isList) {
		this.isList = isList;
	}

	public boolean isMap() {
		return isMap;
	}

	public void setMap(boolean isMap) {
		this.isMap = isMap;
	}

	public String getAccessorClassName() {
		return accessorClassName;
	}

	public void setAccessorClassName(String accessorClassName) {
		this.accessorClassName = accessorClassName;
	}

	public String getExecutionClassName() {
		return executionClassName;
	}

	public void setExecutionClassName(String executionClassName) {
		this.executionClassName = executionClassName;
	}

	public char getPaddingCharacter() {
		return paddingCharacter;
	}

	public void setPaddingCharacter(char paddingCharacter) {
		this.paddingCharacter = paddingCharacter;
	}

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isPadFront() {
		return padFront;
	}

	public void setPadFront(boolean padFront) {
		this.padFront = padFront;
	}

	@Override
	public String toString() {
		// Each field is written as label[value] after the simple class name, so a null name shows
		// as name[null], and a char or boolean prints as its plain text.
		StringBuilder returnValue = new StringBuilder();
		returnValue.append(MappingProperty.class.getSimpleName());
		returnValue.append(" name[").append(name).append("] ");
		returnValue.append("type[").append(type).append("] ");
		returnValue.append("executionClassName[").append(executionClassName).append("] ");
		returnValue.append("dateFormat[").append(dateFormat).append("] ");
		returnValue.append("trim[").append(trim).append("] ");
		returnValue.append("start[").append(start).append("] ");
		returnValue.append("length[").append(length).append("] ");
		returnValue.append("position[").append(position).append("] ");
		returnValue.append("foreignKey[").append(foreignKey).append("] ");
		returnValue.append("required[").append(required).append("] ");
		returnValue.append("padFront[").append(padFront).append("] ");
		returnValue.append("paddingCharactr[").append(paddingCharacter).append("] ");
		returnValue.append("isList[").append(isList).append("] ");
		returnValue.append("isMap[").append(isMap).append("] ");
		returnValue.append("accessorClassName[").append(accessorClassName).append("]");
		return returnValue.toString();
	}
}
