/*
 * Runs the before-SQL hook of ArchiveSchemeDataUpgradeService on archive-data.sql and checks
 * schemes, entries, names and log rows as text. One test checks the converted data and that a
 * second run changes nothing. The other checks that a database error comes back as an unsuccessful
 * result rather than an exception.
 */
package kd.fi.aef.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

public class ArchiveSchemeDataUpgradeServiceTest {
    private static final String DATA = "src/test/resources/sql/archive-data.sql";
    /**
     * Each scheme row, with its entries if any, reads as
     * number:org:type:entryid:seq:range:rangejson. A null column prints as null and an empty
     * string as nothing between the colons.
     */
    private static final String ALL = "select s.fnumber, s.fcreateorgid, s.farchivetype, e.fentryid, e.fseq, e.farchiverange,"
            + " e.farchiverangejson from t_aef_archivescheme s left join t_aef_archiveentry e on e.fid = s.fid"
            + " order by s.fnumber, e.fentryid";

    private UpgradeResult upgrade() {
        return new ArchiveSchemeDataUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "fi", "aef.sql");
    }

    @Test
    public void typesRangesAndSplitsMixedSchemes() throws Exception {
        TestDb.reset(DATA);
        assertTrue(upgrade().isSuccess());
        // Mixed scheme S10 keeps entries 101 and 102 as finance. Its bill entry 103 moves to the
        // new scheme S10#, renumbered to seq 1, with its filter JSON turned into the text billno =
        // AR001. The = stays literal because the JSON serializer has HTML escaping disabled.
        assertEquals("S10:100000:finance:101:1:财务应收单，未知样式:null,S10:100000:finance:102:2::null,"
                + "S10#:100000:bill:103:1:billno = AR001:"
                + "{\"filterRow\":[{\"fieldName\":\"billno\",\"compareType\":\"=\",\"value\":[\"AR001\"]}]},"
                + "S20:100000:finance:201:1::null,S30:100000:bill:301:1:keep:null", TestDb.rows(ALL));
        assertEquals("S10:en_US:Mixed,S10:zh_CN:混合方案,S10#:en_US:Mixed#,S10#:zh_CN:混合方案#",
                TestDb.rows("select s.fnumber, l.flocaleid, l.fname from t_aef_archivescheme_l l"
                        + " join t_aef_archivescheme s on s.fid = l.fid order by s.fnumber, l.flocaleid"));
        assertEquals("1:S10:1,2:S10#:1,3:S20:2", TestDb.rows("select l.fid, s.fnumber, l.ftype from t_aef_archive_log l"
                + " join t_aef_archivescheme s on s.fid = l.fwayid order by l.fid"));

        // Running the upgrade again on converted data must leave every row as it was.
        String upgraded = TestDb.rows(ALL);
        assertTrue(upgrade().isSuccess());
        assertEquals(upgraded, TestDb.rows(ALL));
    }

    @Test
    public void aFailureComesBackAsAnUnsuccessfulResult() throws Exception {
        TestDb.reset(DATA);
        // Dropping the log table makes the upgrade fail partway. The default in-memory H2 names
        // the table in upper case in its message.
        DB.execute(DBRoute.of("fi"), "drop table t_aef_archive_log");
        UpgradeResult result = upgrade();
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("T_AEF_ARCHIVE_LOG"), result.getErrorInfo());
    }
}
