/*
 * Holds one customer's id, name, start date and orders as mutable properties; each setter stores
 * the value or list reference exactly as passed.
 */
package example;

import java.util.Date;
import java.util.List;

/**
 * A caller's bean: a customer with its orders.
 */
public class Customer {
	private int id;

	private String name;

	private Date since;

	private List<Order> orders;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getSince() {
		return since;
	}

	public void setSince(Date since) {
		this.since = since;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	@Override
	public String toString() {
		// A null since or orders appends the text null, and the orders print through the list's
		// own toString, which uses each Order's toString.
		return new StringBuilder("Customer ").append(id).append(" ").append(name).append(", since ").append(since).append(", orders ").append(orders).toString();
	}
}
