/*
 * Grants new items n1 and n2 on entity fa_newcard to the holders of items p1 and p2 on fa_card,
 * then reads back the fa_newcard rows of the user, role and business-role permission tables. The
 * rows must show each expected holder with both new items.
 */
package kd.fi.aef.upgradeservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.fi.aef.upgradeservice.TestDb;

public class FaPermissionUpgradeServiceImplTest {
    @Test
    public void grantsNewItemsToHoldersOfAllExistingItems() throws Exception {
        TestDb.reset("src/test/resources/sql/perm-data.sql");
        new FaPermissionUpgradeServiceImpl().addPermItemsByExistPermItem(
                List.of("p1_split_fa_card_split_fa", "p2_split_fa_card_split_fa"), "fa_newcard", "fa", List.of("n1", "n2"));

        // A user row reads fid:item:controlmode:user:dimtype:dimid:includesub. For example, u1
        // gets n1 and n2 each with mode 10, user 11, dimension bos_org 1001 and includesub 1.
        assertEquals("u1:n1:10:11:bos_org:1001:1,u1:n2:10:11:bos_org:1001:1,u4:n1:null:null:null:null:null,"
                + "u4:n2:10:14:bos_org:1001:0", TestDb.rows("select fid, fpermitemid, fcontrolmode, fuserid, fdimtype,"
                + " fdimid, fisincludesub from t_perm_userpermdetail where fentitytypeid = 'fa_newcard' order by fid, fpermitemid"));
        assertEquals("r1:n1,r1:n2,r3:n1,r3:n2", TestDb.rows("select fid, fpermitemid from t_perm_rolepermdetial"
                + " where fentitytypeid = 'fa_newcard' order by fid, fpermitemid"));
        assertEquals("21:n1,21:n2,23:n1,23:n2", TestDb.rows("select fid, fpermitemid from t_perm_bizroleperm"
                + " where fentitytypeid = 'fa_newcard' and fbizappid = 'fa' order by fid, fpermitemid"));
    }
}
