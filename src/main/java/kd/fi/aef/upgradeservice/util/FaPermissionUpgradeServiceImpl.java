/*
 * Grants new permission items to every user, role and business-role permission header that already
 * holds all of a given list of existing permission items. Each existing item is a string of
 * permission item id, entity type id and app id joined by DELIMITER. For each table, the header
 * ids holding each existing item are intersected, headers that already hold the new item are
 * removed, and new detail rows are inserted in batches of up to 1000. The user step also drops
 * headers whose user and org are in the disabled-permission table, and it copies user, org and
 * include-suborg values from the header. The public method runs the user, role and business-role
 * steps in that order, then clears the permission cache.
 */
package kd.fi.aef.upgradeservice.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class FaPermissionUpgradeServiceImpl{
    /**
     * Separates the parts of each existing-permission string, in the order item id, entity type
     * id, app id. It also joins the header fields in the user step. It has no regex
     * metacharacters, so String.split treats it literally.
     */
    public static final String DELIMITER = "_split_";
    /**
     * Each step queries and inserts on its own, so rows written by an earlier step stay if a later
     * one throws. The cache is cleared only after all three steps have run.
     */
    public void addPermItemsByExistPermItem(List<String> existPermInfoList,
                                            String newEntityTypeID,
                                            String newAppID,
                                            List<String> newPermItemIds) {
        processUserPerm(existPermInfoList, newEntityTypeID, newAppID, newPermItemIds);
        processRolePerm(existPermInfoList, newEntityTypeID, newAppID, newPermItemIds);
        processBizRolePerm(existPermInfoList, newEntityTypeID, newAppID, newPermItemIds);
        //清理权限缓存
        PermissionServiceHelper.clearAllCache();
    }
    private void processBizRolePerm(List<String> existPermInfoList,
                                    String newEntityTypeID,
                                    String newAppID,
                                    List<String> newPermItemIds) {
        // If existPermInfoList is empty this set stays empty, so no business-role rows are
        // inserted for any new item.
        Set<String> parentIds = new HashSet<>(existPermInfoList.size());
        for(int i = 0; i < existPermInfoList.size(); i++){
            String info = existPermInfoList.get(i);
            // Each entry must split into at least three parts, or indexing split[2] throws.
            String[] split = info.split(DELIMITER);
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid from t_perm_bizroleperm where fpermitemid = ? and fentitytypeid = ? and fbizappid = ? ",
                    new Object[]{split[0], split[1], split[2]});
            Set<String> idSet = DB.query(DBRoute.permission, sqlBuilder, r->{
                Set<String> ids = new HashSet<>(4);
                while(r.next()){
                    ids.add(r.getString("fid"));
                }
                return ids;
            });
            // The first result seeds the set and each later result narrows it, so only headers
            // holding every existing item remain. For example, holders {1,2,3} and {2,3,4} leave
            // {2,3}.
            if(i == 0){
                parentIds = idSet;
            }else{
                parentIds.retainAll(idSet);
            }
        }
        String insertSql = "INSERT INTO t_perm_bizroleperm(FID,FENTRYID,FSEQ,FPERMITEMID,FENTITYTYPEID,FBIZAPPID) VALUES (?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            // This query runs once per new item, so headers that already hold the item get no
            // duplicate row.
            Set<String> hadPermIds = getHadPermIds(newEntityTypeID, newAppID, newPermItemID,
                    "select fid from t_perm_bizroleperm where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;", 4);
            //剔除已经拥有新权限的数据
            Set<String> realIds = new HashSet<>(parentIds);
            // The code removes from a copy, so parentIds stays intact for the next new item.
            realIds.removeAll(hadPermIds);
            final int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(4);
            int i = 0;
            // One id is generated for each remaining header and taken by position i in iteration
            // order. If the set is empty, nothing is used.
            long[] entryIds = genLongIds(pidSize);
            for (String pid : realIds) {
                // The header fid is stored as a long here, while the role and user steps pass it
                // as a string.
                Object[] param = new Object[]{Long.parseLong(pid), entryIds[i], 0, newPermItemID, newEntityTypeID, newAppID};
                paramCache.add(param);
                i++;
                // The code flushes every 1000 rows and on the last row. For 2500 headers, batches
                // of 1000, 1000 and 500 are sent. An empty set sends none.
                if ((i % 1000) == 0 || i == pidSize) {
                    batchExecute(insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }
    /**
     * Follows the same intersect, subtract and batch-insert flow as the business-role step,
     * against the role permission detail table.
     */
    private void processRolePerm(List<String> existPermInfoList,
                                 String newEntityTypeID,
                                 String newAppID,
                                 List<String> newPermItemIds) {
        Set<String> parentIds = new HashSet<>(existPermInfoList.size());
        for(int i = 0; i < existPermInfoList.size(); i++){
            String info = existPermInfoList.get(i);
            String[] split = info.split(DELIMITER);
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid from t_perm_rolepermdetial where "
                            + " fpermitemid = ? and fentitytypeid = ? and fbizappid = ? ",
                    new Object[]{split[0], split[1], split[2]});
            Set<String> idSet = DB.query(DBRoute.permission, sqlBuilder, r->{
                Set<String> ids = new HashSet<>(8);
                while(r.next()){
                    ids.add(r.getString("fid"));
                }
                return ids;
            });
            if(i == 0){
                parentIds = idSet;
            }else{
                parentIds.retainAll(idSet);
            }
        }
        String insertSql = "INSERT INTO T_PERM_ROLEPERMDETIAL(FID,FENTRYID,FSEQ,FCONTROLMODE,FPERMITEMID,FINHERITMODE,FENTITYTYPEID,FBIZAPPID) VALUES (?,?,?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            Set<String> hadPermIds = getHadPermIds(newEntityTypeID, newAppID, newPermItemID,
                    "select fid from T_PERM_ROLEPERMDETIAL where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;", 8);
            //剔除已经拥有新权限的数据
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);
            final int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(8);
            int i = 0;
            // Entry ids are string ids generated under this table's name, one per header still to
            // be inserted.
            String[] entryIds = genStringIds("T_PERM_ROLEPERMDETIAL", pidSize);
            for (String pid : realIds) {
                // Both control mode and inherit mode are filled with a blank character.
                Object[] param = new Object[]{pid, entryIds[i], 0, ' ', newPermItemID, ' ', newEntityTypeID, newAppID};
                paramCache.add(param);
                i++;
                if ((i % 1000) == 0 || i == pidSize) {
                    batchExecute(insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }
    private void processUserPerm(List<String> existPermInfoList,
                                 String newEntityTypeID,
                                 String newAppID,
                                 List<String> newPermItemIds) {
        // 查询出组织下所禁止的权限,parent_id
        Set<String> noPermParentIds = new HashSet<>(existPermInfoList.size());
        for(int i = 0; i < existPermInfoList.size(); i++){
            String info = existPermInfoList.get(i);
            String[] split = info.split(DELIMITER);
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select p.fid as fid from t_perm_userperm as p inner join t_perm_disfunperm as d on p.fuserid=d.fuserid and p.forgid=d.forgid where "
                            + "d.fpermitemid = ? and d.fentitytypeid = ? and d.fbizappid = ? ",
                    new Object[]{split[0], split[1], split[2]});
            Set<String> idSet = DB.query(DBRoute.permission, sqlBuilder, r->{
                Set<String> ids = new HashSet<>(16);
                while(r.next()){
                    ids.add(r.getString("fid"));
                }
                return ids;
            });
            if(i == 0){
                noPermParentIds = idSet;
            }else{
                noPermParentIds.retainAll(idSet);
            }
        }
        // 查询出其他所有拥有老权限的组织，即parent_id
        Set<String> parentIds = new HashSet<>(existPermInfoList.size());
        // These ids come from the user permission detail table, and their fid is the
        // user-permission header id that the lookup at 178 uses.
        for(int i = 0; i < existPermInfoList.size(); i++){
            String info = existPermInfoList.get(i);
            String[] split = info.split(DELIMITER);
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid from T_PERM_USERPERMDETAIL where "
                            + "fpermitemid = ? and fentitytypeid = ? and fbizappid = ? ",
                    new Object[]{split[0], split[1], split[2]});
            Set<String> idSet = DB.query(DBRoute.permission, sqlBuilder, r->{
                Set<String> ids = new HashSet<>(32);
                while(r.next()){
                    ids.add(r.getString("fid"));
                }
                return ids;
            });
            if(i == 0){
                parentIds = idSet;
            }else{
                parentIds.retainAll(idSet);
            }
        }
        // 剔除无权的数据
        parentIds.removeAll(noPermParentIds);
        Map<String, String> headFieldsMap;
        // The header lookup runs only when there are ids left to look up. Otherwise an empty map
        // is used and the insert loop below does not run.
        if (parentIds.isEmpty()) {
            headFieldsMap = new HashMap<>(0);
        } else {
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid, fuserid, forgid, fisincludesuborg "
                    + "from t_perm_userperm where ", new Object[0]);
            sqlBuilder.appendIn("fid", parentIds.toArray());
            headFieldsMap = DB.query(DBRoute.permission, sqlBuilder, r->{
                Map<String, String> headFieldMap = new HashMap<>(16);
                while(r.next()){
                    String id = r.getString("fid");
                    String userId = r.getString("fuserid");
                    String orgId = r.getString("forgid");
                    String isIncludeSubOrg = r.getString("fisincludesuborg");
                    // The three header values are packed into one string and unpacked by index at
                    // 207: user id at 0, org id at 1, include-suborg flag at 2.
                    headFieldMap.put(id, String.join(DELIMITER, userId, orgId, isIncludeSubOrg));
                }
                return headFieldMap;
            });
        }
        String insertSql = "INSERT INTO T_PERM_USERPERMDETAIL(FID,FENTRYID,FSEQ,FCONTROLMODE,FPERMITEMID,FENTITYTYPEID,FBIZAPPID"
                + ",FSOURCE,FBIZROLEID,FUSERID,FDIMTYPE,FDIMID,FISINCLUDESUB)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
        // realIds is always a subset of parentIds, so each pid here was part of the header lookup.
        for (String newPermItemID : newPermItemIds) {
            Set<String> hadPermIds = getHadPermIds(newEntityTypeID, newAppID, newPermItemID,
                    "select fid from T_PERM_USERPERMDETAIL where FPERMITEMID=? and fentitytypeid=? and "
                            + "fbizappid=?;", 32);
            // 剔除已经拥有新权限的数据
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);
            final int pidSize = realIds.size();
            List<Object[]> paramCache = new ArrayList<>(32);
            int i = 0;
            String[] entryIds = genStringIds("T_PERM_USERPERMDETAIL", pidSize);
            for (String pid : realIds) {
                String headFields = headFieldsMap.get(pid);
                String[] headFieldArr = headFields.split(DELIMITER);
                // The row uses FSEQ 0, control mode 10, source 1 and business role 0. The
                // dimension is typed "bos_org", with the header's org id as the dimension id and
                // its include-suborg flag copied as is.
                Object[] param = new Object[]{pid, entryIds[i], 0, 10,
                        newPermItemID,
                        newEntityTypeID, newAppID, 1, 0,
                        Long.parseLong(headFieldArr[0]), "bos_org", Long.parseLong(headFieldArr[1]), headFieldArr[2]};
                paramCache.add(param);
                i++;
                if ((i % 1000) == 0 || i == pidSize) {
                    batchExecute(insertSql, paramCache);
                    paramCache.clear();
                }
            }
        }
    }
    /**
     * Sends every cached parameter row in one batch call on the permission route.
     */
    private void batchExecute(String insertSql, List<Object[]> paramCache) {
        DB.executeBatch(DBRoute.permission, insertSql, paramCache);
    }
    private String[] genStringIds(String tableName, int pidSize) {
        return DB.genStringIds(tableName, pidSize);
    }
    /**
     * The table name is fixed to t_perm_bizroleperm, matching the only caller.
     */
    private long[] genLongIds(int pidSize) {
        return DB.genLongIds("t_perm_bizroleperm", pidSize);
    }
    /**
     * Binds item id, entity type id and app id, in that order, to the caller's SQL. Each caller's
     * SQL places its placeholders in that same order. initialCapacity only sizes the result set.
     */
    private Set<String> getHadPermIds(String newEntityTypeID, String newAppID, String newPermItemID,
                                      String sql, final int initialCapacity) {
        return DB.query(DBRoute.permission, sql, new Object[]{newPermItemID, newEntityTypeID, newAppID}, r->{
            Set<String> ids = new HashSet<>(initialCapacity);
            while(r.next()){
                ids.add(r.getString("fid"));
            }
            return ids;
        });
    }
}
