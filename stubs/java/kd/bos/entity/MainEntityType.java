// Stand-in for the platform's MainEntityType: an entity's metadata, read by Gson from metadata/<name>.json.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType {
    public String displayName;
    public String table;
    /** the primary key property */
    public String key = "id";
    /** for an entry collection: the column that holds its parent's primary key */
    public String parent;
    /** for an entry collection: whether it holds the multi-language rows */
    public boolean locale;
    /** property name to column */
    public Map<String, String> properties = new LinkedHashMap<>();
    /** entry collection name to its metadata */
    public Map<String, MainEntityType> collections = new LinkedHashMap<>();
    /** property name to the entity it references */
    public Map<String, String> refs = new LinkedHashMap<>();
    /** filter field name to its type (text, date, datetime, ...) */
    public Map<String, String> fields = new LinkedHashMap<>();

    public String getDisplayName() {
        return displayName;
    }
}
