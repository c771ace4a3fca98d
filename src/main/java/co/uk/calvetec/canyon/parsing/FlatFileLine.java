/*
 * Holds one line's field values, keyed both by definition and by field name, and can rebuild the
 * text of the line. addField ignores a null field or value, so get returns null for any field that
 * was never set.
 */
package co.uk.calvetec.canyon.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlatFileLine {
	private Map<FieldDefinition, String> fields = new HashMap<FieldDefinition, String>();

	private Map<String, String> results = new HashMap<String, String>();

	public FlatFileLine() {
	}

	public void addField(FieldDefinition field, Object value) {
		if (field == null || value == null) {
			return;
		}
		fields.put(field, value.toString());
		results.put(field.getName(), value.toString());
	}

	/**
	 * Returns the String representation of the line
	 */
	String getLine() {
		StringBuffer line = new StringBuffer();
		List<FieldDefinition> processedFields = new ArrayList<FieldDefinition>(fields.keySet());
		// Sorting uses the definitions' compareTo, so two delimited fields at the same position
		// throw here.
		Collections.sort(processedFields);
		// Counts the delimiters written so far, which is also the position the next delimited
		// value will occupy.
		int delimiterPosition = 0;
		for (FieldDefinition field : processedFields) {
			int linePadding, fieldPadding;
			String value = fields.get(field);
			if (field instanceof DelimitedFieldDefinition) {
				DelimitedFieldDefinition df = (DelimitedFieldDefinition) field;
				// Missing positions still get their delimiters. Fields at 0 and 2 with "," and
				// values a and c give "a,,c".
				for (int i = delimiterPosition; i < df.getPosition(); i++) {
					line.append(df.getDelimiter());
					delimiterPosition++;
				}
				if (df.getPosition() == delimiterPosition) {
					line.append(value);
				}
			} else if (field instanceof FixedLengthFieldDefinition) {
				FixedLengthFieldDefinition ff = (FixedLengthFieldDefinition) field;
				// Fills with spaces from the current end up to the field's zero-based offset. A
				// negative result, from earlier fields running past it, adds nothing.
				linePadding = ff.getStartPosition() - ff.getStartIndex() - line.length();
				for (int i = 0; i < linePadding; i++) {
					line.append(" ");
				}
				// Overlong values are cut to the field length, so every fixed-width field takes
				// exactly its length.
				if (value.length() > ff.getLength()) {
					value = value.substring(0, ff.getLength());
				}
				fieldPadding = ff.getLength() - value.length();
				// Front padding right-aligns the value: length 5, value 42 and padding 0 give
				// 00042. Otherwise the padding follows the value.
				if (ff.isPadFront()) {
					for (int i = 0; i < fieldPadding; i++) {
						line.append(ff.getPadding());
					}
				}
				line.append(value);
				if (!ff.isPadFront()) {
					for (int i = 0; i < fieldPadding; i++) {
						line.append(ff.getPadding());
					}
				}
			}
		}
		return line.toString();
	}

	public String get(String key) {
		return results.get(key);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
