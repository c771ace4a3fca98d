/*
 * A child bean tied to its customer by customerId; it prints as its item alone, which is how a
 * customer's orders print.
 */
package co.uk.calvetec.canyon.beans;

public class Order {
	private int customerId;

	private String item;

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

	@Override
	public String toString() {
		return item;
	}
}
