/*
 * Holds one selectable value of a product option as strings that are all empty until set. The
 * price and its prefix are kept apart and never combined here.
 */
package ir.syrodex.retail.model;

/**
 * One value of a product option. A price of "false" means no surcharge.
 */
public class ProductOptionValue {

    private String product_option_value_id = "";
    private String option_value_id = "";
    private String name = "";
    private String image = "";
    /**
     * Kept as text, so parse it as a number only after ruling out the non-numeric value noted
     * above.
     */
    private String price = "";
    /**
     * Stored separately from price and never applied to it in this class.
     */
    private String price_prefix = "";

    public String getProduct_option_value_id() {
        return product_option_value_id;
    }

    public void setProduct_option_value_id(String product_option_value_id) {
        this.product_option_value_id = product_option_value_id;
    }

    public void setOption_value_id(String option_value_id) {
        this.option_value_id = option_value_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_prefix() {
        return price_prefix;
    }

    public void setPrice_prefix(String price_prefix) {
        this.price_prefix = price_prefix;
    }
}
