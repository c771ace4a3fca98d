package example;

import co.uk.calvetec.canyon.session.Session;
import co.uk.calvetec.canyon.session.SessionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every customer with its orders from delimited files, prints them,
 * then writes them through a second session to fixed-length files.
 */
public class Example {
	public static void main(String[] args) {
		Session reader = SessionFactory.getSession("read");
		List<Customer> customers = new ArrayList<Customer>();
		while (reader.hasNext(Customer.class)) {
			Customer customer = reader.next(Customer.class);
			System.out.println(customer);
			customers.add(customer);
		}
		reader.close();

		Session writer = SessionFactory.getSession("write");
		for (Customer customer : customers) {
			writer.persist(customer);
		}
		writer.close();
	}
}
