/*
 * Collects the choices made while preparing an order: order id, shipping and payment address ids,
 * coupon, voucher, shipping and payment method ids, a comment, and an offline address as JSON
 * text. It also carries the shipping cost, the available shipping and payment methods as KVList
 * objects, and the resulting Order. There is no logic linking the fields; callers set and read
 * them directly, some through getters and some as public fields.
 */
package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.KVList;

public class OrderPreparingInfo {
    /**
     * The id and text fields start as empty strings, not null, so callers can test them with
     * isEmpty or equals without a null check.
     */
    private String OrderID = "";
    private String ShippingAddressID = "";
    private String PaymentAddressID = "";
    private String Coupon = "";
    private String Voucher = "";
    private String ShippingMethodID = "";
    private String PaymentMethodID = "";
    private String Comment = "";
    private String OfflineAddressJSON = "";

    /**
     * The cost is kept as text starting at "0", not as a number.
     */
    public String ShippingCost = "0";
    public KVList ShippingMethods = new KVList();
    public KVList PaymentMethods = new KVList();
    public Order finalOrder = new Order();


    public String getShippingAddressID() {
        return ShippingAddressID;
    }

    public void setShippingAddressID(String shippingAddressID) {
        ShippingAddressID = shippingAddressID;
    }

    public String getPaymentAddressID() {
        return PaymentAddressID;
    }

    public void setPaymentAddressID(String paymentAddressID) {
        PaymentAddressID = paymentAddressID;
    }

    public String getCoupon() {
        return Coupon;
    }

    public void setCoupon(String coupon) {
        Coupon = coupon;
    }

    public String getVoucher() {
        return Voucher;
    }

    public void setVoucher(String voucher) {
        Voucher = voucher;
    }

    public String getShippingMethodID() {
        return ShippingMethodID;
    }

    public void setShippingMethodID(String shippingMethodID) {
        ShippingMethodID = shippingMethodID;
    }

    public String getPaymentMethodID() {
        return PaymentMethodID;
    }

    public void setPaymentMethodID(String paymentMethodID) {
        PaymentMethodID = paymentMethodID;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }


    public String getOfflineAddressJSON() {
        return OfflineAddressJSON;
    }

    public void setOfflineAddressJSON(String offlineAddressJSON) {
        OfflineAddressJSON = offlineAddressJSON;
    }


}
