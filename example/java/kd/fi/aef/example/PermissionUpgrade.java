// Example playing upgrade code that grants new permission items to the holders of existing ones.
package kd.fi.aef.example;

import java.util.Arrays;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.aef.upgradeservice.util.FaPermissionUpgradeServiceImpl;

public class PermissionUpgrade {
    /**
     * Rows are counted in these three tables before and after the grant. Each one's difference is
     * printed.
     */
    private static final String[] TABLES = {"t_perm_userpermdetail", "t_perm_rolepermdetial", "t_perm_bizroleperm"};

    /** args: existItem,... newEntityTypeID newAppID newItem,... (existItem: permItemId_split_entityTypeId_split_appId) */
    public static void main(String[] args) {
        // Counts are taken before the call, so 5 rows before and 9 after prints "4 rows added".
        long[] before = Arrays.stream(TABLES).mapToLong(PermissionUpgrade::count).toArray();
        new FaPermissionUpgradeServiceImpl().addPermItemsByExistPermItem(Arrays.asList(args[0].split(",")),
                args[1], args[2], Arrays.asList(args[3].split(",")));
        for (int i = 0; i < TABLES.length; i++) {
            System.out.println(TABLES[i] + ": " + (count(TABLES[i]) - before[i]) + " rows added");
        }
    }

    private static long count(String table) {
        // An empty result set counts as 0.
        return DB.query(DBRoute.permission, "select count(*) from " + table, null, rs -> rs.next() ? rs.getLong(1) : 0L);
    }
}
