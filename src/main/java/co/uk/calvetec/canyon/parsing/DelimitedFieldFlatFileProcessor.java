/*
 * Turns delimited text lines into FlatFileLine objects and back. Definitions are kept by name.
 * createLine(String) splits the text once and stores each field's part by its position.
 * createLine(FlatFileLine) hands off to FlatFileLine.getLine, which inserts delimiters according
 * to each field's position.
 */
package co.uk.calvetec.canyon.parsing;

import co.uk.calvetec.canyon.CanyonException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DelimitedFieldFlatFileProcessor implements FlatFileProcessor {
	public static final String DELIMITER_ATTRIBUTE_NAME = "delimiter";

	public static final String POSITION_ATTRIBUTE_NAME = "position";

	private static final Log logger = LogFactory.getLog(DelimitedFieldFlatFileProcessor.class);

	private Map<String, DelimitedFieldDefinition> fields = new HashMap<String, DelimitedFieldDefinition>();

	public DelimitedFieldFlatFileProcessor(List<FieldDefinition> fields) {
		for (FieldDefinition field : fields) {
			// Each definition must be a DelimitedFieldDefinition or the cast throws, and a later
			// definition with the same name replaces an earlier one.
			this.fields.put(field.getName(), (DelimitedFieldDefinition) field);
		}
	}

	public String createLine(FlatFileLine ffl) {
		return ffl.getLine();
	}

	public DelimitedFieldDefinition getField(String fieldName) {
		if (logger.isTraceEnabled()) {
			logger.trace("Retrieving field [" + fieldName + "]");
		}
		DelimitedFieldDefinition field = fields.get(fieldName);
		// An unknown name throws a RuntimeException listing every configured field through its
		// toString.
		if (field == null) {
			StringBuilder message = new StringBuilder();
			message.append("Field [").append(fieldName).append("] does not exist in the [").append("] context. Configured fields are [").append(fields.values())
					.append("]");
			throw new RuntimeException(message.toString());
		}
		return field;
	}

	public Set<FieldDefinition> getFields() {
		return new HashSet<FieldDefinition>(fields.values());
	}

	public FlatFileLine createLine(String lineData) {
		FlatFileLine resultset = new FlatFileLine();
		// The line is split with the pattern of whichever field the HashMap yields first, and an
		// empty field list throws NoSuchElementException here.
		Pattern pattern = fields.values().iterator().next().getPattern();
		// Pattern.split drops trailing empty strings, so "a,b,," gives two parts, not four.
		String stringParts[] = pattern.split(lineData);
		for (DelimitedFieldDefinition delimFieldDef : fields.values()) {
			// With three parts, a field at position 4 throws, one at position 3 gets null and is
			// left out by addField, and one at position 2 gets the third part.
			if (stringParts.length < delimFieldDef.getPosition()) {
				StringBuilder msg = new StringBuilder();
				msg.append("The line is too short to contain the specified field [").append(delimFieldDef.getName()).append(
						"]. Line has  [").append(stringParts.length).append("] fields and field starts at [").append(delimFieldDef.getPosition())
						.append("]");
				logger.error(msg.toString());
				throw new CanyonException(msg.toString());
			} else if (stringParts.length <= delimFieldDef.getPosition()) {
				resultset.addField(delimFieldDef, null);
			} else {
				resultset.addField(delimFieldDef, stringParts[delimFieldDef.getPosition()]);
			}
		}
		return resultset;
	}

}
