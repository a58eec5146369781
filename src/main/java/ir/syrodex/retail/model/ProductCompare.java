/*
 * Pairs a product id with its attribute list for comparison, and the list starts as an empty
 * ProductAttributeList. ProductCompareList fills both values from each row of its JSON array.
 */
package ir.syrodex.retail.model;

public class ProductCompare {
    private String product_id = "";
    private ProductAttributeList productAttributeList = new ProductAttributeList();
    private String product_price = "";

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public ProductAttributeList getProductAttributeList() {
        return productAttributeList;
    }

    public void setProductAttributeList(ProductAttributeList productAttributeList) {
        this.productAttributeList = productAttributeList;
    }

}
