package com.sellara.android.ausdroid.data;

/**
 * A column: its name, SQLite type and an optional constraint. toString() gives the bare name, so a
 * field can be concatenated straight into a selection.
 */
public class DbField {

    private final String name;
    private final String type;
    private final String constraint;

    public DbField(String name, String type) {
        this(name, type, null);
    }

    public DbField(String name, String type, String constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
    }

    public String getName() {
        return name;
    }

    /**
     * The column's part of a create statement, for example "_id integer primary key".
     */
    String getDefinition() {
        return constraint == null ? name + " " + type : name + " " + type + " " + constraint;
    }

    @Override public String toString() {
        return name;
    }
}
