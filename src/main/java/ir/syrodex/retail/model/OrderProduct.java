package ir.syrodex.retail.model;

/**
 * One row of an order's products table: name, quantity and total.
 */
public class OrderProduct {

    private String name;
    private String quantity;
    private String total;

    public OrderProduct(String name, String quantity, String total) {
        this.name = name;
        this.quantity = quantity;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }
}
