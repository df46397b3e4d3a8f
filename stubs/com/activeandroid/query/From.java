// Stand-in for ActiveAndroid's From (com.activeandroid.query): where clauses joined with AND, their
// arguments bound as parameters, rows read back into model objects.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        clauses.add("(" + clause + ")");
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return ActiveAndroid.select(type, String.join(" AND ", clauses), arguments.toArray(new String[0]), orderBy, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = ActiveAndroid.select(type, String.join(" AND ", clauses), arguments.toArray(new String[0]), orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
