/*
 * A bean that the session tests read and persist: an id, a name, a join date and the customer's
 * orders held three ways, as a list, a set and one first order, each filled by a differently
 * mapped relation.
 */
package co.uk.calvetec.canyon.beans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Customer {
	private int id;

	private String name;

	private Date joined;

	private List<Order> orders;

	private Set<Order> orderSet;

	private Order firstOrder;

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

	public Date getJoined() {
		return joined;
	}

	public void setJoined(Date joined) {
		this.joined = joined;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public Set<Order> getOrderSet() {
		return orderSet;
	}

	public void setOrderSet(Set<Order> orderSet) {
		this.orderSet = orderSet;
	}

	public Order getFirstOrder() {
		return firstOrder;
	}

	public void setFirstOrder(Order firstOrder) {
		this.firstOrder = firstOrder;
	}

	@Override
	public String toString() {
		// Prints id, name, joined as yyyy-MM-dd (the word null when unset) and the orders list,
		// whose elements print as their items, e.g. "1 Ann 2020-12-25 [a, b]"; orderSet and
		// firstOrder are left out.
		return id + " " + name + " " + (joined == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(joined)) + " " + orders;
	}
}
