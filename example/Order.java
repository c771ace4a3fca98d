/*
 * Holds one order line: the owning customer's id, an item name and a quantity, each a plain
 * mutable property.
 */
package example;

/**
 * A caller's bean: an order, joined to its customer by customerId.
 */
public class Order {
	private int customerId;

	private String item;

	private int quantity;

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public String toString() {
		// Prints quantity then item, so 3 and pen give 3 x pen; customerId is left out.
		return new StringBuilder().append(quantity).append(" x ").append(item).toString();
	}
}
