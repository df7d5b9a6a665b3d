/*
 * Holds a table's name, columns and indexes, built through a Builder, and renders the SQL to
 * create and drop it. The create statement carries each column's full definition, while the index
 * statements come from getPostCreateSql and must run after the table exists. join is shared with
 * DbIndex, which needs names only.
 */
package com.sellara.android.ausdroid.data;

/**
 * A table with its columns and indexes, and the statements that create and drop it.
 */
public class DbTable {

    public static Builder named(String name) {
        return new Builder(name);
    }

    private final String name;
    private final DbField[] columns;
    private final DbIndex[] indexes;

    private DbTable(Builder builder) {
        this.name = builder.name;
        this.columns = builder.columns;
        this.indexes = builder.indexes;
    }

    public String getName() {
        return name;
    }

    public String getCreateSql() {
        // For example columns _id integer primary key and slug text on table post give "CREATE
        // TABLE post (_id integer primary key, slug text)".
        return "CREATE TABLE " + name + " (" + join(columns, true) + ")";
    }

    /**
     * One statement per index, or null when the table has none.
     */
    public String[] getPostCreateSql() {
        // Callers must handle null here rather than an empty array.
        if (indexes.length == 0) {
            return null;
        }

        String[] statements = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            statements[i] = indexes[i].getCreateSql(name);
        }
        return statements;
    }

    public String getDropSql() {
        // IF EXISTS lets the drop run on a database where the table was never created.
        return "DROP TABLE IF EXISTS " + name;
    }

    /**
     * Joins fields with ", " between them: withDefinition true gives "name type constraint" per
     * field, false gives bare names.
     */
    static String join(DbField[] fields, boolean withDefinition) {
        final StringBuilder sb = new StringBuilder();
        for (DbField field : fields) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(withDefinition ? field.getDefinition() : field.getName());
        }
        return sb.toString();
    }

    public static class Builder {
        private final String name;
        private DbField[] columns = new DbField[0];
        private DbIndex[] indexes = new DbIndex[0];

        private Builder(String name) {
            this.name = name;
        }

        public Builder columns(DbField... columns) {
            // Stores the varargs array as passed; calling again replaces the columns rather than
            // adding to them.
            this.columns = columns;
            return this;
        }

        public Builder indexes(DbIndex... indexes) {
            this.indexes = indexes;
            return this;
        }

        public DbTable create() {
            return new DbTable(this);
        }
    }
}
