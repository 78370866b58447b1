/*
 * Runs the after-SQL hook of AefRootChangeUpgradeService twice on data from root-data.sql and
 * checks each scheme's creating org as fid:fcreateorgid text. The first run must leave scheme 1 at
 * org 200000. The second run comes after org 200000 is renumbered 100000 and scheme 1 is put back
 * on 100000, and it must leave that scheme unchanged.
 */
package kd.fi.aef.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AefRootChangeUpgradeServiceTest {
    private static final String SCHEMES = "select fid, fcreateorgid from t_aef_archivescheme order by fid";

    @Test
    public void movesSchemesOfOrg100000ToTheRootOnlyWhenTheRootDiffers() throws Exception {
        TestDb.reset("src/test/resources/sql/root-data.sql");
        AefRootChangeUpgradeService service = new AefRootChangeUpgradeService();
        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "fi", "root-data.sql").isSuccess());
        assertEquals("1:200000,2:300000", TestDb.rows(SCHEMES));

        // Renumbering the org row changes which id the root org has before the second run, while
        // scheme 2 at 300000 stays the same through both runs.
        DB.execute(DBRoute.of("sys"), "update t_org_org set fid = 100000 where fid = 200000");
        DB.execute(DBRoute.of("fi"), "update t_aef_archivescheme set fcreateorgid = 100000 where fid = 1");
        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "fi", "root-data.sql").isSuccess());
        assertEquals("1:100000,2:300000", TestDb.rows(SCHEMES));
    }
}
