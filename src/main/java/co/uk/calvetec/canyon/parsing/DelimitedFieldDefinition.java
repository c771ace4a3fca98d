/*
 * Describes one field of a delimited line: its name, the delimiter between fields and its
 * zero-based index among the split parts. The delimiter is compiled once into a pattern that the
 * processor uses to split lines, and compareTo orders fields by position so FlatFileLine can
 * rebuild a line in order.
 */
package co.uk.calvetec.canyon.parsing;

import co.uk.calvetec.canyon.CanyonException;

import java.util.regex.Pattern;

public class DelimitedFieldDefinition implements FieldDefinition {
	public static final String CSV_DELIMITER = ",";

	private String name;

	private String delimiter;

	private int position;

	Pattern pattern;

	public DelimitedFieldDefinition(String name, String delimiter, int position) {
		this.name = name;
		this.delimiter = delimiter;
		this.position = position;
		// Pattern.LITERAL makes characters such as | or . match themselves instead of acting as
		// regex syntax.
		pattern = Pattern.compile(delimiter, Pattern.LITERAL);
	}

	public String getName() {
		return name;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {
		StringBuilder returnValue = new StringBuilder();
		returnValue.append(name);
		returnValue.append("[").append(delimiter).append("]");
		return returnValue.toString();
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Equal positions throw instead of returning 0, so sorting a line's fields stops with both
	 * field names in the message.
	 */
	public int compareTo(Object object) {
		DelimitedFieldDefinition other = (DelimitedFieldDefinition) object;
		if (this.getPosition() == other.getPosition()) {
			StringBuilder message = new StringBuilder();
			message.append("Fields [").append(this.getName()).append("] and [").append(other.getName()).append("] have the same position [")
					.append(this.getPosition()).append("] defined");
			throw new CanyonException(message.toString());
		} else if (this.getPosition() < other.getPosition()) {
			return -1;
		} else {
			return 1;
		}
	}

}
