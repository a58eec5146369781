package ir.syrodex.retail.model;

/**
 * One total line of an order (sub-total, shipping, total...). The value is numeric.
 */
public class OrderTotal {

    private String title;
    private String value;

    public OrderTotal(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
