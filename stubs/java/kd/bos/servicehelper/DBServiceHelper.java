// Stand-in for the platform's DBServiceHelper: new ids from DB.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {
    public static long[] genLongIds(String tableName, int count) {
        return DB.genLongIds(tableName, count);
    }

    public static String genStringId() {
        return DB.genStringIds(null, 1)[0];
    }
}
