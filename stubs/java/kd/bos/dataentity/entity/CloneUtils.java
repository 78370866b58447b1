// Stand-in for the platform's CloneUtils: deep copy of an object and its entries; referenced objects are shared.
package kd.bos.dataentity.entity;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(Object source) {
        if (source instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = source instanceof LocaleDynamicObjectCollection
                    ? new LocaleDynamicObjectCollection() : new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) source) {
                rows.add((DynamicObject) clone(row));
            }
            return rows;
        }
        if (!(source instanceof DynamicObject)) {
            return source;
        }
        DynamicObject object = (DynamicObject) source;
        DynamicObject copy = new DynamicObject(object.getDataEntityType());
        object.values.forEach((property, value) -> copy.set(property,
                value instanceof DynamicObjectCollection ? clone(value) : value));
        if (clearPrimaryKeyValue) {
            copy.set(object.getDataEntityType().key, null);
        }
        return copy;
    }
}
