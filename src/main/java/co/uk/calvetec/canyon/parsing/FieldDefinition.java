/*
 * Named parsing field whose raw Comparable lets implementations choose sort order.
 */
package co.uk.calvetec.canyon.parsing;

public interface FieldDefinition extends Comparable {
	public String getName();
}
