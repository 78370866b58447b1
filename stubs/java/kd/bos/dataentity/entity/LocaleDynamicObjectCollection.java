// Stand-in for the platform's LocaleDynamicObjectCollection: the multi-language rows of an entity.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
