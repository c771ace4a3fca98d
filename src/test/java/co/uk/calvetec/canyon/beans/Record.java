/*
 * A bean whose properties cover each value type the types and defaults sessions read: text,
 * primitive and boxed numbers, booleans and characters, two dates, an enum and an optional
 * Boolean. Its toString joins them with | in declaration order, so a test can check a whole record
 * against one string.
 */
package co.uk.calvetec.canyon.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A bean with a property of every type Canyon reads.
 */
public class Record {
	/**
	 * Read from and written as the constant names, RED and BLUE in the expected strings.
	 */
	public enum Colour { RED, BLUE }

	private String text;
	private int number;
	private Integer boxed;
	/**
	 * A long, so that 9000000000, beyond the int range, can be read.
	 */
	private long big;
	private short small;
	private double price;
	private boolean flag;
	private Boolean flagBoxed;
	private char letter;
	private Character letterBoxed;
	/**
	 * Written back in the persist test as 2020-12-25, keeping the same yyyy-MM-dd form it is
	 * printed in.
	 */
	private Date day;
	/**
	 * The same date as day in the test data, but written back as 25122020, the ddMMyyyy form
	 * ConfigTest expects as a property's default date format.
	 */
	private Date plainDay;
	private Colour colour;
	/**
	 * Null in the second types record, printed as null, and expected to be true in the second
	 * defaults record, where its value is missing.
	 */
	private Boolean optional;

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public int getNumber() { return number; }
	public void setNumber(int number) { this.number = number; }
	public Integer getBoxed() { return boxed; }
	public void setBoxed(Integer boxed) { this.boxed = boxed; }
	public long getBig() { return big; }
	public void setBig(long big) { this.big = big; }
	public short getSmall() { return small; }
	public void setSmall(short small) { this.small = small; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
	public boolean isFlag() { return flag; }
	public void setFlag(boolean flag) { this.flag = flag; }
	public Boolean getFlagBoxed() { return flagBoxed; }
	public void setFlagBoxed(Boolean flagBoxed) { this.flagBoxed = flagBoxed; }
	public char getLetter() { return letter; }
	public void setLetter(char letter) { this.letter = letter; }
	public Character getLetterBoxed() { return letterBoxed; }
	public void setLetterBoxed(Character letterBoxed) { this.letterBoxed = letterBoxed; }
	public Date getDay() { return day; }
	public void setDay(Date day) { this.day = day; }
	public Date getPlainDay() { return plainDay; }
	public void setPlainDay(Date plainDay) { this.plainDay = plainDay; }
	public Colour getColour() { return colour; }
	public void setColour(Colour colour) { this.colour = colour; }
	public Boolean getOptional() { return optional; }
	public void setOptional(Boolean optional) { this.optional = optional; }

	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat.format throws on a null date, so printing needs both day and plainDay
		// set.
		return text + "|" + number + "|" + boxed + "|" + big + "|" + small + "|" + price + "|" + flag + "|" + flagBoxed + "|" + letter + "|"
				+ letterBoxed + "|" + format.format(day) + "|" + format.format(plainDay) + "|" + colour + "|" + optional;
	}
}
