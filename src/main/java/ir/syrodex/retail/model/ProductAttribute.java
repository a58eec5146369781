/*
 * A plain holder for one product attribute: attribute id, group id, group name, display name and
 * text value, all strings that start empty. ProductAttributeList fills instances from JSON, and
 * ProductCompareList passes the ids, name and text to its compare matrix.
 */
package ir.syrodex.retail.model;

public class ProductAttribute {
    private String attribute_id = "";
    private String attribute_group_id = "";
    private String group_name = "";
    private String name = "";
    private String text = "";

    public String getAttribute_id() {
        return attribute_id;
    }

    public String getAttribute_group_id() {
        return attribute_group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }


    public void setAttribute_id(String attribute_id) {
        this.attribute_id = attribute_id;
    }

    public void setAttribute_group_id(String attribute_group_id) {
        this.attribute_group_id = attribute_group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
