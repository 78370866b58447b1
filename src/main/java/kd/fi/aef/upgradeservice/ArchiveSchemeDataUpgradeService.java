/*
 * Backfills archive types before the upgrade SQL runs. Log rows with a blank type get '1', and
 * schemes with a blank archive type are loaded with their entries. A scheme takes its type from
 * the types of its entries in t_aef_archiveentry. A scheme mixing finance and bill entries is
 * split: the original keeps the finance entries, and a cloned scheme with a new id and
 * '#'-suffixed number and names takes the bill entries. Entries also get readable range text
 * before both scheme sets are saved and the type column and log links are updated by batch SQL.
 */
package kd.fi.aef.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.aef.entity.Printsample;

public class ArchiveSchemeDataUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(ArchiveSchemeDataUpgradeService.class);

    private static final String ARCHIVERANGE = "archiverange";
    /**
     * Archive type codes as stored in farchivetype; entries of any other type are skipped by both
     * range setters.
     */
    private static final String FINANCE = "finance";
    private static final String BILL = "bill";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        logger.info("开始归档方案数据升级");
        // Any exception from the migration, including database and save calls, is caught here, so
        // the framework gets a failed result with a fixed marker plus the stack trace instead of
        // an exception.
        try {
            updateData();
            result.setSuccess(true);
            logger.info("ArchiveSchemeDataUpgradeService_SUCCESS");
        } catch (Exception e) {
            logger.info("ArchiveSchemeDataUpgradeService_ERROR");
            result.setSuccess(false);
            result.setErrorInfo("ArchiveSchemeDataUpgradeService_ERROR" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return result;
    }

    private void updateData() {
        // Runs first and unconditionally, so the log type backfill happens even when no scheme
        // needs upgrading.
        DB.execute(DBRoute.of("fi"), "update t_aef_archive_log set ftype='1' where ftype is null or ftype = ' ';");
        // Blank means null or a single space; a scheme already holding a type is not selected
        // again, so a rerun after success finds nothing.
        String sql = "select fid as id from t_aef_archivescheme where farchivetype is null or farchivetype = ' '";
        List<Long> idList = DB.query(DBRoute.of("fi"), sql, null, rs -> {
            List<Long> ids = new ArrayList<>(50);
            while (rs.next()) {
                ids.add(rs.getLong("id"));
            }
            return ids;
        });
        if (idList.isEmpty()) {
            return;
        }
        // Loads every entry's print-sample JSON once, keyed by entry id and skipping empty tags,
        // so setArchiveRange can look it up without a query per entry.
        String entrySql = "select fentryid,flargesamplejson_tag from t_aef_archiveentry";
        Map<Long, String> largesamplejsonMap = DB.query(DBRoute.of("fi"), entrySql, null, rs -> {
            Map<Long, String> tempMap = new HashMap<>(50);
            while (rs.next()) {
                String tag = rs.getString("flargesamplejson_tag");
                if (StringUtils.isNotEmpty(tag)) {
                    tempMap.put(rs.getLong("fentryid"), tag);
                }
            }
            return tempMap;
        });
        MainEntityType type = EntityMetadataCache.getDataEntityType("aef_archivescheme");
        // Clears cached scheme data before loading, so the objects reflect the table rather than
        // earlier cached copies.
        BusinessDataServiceHelper.removeCache(type);
        Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache(idList.toArray(new Long[0]),
                "aef_archivescheme");
        if (null != objectMap && !objectMap.isEmpty()) {
            List<DynamicObject> rows = new ArrayList<>(50);
            List<DynamicObject> newRows = new ArrayList<>(50);
            List<Object[]> params = new ArrayList<>(50);
            List<Object[]> logParams = new ArrayList<>(20);
            for (DynamicObject scheme : objectMap.values()) {
                DynamicObjectCollection entities = (DynamicObjectCollection) scheme.get("entryentity");
                if (null != entities) {
                    // With one entry, that entry's own type decides the scheme type. If its row is
                    // missing, the type is the empty string: neither setter changes the entry, yet
                    // the scheme is still saved and the empty value written.
                    if (entities.size() == 1) {
                        DynamicObject entity = entities.get(0);
                        String archiveType = getArchiveTypeByEntryId(entity.getLong("id"));
                        setArchiveRange(entity, archiveType, largesamplejsonMap);
                        setArchiveRangeJson(entity, archiveType);
                        rows.add(scheme);
                        params.add(new Object[] {archiveType, scheme.getLong("id")});
                    } else if (entities.size() > 1) {
                        // Distinct types are read by scheme id with group by, so entries typed
                        // finance, finance, bill give {finance, bill}.
                        Set<String> archiveTypeSet = getArchiveTypeSet(scheme.getLong("id"));
                        if (archiveTypeSet.isEmpty()) {
                            return;
                        }
                        if (archiveTypeSet.contains(FINANCE) && archiveTypeSet.contains(BILL)) {
                            // The clone copies the whole scheme with its entries, and the new
                            // scheme is then built from that copy.
                            CloneUtils util = new CloneUtils(true, true);
                            DynamicObject newBillScheme = (DynamicObject) util.clone(scheme);
                            setNewSchemeFields(scheme, newBillScheme);
                            DynamicObjectCollection financeList = new DynamicObjectCollection();
                            DynamicObjectCollection billList = new DynamicObjectCollection();
                            int billSeq = 1;
                            int financeSeq = 1;
                            // Finance entries stay on the original scheme, while bill entries are
                            // cloned onto the new one, each side renumbered from 1. So finance,
                            // bill, finance, bill gives finance seqs 1,2 and bill seqs 1,2.
                            // Entries of any other type end up in neither list.
                            for (DynamicObject entity : entities) {
                                String archivetype = getArchiveTypeByEntryId(entity.getLong("id"));
                                if (FINANCE.equals(archivetype)) {
                                    entity.set("seq", financeSeq);
                                    setArchiveRange(entity, archivetype, largesamplejsonMap);
                                    financeList.add(entity);
                                    financeSeq++;
                                } else if (BILL.equals(archivetype)) {
                                    DynamicObject newEntity = (DynamicObject) util.clone(entity);
                                    // The cloned entry gets the original entry id back, so it
                                    // keeps the same key under the new scheme.
                                    newEntity.set("id", entity.getLong("id"));
                                    setArchiveRangeJson(newEntity, archivetype);
                                    newEntity.set("seq", billSeq);
                                    billList.add(newEntity);
                                    billSeq++;
                                }
                            }
                            scheme.set("entryentity", financeList);
                            rows.add(scheme);
                            newBillScheme.set("entryentity", billList);
                            newRows.add(newBillScheme);
                            params.add(new Object[] {FINANCE, scheme.getLong("id")});
                            params.add(new Object[] {BILL, newBillScheme.getLong("id")});
                            // Order matches the log update below: the new bill scheme id is set,
                            // and the original scheme id is matched.
                            logParams.add(new Object[] {newBillScheme.getLong("id"), scheme.getLong("id")});
                        } else if (archiveTypeSet.size() == 1) {
                            String archiveType = archiveTypeSet.iterator().next();
                            if (!FINANCE.equals(archiveType) && !BILL.equals(archiveType)) {
                                continue;
                            }
                            for (DynamicObject object : entities) {
                                setArchiveRange(object, archiveType, largesamplejsonMap);
                                setArchiveRangeJson(object, archiveType);
                            }
                            rows.add(scheme);
                            params.add(new Object[] {archiveType, scheme.getLong("id")});
                        }
                    }
                }
            }
            // Original schemes are saved before the new bill schemes, and the type column is
            // written by SQL only after both saves, for original and new ids alike.
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
            if (!newRows.isEmpty()) {
                SaveServiceHelper.save(newRows.toArray(new DynamicObject[0]));
            }
            DB.executeBatch(DBRoute.of("fi"), "update t_aef_archivescheme set farchivetype=? where fid=?", params);
            if (!logParams.isEmpty()) {
                // Log rows for the six listed bill types stay with the original scheme; rows of
                // every other bill type move to the new bill scheme.
                String updateLogSql =
                        "update t_aef_archive_log set fwayid=? where fwayid=? and fbilltype not in ('cas_balanceadjust','cas_bankstatement','fa_card_fin',"
                                + "'gl_rpt_generalledger','gl_rpt_subledger','gl_voucher');";
                DB.executeBatch(DBRoute.of("fi"), updateLogSql, logParams);
            }
        }
    }

    /**
     * Gives the clone a fresh id from the scheme table's id generator and marks its number with a
     * trailing '#', so A01 becomes A01#. Each localized name row gets a new pkid and a '#' suffix,
     * so it does not share a key with the original's rows.
     */
    private void setNewSchemeFields(DynamicObject scheme, DynamicObject newBillScheme) {
        Long newBillFid = DBServiceHelper.genLongIds("t_aef_archivescheme", 1)[0];
        newBillScheme.set("id", newBillFid);
        newBillScheme.set("number", scheme.get("number") + "#");
        LocaleDynamicObjectCollection localeTexts = (LocaleDynamicObjectCollection) newBillScheme.get("multilanguagetext");
        if (null != localeTexts && !localeTexts.isEmpty()) {
            for (DynamicObject dynamicObject : localeTexts) {
                dynamicObject.set("pkid", DBServiceHelper.genStringId());
                dynamicObject.set("name", dynamicObject.get("name") + "#");
            }
        }
    }

    /**
     * Applies only to bill entries holding filter JSON. It rebuilds the filter without conditions
     * on date-type fields of the entry's bill entity, then stores the readable text in
     * archiverange and the trimmed JSON. If the entity metadata cannot be loaded, the error is
     * logged and the entry keeps its old values.
     */
    private void setArchiveRangeJson(DynamicObject obj, String archiveType) {
        if (BILL.equals(archiveType)) {
            String json = obj.getString("archiverangejson");
            if (StringUtils.isNotEmpty(json)) {
                // 过滤日期类型的字段
                String billNumber = obj.getString("billtype.number");
                Set<String> dateFieldSet = new HashSet<>(16);
                MainEntityType entityType = null;
                try {
                    entityType = EntityMetadataCache.getDataEntityType(billNumber);
                    EntityTypeUtil util = new EntityTypeUtil();
                    List<Map<String, Object>> filterColumns = util.getFilterColumns(entityType);
                    for (Map<String, Object> filterColumn : filterColumns) {
                        String type = (String)filterColumn.get("type");
                        String fieldName = (String)filterColumn.get("fieldName");
                        // Matching on the prefix also catches column types that merely begin with
                        // "date".
                        if (null != type && type.startsWith("date")) {
                            dateFieldSet.add(fieldName);
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
                FilterCondition fc = SerializationUtils.fromJsonString(json, FilterCondition.class);
                List<SimpleFilterRow> filterRow = fc.getFilterRow();
                if (null != entityType) {
                    filterRow.removeIf(row -> dateFieldSet.contains(row.getFieldName()));
                    FilterBuilder filterBuilder = new FilterBuilder(entityType, fc, false);
                    filterBuilder.buildFilter(false);
                    String filterStr = filterBuilder.getFilterString();
                    // Runs of three or more whitespace characters collapse to two spaces. Text
                    // past 500 characters is then cut and marked with '...', giving at most 503
                    // characters.
                    filterStr = filterStr.replaceAll("\\s{3,}", "  ");
                    if (filterStr.length() > 500) {
                        filterStr = filterStr.substring(0, 500) + "...";
                    }
                    obj.set(ARCHIVERANGE, filterStr);
                    obj.set("archiverangejson", SerializationUtils.toJsonString(fc));
                }
            }
        }
    }

    /**
     * Only finance entries with bill type gl_voucher get text. It is built from their print
     * samples as names joined with a full-width comma, with the trailing comma dropped and the
     * result cut to 500 plus '...'. Other finance entries, or vouchers without samples, get an
     * empty string; non-finance entries are left untouched.
     */
    private void setArchiveRange(DynamicObject obj, String archiveType,  Map<Long, String> map) {
        if (!FINANCE.equals(archiveType)) {
            return;
        }
        String archiverange = null;
        if ("gl_voucher".equals(obj.getString("billtype.number"))) {
            // The primary key is cast to Long so it matches the fentryid keys of the preloaded
            // map.
            Long entryid = (Long) obj.getPkValue();
            String largesamplejsonTag = map.get(entryid);
            if (StringUtils.isNotEmpty(largesamplejsonTag)) {
                List<Printsample> list = SerializationUtils.fromJsonStringToList(largesamplejsonTag, Printsample.class);
                if (null != list && !list.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (Printsample printsample : list) {
                        builder.append(getBillName(printsample));
                        // Names A and B give 'A，B，', which the trim below turns into 'A，B'.
                        builder.append('，');
                    }
                    archiverange = builder.toString();
                    if (StringUtils.isNotEmpty(archiverange)) {
                        archiverange = archiverange.substring(0, archiverange.length() - 1);
                        if (archiverange.length() > 500) {
                            archiverange = archiverange.substring(0, 500) + "...";
                        }
                    }
                }
            }
        }
        if (null != archiverange) {
            obj.set(ARCHIVERANGE, archiverange);
        } else {
            obj.set(ARCHIVERANGE, "");
        }
    }

    /**
     * Uses the display name of the sample's bill entity. If that lookup throws, it falls back to
     * the sample's own reference name and logs the error.
     */
    private String getBillName(Printsample printsample) {
        String billName;
        try {
            String billType = printsample.getBillType();
            billName = EntityMetadataCache.getDataEntityType(billType).getDisplayName().toString();
        } catch (Exception e) {
            billName = printsample.getRefbillsampleName();
            logger.error(e);
        }
        return billName;
    }

    /**
     * Returns the first matching row's type, or an empty string when the entry has no row.
     */
    private String getArchiveTypeByEntryId(Long entryId) {
        return DB.query(DBRoute.of("fi"),
                "select farchivetype as archivetype from t_aef_archiveentry where fentryid = ? ", new Object[] {entryId},
                rs -> {
                    if (rs.next()) {
                        return rs.getString("archivetype");
                    }
                    return "";
                });
    }

    /**
     * Collects the distinct entry types of one scheme; a scheme with no entry rows yields an empty
     * set.
     */
    private Set<String> getArchiveTypeSet(Long id) {
        return DB.query(DBRoute.of("fi"),
                "select farchivetype as archivetype from t_aef_archiveentry where fid = ? group by farchivetype ",
                new Object[] {id}, rs -> {
                    Set<String> set = new HashSet<>(2);
                    while (rs.next()) {
                        set.add(rs.getString("archivetype"));
                    }
                    return set;
                });
    }
}
