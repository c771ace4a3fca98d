/*
 * Verifies that StringUtils.isEmpty treats null, the literal word "null" and whitespace-only
 * strings as empty, while padded text is not empty.
 */
package co.uk.calvetec.canyon.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void nullTheWordAndBlanksAreEmpty() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty("null"));
		assertTrue(StringUtils.isEmpty(" \t"));
		assertFalse(StringUtils.isEmpty(" x "));
	}
}
