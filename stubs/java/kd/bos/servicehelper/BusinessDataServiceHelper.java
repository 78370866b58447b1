// Stand-in for the platform's BusinessDataServiceHelper: loads objects, their entries and references through DB.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BusinessDataServiceHelper {
    /** the stand-in caches nothing */
    public static void removeCache(MainEntityType type) {
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Object id : ids) {
            for (DynamicObject object : load(type, type.properties.get(type.key), id)) {
                objects.put(id, object);
            }
        }
        return objects;
    }

    private static List<DynamicObject> load(MainEntityType type, String column, Object value) {
        String seq = type.properties.get("seq");
        String sql = "select * from " + type.table + " where " + column + " = ?" + (seq == null ? "" : " order by " + seq);
        List<DynamicObject> objects = DB.query(DBRoute.of("sys"), sql, new Object[] {value}, rs -> {
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(type);
                for (Map.Entry<String, String> property : type.properties.entrySet()) {
                    row.set(property.getKey(), rs.getObject(property.getValue()));
                }
                rows.add(row);
            }
            return rows;
        });
        for (DynamicObject object : objects) {
            type.refs.forEach((property, refEntity) -> {
                Object refId = object.get(property);
                object.set(property, refId == null ? null : loadFromCache(new Object[] {refId}, refEntity).get(refId));
            });
            type.collections.forEach((property, entryType) -> {
                DynamicObjectCollection rows = entryType.locale ? new LocaleDynamicObjectCollection()
                        : new DynamicObjectCollection();
                rows.addAll(load(entryType, entryType.parent, object.getPkValue()));
                object.set(property, rows);
            });
        }
        return objects;
    }
}
