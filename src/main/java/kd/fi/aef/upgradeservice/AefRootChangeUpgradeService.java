/*
 * Runs after the standard post-SQL upgrade step and compares the system's current root
 * organization id with the fixed value 100000. When they differ, it rewrites every archive scheme
 * whose creator org is 100000 to the current root id in the fi database. The base result is
 * returned unchanged.
 */
package kd.fi.aef.upgradeservice;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class AefRootChangeUpgradeService implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey,
                sqlFileName);
        //取系统中的根组织ID
        long rootId = OrgUnitServiceHelper.getRootOrgId();
        long sysRootId = 100000;
        if (rootId != sysRootId) {
            upgradeSql(sysRootId, rootId);
        }
        return upgradeResult;
    }

    /**
     * 根据原记录的根组织id，再根据最新的根组织id来更新归档方案的创建者id，只有根组织id不为当前根组织id的才需要进行替换
     */
    public void upgradeSql(long oldRootId, long rootId) {
        String updateSql = "update t_aef_archivescheme set fcreateorgid = ? where fcreateorgid = ?";
        // Parameters bind in SQL order: the new root id fills the set clause and the old id the
        // where clause, so rows holding 100000 move to the current root id.
        DB.execute(DBRoute.of("fi"), updateSql, new Object[] {rootId, oldRootId});
    }
}
