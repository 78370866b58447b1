// Stand-in for the platform's DBRoute: names a database route; every route goes to the one database of DB.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute permission = new DBRoute("permission");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
