package co.uk.calvetec.canyon.beans;

import co.uk.calvetec.canyon.accessor.DefaultPropertyAccessor;

/**
 * A caller's accessor: sets text in upper case and gives it back in lower case.
 */
public class UpperCaseAccessor extends DefaultPropertyAccessor {
	@Override
	public void setValue(Object underlying, String propertyName, Object value) {
		// The value must not be null. Read "a" is stored as "A".
		super.setValue(underlying, propertyName, value.toString().toUpperCase());
	}

	@Override
	public Object getValue(Object underlying, String propertyName) {
		// The stored value is lower-cased as it is written out, so a read "A" is persisted as "a".
		return super.getValue(underlying, propertyName).toString().toLowerCase();
	}
}
