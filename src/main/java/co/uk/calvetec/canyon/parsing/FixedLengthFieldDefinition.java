/*
 * Describes one field of a fixed-length record: its name, start position, length, a start index, a
 * padding character and a padFront flag. Every value is fixed by the constructor, since there are
 * no setters. compareTo orders definitions by start position alone, so sorting a set that holds
 * two fields with the same start fails with CanyonException.
 */
package co.uk.calvetec.canyon.parsing;

import co.uk.calvetec.canyon.CanyonException;

public class FixedLengthFieldDefinition implements FieldDefinition {
	private String name;

	private int startPosition;

	private int length;

	private int startIndex;

	private char padding;

	private boolean padFront;

	public FixedLengthFieldDefinition(String name, int startPosition, int length, int startIndex, char padding, boolean padFront) {
		this.name = name;
		this.startPosition = startPosition;
		this.length = length;
		this.startIndex = startIndex;
		this.padding = padding;
		this.padFront = padFront;
	}

	public String getName() {
		return name;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getLength() {
		return length;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public char getPadding() {
		return padding;
	}

	@Override
	public String toString() {
		// Prints the name followed by start position and length, e.g. amount[10][8].
		StringBuilder returnValue = new StringBuilder();
		returnValue.append(name);
		returnValue.append("[").append(startPosition).append("]").append("[").append(length).append("]");
		return returnValue.toString();
	}

	public boolean isPadFront() {
		return padFront;
	}

	/**
	 * Casts the argument without checking its type, then returns 1 or -1 by start position; for
	 * example, 12 against 5 gives 1.
	 */
	public int compareTo(Object object) {
		FixedLengthFieldDefinition other = (FixedLengthFieldDefinition) object;
		if (this.getStartPosition() > other.getStartPosition()) {
			return 1;
		} else if (this.getStartPosition() < other.getStartPosition()) {
			return -1;
		} else {
			// Equal start positions are reported as an error rather than as 0.
			StringBuilder message = new StringBuilder();
			message.append("Fields [").append(this.getName()).append("] and [").append(other.getName()).append(
					"] have the same start position [").append(this.getStartPosition()).append("] defined");
			throw new CanyonException(message.toString());
		}
	}
}
