// Stand-in for the platform's DB: plain JDBC on the database of system property db.url (default in-memory H2).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1"), "sa", "");
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql.trim().replaceAll(";$", ""));
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(route + ": " + e.getMessage(), e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, null)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(route + ": " + e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            return handler.handle(ps.executeQuery());
        } catch (Exception e) {
            throw new IllegalStateException(route + ": " + e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSql(), sql.getParams(), handler);
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ID_SEQ.incrementAndGet();
        }
        return ids;
    }

    public static String[] genStringIds(String tableName, int count) {
        return Arrays.stream(genLongIds(tableName, count)).mapToObj(id -> Long.toString(id, 36)).toArray(String[]::new);
    }
}
