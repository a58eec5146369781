/*
 * Parses one order from a JSON string into header strings and three lists: products, totals and
 * history entries. Import reads the header fields, then hands products and totals to
 * ImportPreOrder, then reads histories. ImportPreOrder can also be called on its own for an order
 * that is not placed yet. Parse errors are caught and printed, not thrown, so an order can come
 * back partly filled.
 */
package ir.syrodex.retail.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    private String orderId = "";
    private String persianDateAdded = "";
    private String status = "";
    private String total = "0";
    private String deliverySHDate = "";
    private String deliveryTime = "";

    public List<OrderProduct> orderProductList = new ArrayList<OrderProduct>();
    public List<OrderTotal> orderTotalList = new ArrayList<OrderTotal>();
    /**
     * ImportPreOrder clears products and totals before filling them, while histories are only ever
     * appended to.
     */
    public List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();

    /**
     * Holds the raw input even when parsing fails.
     */
    public String JsonOriginal = "";

    /**
     * A whole order: order_id, persian_date_added, status and total are required, the delivery
     * date and time optional, then its products, totals and histories.
     */
    public void Import(String json) {

        JsonOriginal = json;

        try {
            JSONObject obj = new JSONObject(json);

            // getString throws when a key is missing, so if any of these four is absent the parse
            // stops and every field after it keeps its default.
            orderId = obj.getString("order_id");
            persianDateAdded = obj.getString("persian_date_added");
            status = obj.getString("status");
            total = obj.getString("total");
            // optString gives "" for a missing key, so an order without a delivery date or time is
            // still accepted.
            deliverySHDate = obj.optString("delivery_date");
            deliveryTime = obj.optString("delivery_time");

            // The same text is parsed again for products and totals. An error there is caught
            // inside ImportPreOrder, so histories are still read afterwards.
            ImportPreOrder(json);

            // histories is required; without it the catch below ends the import with the header,
            // products and totals already set.
            JSONArray histories = obj.getJSONArray("histories");
            for (int i = 0; i < histories.length(); i++) {
                OrderHistory history = new OrderHistory();
                history.Import(histories.getJSONObject(i).toString());
                orderHistoryList.add(history);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The products and totals of an order not placed yet; the order id stays empty.
     */
    public void ImportPreOrder(String json) {

        // Cleared before parsing, so after a failed parse these lists hold nothing from an earlier
        // call, only the rows read before the error.
        orderProductList.clear();
        orderTotalList.clear();

        try {
            JSONObject obj = new JSONObject(json);

            JSONArray products = obj.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject row = products.getJSONObject(i);
                // Each row needs name, quantity and total. A row missing one ends the loop there,
                // keeping the earlier rows and skipping totals entirely.
                orderProductList.add(new OrderProduct(row.getString("name"), row.getString("quantity"), row.getString("total")));
            }

            JSONArray totals = obj.getJSONArray("totals");
            for (int i = 0; i < totals.length(); i++) {
                JSONObject row = totals.getJSONObject(i);
                orderTotalList.add(new OrderTotal(row.getString("title"), row.getString("value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPersianDateAdded() {
        return persianDateAdded;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public String getDeliverySHDate() {
        return deliverySHDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }
}
