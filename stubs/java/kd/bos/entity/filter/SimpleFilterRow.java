// Stand-in for the platform's SimpleFilterRow: one row of a filter, as saved in its JSON.
package kd.bos.entity.filter;

import java.util.List;

public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private List<String> value;

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public List<String> getValue() {
        return value;
    }
}
