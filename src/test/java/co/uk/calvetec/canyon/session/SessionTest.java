/*
 * Drives Canyon end to end through SessionFactory.getSession, against the session factories named
 * in the test configuration. Tests read beans and compare their toString output, write beans and
 * read the output files back line by line, and check the refusals a caller sees for an unknown
 * session, a closed session, a required value, a bad default and a missing input. Each test opens
 * its own sessions, and several also close them, so an output is complete before it is read back.
 */
package co.uk.calvetec.canyon.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.beans.Customer;
import co.uk.calvetec.canyon.beans.Order;
import co.uk.calvetec.canyon.beans.Record;
import co.uk.calvetec.canyon.config.ResourceType;
import co.uk.calvetec.canyon.properties.CanyonConstants;
import co.uk.calvetec.canyon.util.StreamLoader;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.Test;

/**
 * What a caller reaches through SessionFactory.getSession, one test each.
 */
public class SessionTest {

	@Test
	public void getSessionOpensANewRegisteredSessionForEachCall() {
		Session first = SessionFactory.getSession("list");
		Session second = SessionFactory.getSession("list");
		assertNotSame(first, second);
		// The factory registers each session in SessionManager under its id, so the very same
		// instance comes back.
		assertSame(first, SessionManager.getInstance().retrieveSession(((UnSynchronisedSession) first).getSessionId()));
		// Each session reads from its own start, so both give customer 1 although first has
		// already read it.
		assertEquals(1, first.<Customer>next(Customer.class).getId());
		assertEquals(1, second.<Customer>next(Customer.class).getId());
		// A null session makes assertRefused open the session named nowhere, which no
		// configuration defines.
		assertRefused("Session [nowhere] has not been configured", null);
	}

	@Test
	public void nextReadsEveryTypeThenGivesNullAndCloses() {
		Session session = SessionFactory.getSession("types");
		// The fields appear in Record's order; 9000000000 exercises the long and the two dates
		// show the same day read from each field.
		assertEquals("hi|7|8|9000000000|3|2.5|true|false|x|y|2020-12-25|2020-12-25|RED|false", session.next(Record.class).toString());
		assertEquals("bye|1|2|3|4|5.0|false|true|a|b|2021-01-01|2021-01-01|BLUE|null", session.next(Record.class).toString());
		// After the last record next gives null, and a further next is then expected to be refused
		// because the session has closed.
		assertNull(session.next(Record.class));
		assertRefused("is closed. Cannot perform operation [next]", session);
	}

	@Test
	public void fixedLengthFieldsAreCutByStartLengthAndStartIndex() {
		Session session = SessionFactory.getSession("fixed");
		assertEquals("1 Ann 2020-12-25 [a, b]", session.next(Customer.class).toString());
		assertEquals("3 Cy 2021-01-01 [c]", session.next(Customer.class).toString());
	}

	@Test
	public void peekShowsTheNextRecordWithoutTakingIt() {
		Session session = SessionFactory.getSession("list");
		assertEquals(1, session.<Customer>peek(Customer.class).getId());
		// Peeking again gives customer 1 once more; only next moves on, as the following next
		// shows.
		assertEquals(1, session.<Customer>peek(Customer.class).getId());
		assertEquals("1 Ann null [a, b]", session.next(Customer.class).toString());
		assertEquals(2, session.<Customer>peek(Customer.class).getId());
		// These three reads take customers 2, 3 and 4, so peek then finds the end and gives null.
		for (int i = 0; i < 3; i++) {
			session.next(Customer.class);
		}
		assertNull(session.peek(Customer.class));
	}

	@Test
	public void relationsJoinTheFollowingChildRecordsByForeignKey() throws Exception {
		// One entry per customer in the list session: lists keep every matching order, the set is
		// expected to hold only a for customer 1, and the object relation gives a single order or
		// null where none matches.
		assertEquals("[[a, b], [], [c], []]", related("list", "orders").toString());
		assertEquals("[[a], [], [c], []]", related("set", "orderSet").toString());
		assertEquals("[a, null, c, null]", related("object", "firstOrder").toString());
	}

	@Test
	public void persistWritesEachBeanToItsMappingsOutput() throws Exception {
		Session types = SessionFactory.getSession("types");
		// The record just read is written back, with ; between fields and plainDay as 25122020
		// while day keeps yyyy-MM-dd.
		types.persist(types.next(Record.class));
		types.close();
		assertEquals(Arrays.asList("hi;7;8;9000000000;3;2.5;true;false;x;y;2020-12-25;25122020;RED;false"), lines("target/types.csv"));

		// orders.txt is deleted first because its output is expected to keep earlier lines across
		// sessions, while customers.txt is expected to start empty in each session.
		new File("target/orders.txt").delete();
		for (String name : new String[] {"Al", "Bea"}) {
			Customer customer = new Customer();
			customer.setId(2);
			customer.setName(name);
			customer.setJoined(new SimpleDateFormat("yyyy-MM-dd").parse("2021-12-25"));
			customer.setOrders(Arrays.asList(order(2, "x")));
			Session session = SessionFactory.getSession("fixed");
			session.persist(customer);
			session.close();
		}
		// Only Bea remains from the two sessions: id 0002, the name padded to five columns with
		// spaces, and joined as 25122021.
		assertEquals(Arrays.asList("0002Bea  25122021"), lines("target/customers.txt"));
		// Both sessions' orders remain, one line each: id 0002 then the item.
		assertEquals(Arrays.asList("0002x", "0002x"), lines("target/orders.txt"));
	}

