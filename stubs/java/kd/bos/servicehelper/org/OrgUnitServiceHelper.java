// Stand-in for the platform's OrgUnitServiceHelper: reads the root org from the platform's org table.
package kd.bos.servicehelper.org;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return DB.query(DBRoute.of("sys"), "select fid from t_org_org where fparentid is null", null, rs -> {
            if (!rs.next()) {
                throw new IllegalStateException("no root org in t_org_org");
            }
            return rs.getLong("fid");
        });
    }
}
