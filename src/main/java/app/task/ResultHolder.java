/*
 * Carries one public, mutable QueryDataSource reference and adds no logic.
 */
package app.task;

public final class ResultHolder implements i1.a_2 {
    public QueryDatabase.QueryDataSource dataSource;
}
