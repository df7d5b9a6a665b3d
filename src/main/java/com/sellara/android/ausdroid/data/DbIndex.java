/*
 * Describes an index through a Builder and renders its create statement; the table name is given
 * only at render time, by DbTable.getPostCreateSql.
 */
package com.sellara.android.ausdroid.data;

/**
 * An index over one or more columns of the table it is given to.
 */
public class DbIndex {

    public static Builder named(String name) {
        return new Builder(name);
    }

    private final String name;
    private final DbField[] columns;
    private final boolean unique;

    private DbIndex(Builder builder) {
        this.name = builder.name;
        this.columns = builder.columns;
        this.unique = builder.unique;
    }

    /**
     * For example name idx_slug, unique, columns slug and type on table post gives "CREATE UNIQUE
     * INDEX idx_slug ON post (slug, type)". Columns are joined by name only, and with none set the
     * parentheses are empty.
     */
    String getCreateSql(String tableName) {
        return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + name + " ON " + tableName
                + " (" + DbTable.join(columns, false) + ")";
    }

    public static class Builder {
        private final String name;
        private DbField[] columns = new DbField[0];
        private boolean unique;

        private Builder(String name) {
            this.name = name;
        }

        public Builder columns(DbField... columns) {
            // The varargs array is kept as passed, and a later call replaces it.
            this.columns = columns;
            return this;
        }

        public Builder unique() {
            this.unique = true;
            return this;
        }

        public DbIndex create() {
            return new DbIndex(this);
        }
    }
}
