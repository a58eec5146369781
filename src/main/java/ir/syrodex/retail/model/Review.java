/*
 * Holds one product review as strings that start empty. The ids can only be set, while author,
 * text, rating and date can also be read back.
 */
package ir.syrodex.retail.model;

/**
 * One review of a product, filled by ReviewList.
 */
public class Review {

    private String review_id = "";
    private String product_id = "";
    private String customer_id = "";
    private String author = "";
    private String text = "";
    /**
     * rating is text; convert it before any numeric comparison or averaging.
     */
    private String rating = "";
    /**
     * Stored as given; no date parsing or conversion happens here.
     */
    private String persiandate = "";

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPersiandate() {
        return persiandate;
    }

    public void setPersiandate(String persiandate) {
        this.persiandate = persiandate;
    }
}