	@Test
	public void resetStartsAgainAndCloseRefusesFurtherWork() {
		Session session = SessionFactory.getSession("list");
		session.next(Customer.class);
		session.next(Customer.class);
		// After two reads, reset is expected to restart the input so the next read gives customer
		// 1 again.
		session.reset();
		assertEquals("1 Ann null [a, b]", session.next(Customer.class).toString());
		session.close();
		// After close, next and persist are both refused, and each message names the operation.
		assertRefused("is closed. Cannot perform operation [next]", session);
		try {
			session.persist(order(1, "a"));
			fail();
		} catch (CanyonException e) {
			assertTrue(e.getMessage().endsWith("is closed. Cannot perform operation [persist]."));
		}
	}

	@Test
	public void inputsOfEveryKindAreReadInTurnEachSkippingItsHeader() {
		Session session = SessionFactory.getSession("sources");
		List<String> items = new ArrayList<String>();
		for (Order order = session.next(Order.class); order != null; order = session.next(Order.class)) {
			items.add(order.getItem());
		}
		// Every item from all inputs of the sources session in one sequence; next gives null once
		// the last input is read, ending the loop.
		assertEquals("[a, b, c, a, c, e, d, e, d]", items.toString());
		for (ResourceType type : new ResourceType[] {ResourceType.FILE, ResourceType.DIRECTORY}) {
			try {
				// A missing file and a missing directory are both expected to be refused with the
				// path in brackets in the message.
				StreamLoader.getInputResources("target/nothing-here", type, new Properties());
				fail();
			} catch (CanyonException e) {
				assertTrue(e.getMessage().contains("[target/nothing-here]"));
			}
		}
	}

	@Test
	public void outputsOfEveryKindAreWritten() throws Exception {
		for (String name : new String[] {"out-property", "out-provider"}) {
			Session session = SessionFactory.getSession(name);
			// Each session writes the same order, customerId then item separated by a comma, to a
			// different output file.
			session.persist(order(7, "x"));
			session.close();
		}
		assertEquals(Arrays.asList("7,x"), lines("target/property-out.csv"));
		assertEquals(Arrays.asList("7,x"), lines("target/provider-out.csv"));
	}

	@Test
	public void aCallersAccessorSetsAndReadsTheValues() throws Exception {
		Session session = SessionFactory.getSession("accessor");
		Order order = session.next(Order.class);
		// UpperCaseAccessor stores the item upper-cased, so a stored as A is written back through
		// its getter as a.
		assertEquals("A", order.getItem());
		session.persist(order);
		session.close();
		assertEquals(Arrays.asList("1,a"), lines("target/accessor.csv"));
	}

	@Test
	public void missingValuesFollowTheDefaultValueSettings() {
		Session session = SessionFactory.getSession("defaults");
		session.next(Record.class);
		// The first record is skipped; the second has a missing optional that is expected to
		// default to true.
		assertEquals(Boolean.TRUE, session.<Record>next(Record.class).getOptional());
		assertNull(session.next(Record.class));
		// The defaults session is expected to give null again on a second read past its end.
		assertNull(session.next(Record.class));
		// DEFAULT_DATE is formatted here in the local time zone, as the bean's toString does, so
		// the expected day matches wherever the test runs.
		String defaultDate = new SimpleDateFormat("yyyy-MM-dd").format(CanyonConstants.DEFAULT_DATE);
		assertEquals("1 Ann " + defaultDate + " [a, b]", SessionFactory.getSession("no-defaults").next(Customer.class).toString());

		try {
			SessionFactory.getSession("required").next(Order.class);
			fail();
		} catch (CanyonException e) {
			// The required-value message is expected on the innermost cause, so the cause chain is
			// walked to its end.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("The value for [item] is null but is required.", cause.getMessage());
		}
		try {
			// The bad default is expected to be refused while the session is being opened, before
			// any read.
			SessionFactory.getSession("bad-default");
			fail();
		} catch (CanyonException e) {
			assertTrue(e.getMessage().startsWith("An error occured attempting to set the default values"));
		}
	}

	/**
	 * Reads every customer of the named session and collects one property from each through
	 * commons-beanutils, keeping nulls so each customer has an entry.
	 */
	private static List<Object> related(String sessionName, String property) throws Exception {
		Session session = SessionFactory.getSession(sessionName);
		List<Object> related = new ArrayList<Object>();
		for (Customer customer = session.next(Customer.class); customer != null; customer = session.next(Customer.class)) {
			related.add(PropertyUtils.getProperty(customer, property));
		}
		return related;
	}

	/**
	 * Asserts that the session's next refuses with the message, or that opening an unknown session does.
	 */
	private static void assertRefused(String message, Session session) {
		try {
			if (session == null) {
				SessionFactory.getSession("nowhere");
			} else {
				session.next(Customer.class);
			}
			fail();
		} catch (CanyonException e) {
			// The actual message is passed as the assertion text, so a mismatch shows the refusal
			// that really happened.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static Order order(int customerId, String item) {
		Order order = new Order();
		order.setCustomerId(customerId);
		order.setItem(item);
		return order;
	}

	private static List<String> lines(String file) throws Exception {
		return Files.readAllLines(new File(file).toPath());
	}
}
