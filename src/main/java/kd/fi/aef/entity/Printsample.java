/*
 * Two read-only strings with no setters or constructor, so only reflective deserialization fills
 * them.
 */
package kd.fi.aef.entity;

/**
 * 打印样式，由分录的 flargesamplejson_tag 反序列化而来
 */
public class Printsample {
    private String billType;
    private String refbillsampleName;

    public String getBillType() {
        return billType;
    }

    public String getRefbillsampleName() {
        return refbillsampleName;
    }
}
