// Stands in for xUtils 2 (com.lidroid.xutils): a query on one stored class; values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    /** Read by DbUtils. */
    public final Class<?> entityType;
    public String where;
    public final List<String> args = new ArrayList<String>();
    public String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        if (value == null) {
            where = "\"" + column + "\" IS " + ("=".equals(op) ? "" : "NOT ") + "NULL";
        } else {
            where = "\"" + column + "\" " + op + " ?";
            args.add(value.toString());
        }
        return this;
    }

    public Selector orderBy(String column) {
        orderBy = "\"" + column + "\"";
        return this;
    }
}
