// Stand-in for the platform's EntityTypeUtil: the filter fields of an entity's metadata.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityTypeUtil {
    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        entityType.fields.forEach((fieldName, type) -> columns.add(Map.of("fieldName", fieldName, "type", type)));
        return columns;
    }
}
