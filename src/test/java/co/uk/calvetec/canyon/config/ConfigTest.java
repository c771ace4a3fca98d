/*
 * Checks how ConfigParser finds a configuration and how MappingParser reads a class mapping. The
 * first test reaches the same small.xml through each kind of name the parser is expected to
 * accept, a classpath resource, a file path, a provider class, a system property naming a file and
 * canyon.config_file_location, and expects a name matching none to be refused. The other tests
 * parse a one-class mapping built in memory and check its refusals and padding defaults.
 */
package co.uk.calvetec.canyon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.beans.TestProvider;
import co.uk.calvetec.canyon.mapping.MappingProperty;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void configurationIsFoundBySearchOrder() {
		// small.xml is expected to define two session factories, first and second.
		assertEquals(2, ConfigParser.getCanyonConfigParser("small.xml").getSessionConfigs().size());
		assertNotNull(ConfigParser.getCanyonConfigParser("src/test/resources/small.xml").getSessionConfig("first"));
		assertNotNull(ConfigParser.getCanyonConfigParser(TestProvider.class.getName()).getSessionConfig("second"));
		// Each system property is set only around its lookup and cleared in finally, so no later
		// lookup or test sees it.
		System.setProperty("canyon.test.config", "src/test/resources/small.xml");
		try {
			assertNotNull(ConfigParser.getCanyonConfigParser("canyon.test.config").getSessionConfig("first"));
		} finally {
			System.clearProperty("canyon.test.config");
		}
		System.setProperty("canyon.config_file_location", "src/test/resources/small.xml");
		try {
			// located.xml names no file of its own; the parser is expected to read the file named
			// by canyon.config_file_location instead.
			assertNotNull(ConfigParser.getCanyonConfigParser("located.xml").getSessionConfig("first"));
		} finally {
			System.clearProperty("canyon.config_file_location");
		}
		try {
			ConfigParser.getCanyonConfigParser("missing.xml");
			fail();
		} catch (CanyonException e) {
			assertTrue(e.getMessage().contains("Configuration not found"));
		}
	}

	@Test
	public void mappingParserRefusesWrongMappings() {
		// Each case pairs a wrong mapping with the words expected in the refusal's cause message,
		// as assertRefused reads it.
		assertRefused("<id name=\"a\" type=\"int\"/><id name=\"b\" type=\"int\"/>", "has set more than one id");
		assertRefused("<collection name=\"c\" type=\"x.D\" foreign_key=\"k\"/>", "without setting an id attribute");
		assertRefused("<id name=\"a\" type=\"int\"/><set name=\"c\" type=\"x.D\"/>", "has not had the join attribute set");
		assertRefused("<property name=\"a\" type=\"int\" padding_character=\"ab\"/>", "Padding character is more than one character");
	}

	@Test
	public void mappingParserDefaultsPaddingByType() {
		// n and s leave padding unset, p sets both padding attributes, so the defaults are seen
		// beside an explicit choice.
		Map<String, MappingProperty> properties = parse("<property name=\"n\" type=\"int\"/><property name=\"s\" type=\"string\"/>"
				+ "<property name=\"p\" type=\"int\" padding_character=\"*\" pad_front=\"false\"/>");
		// An int pads with '0' at the front, e.g. 7 in four columns gives 0007; a string pads with
		// ' ' at the back.
		assertEquals('0', properties.get("n").getPaddingCharacter());
		assertTrue(properties.get("n").isPadFront());
		assertEquals(' ', properties.get("s").getPaddingCharacter());
		assertFalse(properties.get("s").isPadFront());
		assertEquals('*', properties.get("p").getPaddingCharacter());
		assertFalse(properties.get("p").isPadFront());
		// The default date format ddMMyyyy is expected even on an int property.
		assertEquals("ddMMyyyy", properties.get("n").getDateFormat());
	}

	@Test
	public void unknownPropertyTypesAreObjects() {
		assertEquals(PropertyType.OBJECT, PropertyType.getType("x.Unknown"));
	}

	private static Map<String, MappingProperty> parse(String properties) {
		// Wraps the properties in a single fixed_length class mapping, so the parser returns one
		// class whose properties map is read by name.
		String xml = "<m><class name=\"x.C\" type=\"fixed_length\">" + properties + "</class></m>";
		return MappingParser.getMappingParser().parseConfig(new Resource(ResourceType.RESOURCE, new ByteArrayInputStream(xml.getBytes()), "test", null))
				.iterator().next().getPropertiesMap();
	}

	private static void assertRefused(String properties, String message) {
		try {
			parse(properties);
			fail();
		} catch (CanyonException e) {
			// The parser's refusal is expected wrapped, so the cause's message is checked and also
			// shown when the check fails.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(message));
		}
	}
}
