/*
 * Exercises the flat-file processors directly, without a session. Delimited fields are cut and
 * written by their position, fixed-length fields by their columns with padding, and a line shorter
 * than the fields is refused with "The line is too short". Overlapping fixed-length fields are
 * refused when the processor is built, unless one of them is empty.
 */
package co.uk.calvetec.canyon.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.uk.calvetec.canyon.CanyonException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProcessorTest {
	/**
	 * first and third take positions 0 and 2 between semicolons; no field takes position 1.
	 */
	private final FieldDefinition first = new DelimitedFieldDefinition("first", ";", 0);

	private final FieldDefinition third = new DelimitedFieldDefinition("third", ";", 2);

	/**
	 * id takes columns 0 to 3, padded with '0' at the front; name takes columns 4 to 8, padded
	 * with '*' at the back, as "0007ab***" shows.
	 */
	private final FieldDefinition id = new FixedLengthFieldDefinition("id", 0, 4, 0, '0', true);

	private final FieldDefinition name = new FixedLengthFieldDefinition("name", 4, 5, 0, '*', false);

	@Test
	public void delimitedLinesAreCutAndWrittenByPosition() {
		// The fields are listed out of order, and reading still cuts each by its own position.
		FlatFileProcessor processor = new DelimitedFieldFlatFileProcessor(Arrays.asList(third, first));
		FlatFileLine line = processor.createLine("a;b;c");
		assertEquals("a", line.get("first"));
		assertEquals("c", line.get("third"));
		// Position 1 has no field, so it is written empty between two delimiters, giving a;;c.
		assertEquals("a;;c", processor.createLine(line));
		assertTooShort(processor, "a");
		FieldDefinition piped = new DelimitedFieldDefinition("piped", "|", 1);
		// A one-character delimiter such as | is expected to be taken literally, so a|b gives b at
		// position 1.
		assertEquals("b", new DelimitedFieldFlatFileProcessor(Arrays.asList(piped)).createLine("a|b").get("piped"));
	}

	@Test
	public void fixedLengthLinesArePaddedFrontAndBack() {
		FlatFileProcessor processor = new FixedLengthFieldFlatFileProcessor(Arrays.asList(name, id));
		FlatFileLine line = new FlatFileLine();
		line.addField(name, "ab");
		line.addField(id, 7);
		// The fields are listed name first, yet the line is built by column: 7 becomes 0007 and ab
		// becomes ab***.
		assertEquals("0007ab***", processor.createLine(line));
		// Reading keeps the padding, so name comes back as ab***, not ab.
		assertEquals("ab***", processor.createLine("0007ab***").get("name"));
		// Eight characters, one short of the nine the two fields span.
		assertTooShort(processor, "0007ab**");
	}

	@Test
	public void fixedLengthFieldsMayNotOverlapUnlessEmpty() {
		// A zero-length field at column 0 spans no columns, so it is accepted beside id.
		new FixedLengthFieldFlatFileProcessor(Arrays.asList(id, new FixedLengthFieldDefinition("relation", 0, 0, 0, ' ', false)));
		try {
			// other starts at column 2 with length 4, so it shares columns 2 and 3 with id.
			new FixedLengthFieldFlatFileProcessor(Arrays.asList(id, new FixedLengthFieldDefinition("other", 2, 4, 0, ' ', false)));
			fail();
		} catch (CanyonException e) {
			assertTrue(e.getMessage().startsWith("Fields [id and other] overlap"));
		}
	}

	private static void assertTooShort(FlatFileProcessor processor, String data) {
		try {
			processor.createLine(data);
			fail();
		} catch (CanyonException e) {
			assertTrue(e.getMessage().startsWith("The line is too short"));
		}
	}
}
