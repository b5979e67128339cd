/*
 * Holds an object value, a long value and a field number, next to a p4 that is required and fixed
 * at construction.
 */
package com.welbelio;

final class ValueHolder {
    public Object objectValue;
    public long longValue;
    public final p4 schema;
    public int fieldNumber;

    ValueHolder(p4 field) {
        if (field == null) {
            throw new NullPointerException();
        } else {
            this.schema = field;
        }
    }
}
