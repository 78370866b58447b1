// Stand-in for the platform's FilterBuilder: a readable filter string from a filter's rows.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterBuilder {
    private final FilterCondition filterCondition;
    private String filterString;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition, boolean isPermission) {
        this.filterCondition = filterCondition;
    }

    public void buildFilter(boolean isMobile) {
        List<String> parts = new ArrayList<>();
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            parts.add(row.getFieldName() + " " + row.getCompareType() + " " + String.join(",", row.getValue()));
        }
        filterString = String.join(" AND ", parts);
    }

    public String getFilterString() {
        return filterString;
    }
}
