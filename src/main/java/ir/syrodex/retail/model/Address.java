/*
 * Holds one address record as strings plus an integer city id, filled through setters and read
 * through getters. Every field starts as empty text or zero rather than null, so a partly filled
 * address still gives safe defaults to its readers.
 */
package ir.syrodex.retail.model;

/**
 * One address of the customer's address book, filled by AddressList.
 */
public class Address {

    /**
     * Ids are kept as text, not numbers; an address that was never filled has an empty id.
     */
    private String address_id = "";
    private String customer_id = "";
    private String firstname = "";
    private String lastname = "";
    private String company = "";
    private String address_1 = "";
    private String address_2 = "";
    private String city = "";
    private String postcode = "";
    private String country_id = "";
    private String zone_id = "";
    /**
     * isdefault is a string flag; nothing in this class interprets its value.
     */
    private String isdefault = "";
    /**
     * fulladdress is stored as given and is not assembled from the other fields here.
     */
    private String fulladdress = "";
    /**
     * The only numeric field, 0 until setCityId is called.
     */
    private int city_id = 0;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress_1() {
        return address_1;
    }

    public void setAddress_1(String address_1) {
        this.address_1 = address_1;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getFulladdress() {
        return fulladdress;
    }

    public void setFulladdress(String fulladdress) {
        this.fulladdress = fulladdress;
    }

    /**
     * The city id is read with getcity_id and written with setCityId; callers must use these exact
     * names.
     */
    public int getcity_id() {
        return city_id;
    }

    public void setCityId(int city_id) {
        this.city_id = city_id;
    }
}
