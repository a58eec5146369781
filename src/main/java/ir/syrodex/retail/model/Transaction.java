/*
 * Holds one customer transaction read from a JSON object, with the raw input kept alongside the
 * parsed fields.
 */
package ir.syrodex.retail.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    private String transactionId;
    private String orderId;
    private String customerId;
    private String Description;
    private String Amount;
    private String dateAdded;

    private String tfid;

    /**
     * Raw text last passed to Import. It is stored before parsing, so it is kept even when parsing
     * fails.
     */
    public String JsonOriginal= "";

    /**
     * Maps customer_transaction_id to transactionId and tf_id to tfid; the other fields match
     * their key names. Fields are set in order, so a JSONException on a missing key leaves the
     * earlier fields updated and the later ones as before. The error is only printed.
     */
    public void Import(String json) {

        JsonOriginal = json;

		JSONObject obj;
		try {
			obj = new JSONObject(json);

            this.setTransactionId(obj.getString("customer_transaction_id"));
            this.setOrderId(obj.getString("order_id"));
            this.setCustomerId(obj.getString("customer_id"));
            this.setDescription(obj.getString("description"));
            this.setAmount(obj.getString("amount"));
            this.setDateAdded(obj.getString("date_added"));

            this.settfId(obj.getString("tf_id"));


		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String gettfId() {
        return tfid;
    }

    public void settfId(String tfid_) {
        this.tfid = tfid_;
    }
}
