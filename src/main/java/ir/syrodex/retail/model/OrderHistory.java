/*
 * Represents one entry in an order's status history: dates, status, comment and notify flag, all
 * kept as strings. Import fills every field from a JSON object. The three-argument constructor
 * sets only the Persian date, the status and the comment, and leaves dateAdded and notify null.
 * additionalProperties is a separate name-to-value map that only setAdditionalProperty writes.
 */
package ir.syrodex.retail.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory {

    private String dateAdded;
    private String status;
    private String comment;
    private String notify;
    private String persianDateAdded;

    /**
     * The map is created with the object, and getAdditionalProperties returns this same map, so
     * changes callers make to it go into this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public OrderHistory() {
    }

    /**
     * @param persianDateAdded
     * @param status
     * @param comment
     */
    public OrderHistory(String persianDateAdded, String status, String comment) {
        this.setPersianDateAdded(persianDateAdded);
        this.setStatus(status);
        this.setComment(comment);
    }


    public void Import(String s){
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(s);
            // A missing key throws at that step, so the fields before it are set and those after
            // it keep their earlier values. The exception is printed, not rethrown.
            setDateAdded(jsonObject.getString("date_added"));
            setStatus(jsonObject.getString("status"));
            setComment(jsonObject.getString("comment"));
            setNotify(jsonObject.getString("notify"));
            setPersianDateAdded(jsonObject.getString("persian_date_added"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getPersianDateAdded() {
        return persianDateAdded;
    }

    public void setPersianDateAdded(String persianDateAdded) {
        this.persianDateAdded = persianDateAdded;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
