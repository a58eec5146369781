/*
 * Holds one product option as string fields that start empty, together with its selectable values.
 * The values sit in the public product_option_value list, which callers fill and read directly.
 */
package ir.syrodex.retail.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a product (radio, select, checkbox, text, textarea...) with its values.
 */
public class ProductOption {

    private String product_option_id = "";
    private String option_id = "";
    private String name = "";
    /**
     * type is stored as free text; nothing here checks it against the known kinds.
     */
    private String type = "";
    private String value = "";
    /**
     * required is a string, not a boolean; this class does not interpret its value.
     */
    private String required = "";

    /**
     * Starts as an empty list rather than null, so callers can iterate it even when an option has
     * no values.
     */
    public List<ProductOptionValue> product_option_value = new ArrayList<ProductOptionValue>();

    public String getProduct_option_id() {
        return product_option_id;
    }

    public void setProduct_option_id(String product_option_id) {
        this.product_option_id = product_option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }
}
