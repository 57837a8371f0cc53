// Stand-in for DBFlow's From (com.raizlabs.android.dbflow, not served from a reachable
// repository): querySingle() loads the table's first row, or null when the table is empty.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

public class From<T> {

    private final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    public T querySingle() {
        return FlowManager.querySingle(table);
    }
}
