/*
 * Turns fixed-width text lines into FlatFileLine objects by cutting each field out at its start
 * position and length, and writes them back through FlatFileLine.getLine. The constructor checks
 * each definition for overlap against those already added, in list order, and then keys it by
 * name. Parsing skips zero-length fields and throws when the line is too short for any other
 * field.
 */
package co.uk.calvetec.canyon.parsing;

import co.uk.calvetec.canyon.CanyonException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FixedLengthFieldFlatFileProcessor implements FlatFileProcessor {
	private static final Log logger = LogFactory.getLog(FixedLengthFieldFlatFileProcessor.class);

	private Map<String, FixedLengthFieldDefinition> fields = new HashMap<String, FixedLengthFieldDefinition>();

	public FixedLengthFieldFlatFileProcessor(List<FieldDefinition> fields) {
		for (FieldDefinition field : fields) {
			checkField((FixedLengthFieldDefinition) field);
			this.fields.put(field.getName(), (FixedLengthFieldDefinition) field);
		}
	}

	/**
	 * A new field is rejected when it starts inside an existing one, that is, when existing start
	 * <= new start < existing start + existing length. With an existing field at 5 of length 3, a
	 * new field starting at 6 throws and one at 8 passes. A new field of length 0 is never
	 * rejected.
	 */
	private void checkField(FixedLengthFieldDefinition newField) {
		for (FixedLengthFieldDefinition field : fields.values()) {
			if (newField.getLength() > 0 && field.getStartPosition() <= newField.getStartPosition() && (field.getStartPosition() + field.getLength()) > newField.getStartPosition()) {
				throw new CanyonException("Fields [" + field.getName() + " and " + newField.getName() + "] overlap. Field [" + field.getName()
						+ "] starts at [" + field.getStartPosition() + "] and has length [" + field.getLength() + "], while field [" + newField.getName()
						+ "] starts at [" + newField.getStartPosition() + "]");
			}
		}
	}

	public String createLine(FlatFileLine ffl) {
		return ffl.getLine();
	}

	public FixedLengthFieldDefinition getField(String fieldName) {
		if (logger.isTraceEnabled()) {
			logger.trace("Retrieving field [" + fieldName + "]");
		}
		FixedLengthFieldDefinition field = fields.get(fieldName);
		if (field == null) {
			// An unknown name throws a RuntimeException that lists every configured field.
			throw new RuntimeException("Field [" + fieldName + "] does not exist. Configured fields are [" + fields.values() + "]");
		}
		return field;
	}

	public Set<FieldDefinition> getFields() {
		return new HashSet<FieldDefinition>(fields.values());
	}

	public FlatFileLine createLine(String lineData) {
		FlatFileLine resultset = new FlatFileLine();
		for (FixedLengthFieldDefinition fixedLengthFieldDef : fields.values()) {
			// A zero-length field is not read at all, so it never appears in the parsed line.
			if (fixedLengthFieldDef.getLength() == 0) {
				if (logger.isTraceEnabled()) {
					logger.trace("skipping field [" + fixedLengthFieldDef.getName() + "]. It has a length of 0");
				}
				continue;
			}
			// The field needs startPosition - startIndex + length characters. For start 3,
			// startIndex 1 and length 4, the line must be at least 6 long.
			if (lineData.length() < fixedLengthFieldDef.getStartPosition() + (fixedLengthFieldDef.getLength() - fixedLengthFieldDef.getStartIndex())) {
				StringBuilder msg = new StringBuilder();
				msg.append("The line is too short contain the specified field. Line length is [").append(lineData.length()).append(
						"] and field starts at [").append(fixedLengthFieldDef.getStartPosition()).append("] and has length[").append(
						fixedLengthFieldDef.getLength()).append("]");
				logger.error(msg.toString());
				throw new CanyonException(msg.toString());
			}
			// startIndex turns the configured start into a zero-based offset. Continuing the
			// example, this is substring(2, 6), with any padding kept in the value.
			String value = lineData.substring((fixedLengthFieldDef.getStartPosition() - fixedLengthFieldDef.getStartIndex()),
					(fixedLengthFieldDef.getStartPosition() - fixedLengthFieldDef.getStartIndex()) + fixedLengthFieldDef.getLength());
			resultset.addField(fixedLengthFieldDef, value);
		}
		return resultset;
	}

}
