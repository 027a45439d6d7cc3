/*
 * Plain mutable holder for a key, a value list and a QueryDataSource.
 */
package app.task;

import java.util.List;

public final class QueryState implements i1.e_2 {
    public String key;
    public List<Object> values;
    public QueryDatabase.QueryDataSource dataSource;
}
