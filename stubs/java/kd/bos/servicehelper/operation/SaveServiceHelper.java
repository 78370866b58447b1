// Stand-in for the platform's SaveServiceHelper: writes objects and their entries back through DB.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;

public class SaveServiceHelper {
    private static final DBRoute ROUTE = DBRoute.of("sys");

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            MainEntityType type = object.getDataEntityType();
            DB.execute(ROUTE, "delete from " + type.table + " where " + type.properties.get(type.key) + " = ?",
                    object.getPkValue());
            insert(type, object, null);
        }
        return objects;
    }

    private static void insert(MainEntityType type, DynamicObject object, Object parentId) {
        List<String> columns = new ArrayList<>(type.properties.values());
        List<Object> values = new ArrayList<>();
        for (String property : type.properties.keySet()) {
            Object value = object.get(property);
            values.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        if (type.parent != null) {
            columns.add(type.parent);
            values.add(parentId);
        }
        DB.execute(ROUTE, "insert into " + type.table + " (" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        type.collections.forEach((property, entryType) -> {
            DB.execute(ROUTE, "delete from " + entryType.table + " where " + entryType.parent + " = ?",
                    object.getPkValue());
            Object rows = object.get(property);
            if (rows != null) {
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    insert(entryType, row, object.getPkValue());
                }
            }
        });
    }
}
