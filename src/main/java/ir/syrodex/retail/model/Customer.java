/*
 * Holds the signed-in customer's profile and cart, parsed from the server's JSON reply. The raw
 * reply is kept in Json so the cart can later be written back into it: clearCarts empties both,
 * and SodaifUpdateCart stores the current carts list through ProductList.Export. IsLogin also
 * needs the password that CustomerHelper has saved.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import ir.syrodex.retail.infrastructure.CustomerHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    private String customer_id="";
    private String customer_group_id="";
    private String firstname="";
    private String lastname="";
    private String email="";
    private String telephone="";
    private String username="";
    private String Credit="";
    private String Json="";


/**
 * clearCarts and setCarts replace this reference outright, so a caller holding the old list does
 * not see later changes.
 */
private ProductList carts=new ProductList();



    public String Import(String data) {
        String check="";
        // Concatenation turns null into "null", which is not blank, so it reaches the parser and
        // fails there.
        data=""+data;
        if (!data.trim().isEmpty()) {

            // Json is stored before parsing, so even text that fails to parse replaces it.
            Json=data;
            try {
                JSONObject jsonResult = new JSONObject(data);
                if(jsonResult.has("info")) {
                    JSONObject info = jsonResult.getJSONObject("info");




                    {
                        // The six profile keys are required; a missing one throws, skipping the
                        // cart and message, and keeps whichever fields were set before it.
                        this.setCustomer_id(info.getString("customer_id"));
                        this.setFirstname(info.getString("firstname"));
                        this.setLastname(info.getString("lastname"));
                        this.setTelephone(info.getString("telephone"));
                        this.setCustomer_group_id(info.getString("customer_group_id"));
                        this.setEmail(info.getString("email"));
                        // credit and username are optional but share one try, so a missing credit
                        // leaves username unread too.
                        try {
                            this.setCredit(info.getString("credit"));
                            this.setUsername(info.getString("username"));
                        }catch (JSONException e){

                        }

                        // When an info object is present, the cart key is required as well.
                        String dataCart = jsonResult.getString("cart");

                        carts.Import(dataCart);
                    }

                }

                if(jsonResult.has("message")) {
                    // Returns the server's message, or "" when there is none or parsing failed
                    // before reaching it.
                    check = jsonResult.getString("message");
                }

            } catch (JSONException ex) {
                Log.d("Customer_Import_Error", ex.getMessage());
            }

        }
        return check;
    }

    public Boolean IsLogin() {
        String p = CustomerHelper.LoadPassword();
        // Both the parsed customer id and the saved password must be non-empty.
        return (!customer_id.equals("") && !p.equals("") );
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getCredit() {
        return Credit;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUsername() {
        return username;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    public void setUsername(String username) {
        this.username = username;
    }


    public void setEmail(String email) {
        this.email = email;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getJson() {
        return Json;
    }

    public ProductList getCarts() {
        return carts;
    }

    public void setCarts(ProductList carts) {
        this.carts = carts;
    }
    public void clearCarts(){
        try {
            // If Json does not parse, the exception comes before carts is reset, so nothing
            // changes.
            JSONObject jsonResult = new JSONObject(Json);
            carts=new ProductList();
            // After this, the stored reply holds the text "[]" under cart.
            jsonResult.put("cart","[]");
            Json=jsonResult.toString();
        }catch (JSONException ex){
            Log.d("Customer_Cart_Error", ex.getMessage());
        }
    }
    public void SodaifUpdateCart(){
        if(Json==""){
           // With no stored reply, a template with blank info fields and an empty cart gives the
           // export a place to go.
           Json="{\"info\":{\"customer_id\":\"\",\"customer_group_id\":\"\",\"store_id\":\"0\",\"firstname\":\"\",\"lastname\":\"\",\"email\":\"\",\"telephone\":\"\",\"fax\":\"\",\"password\":\"\",\"salt\":\"\",\"cart\":\"a:0:{}\",\"wishlist\":\"\",\"newsletter\":\"0\",\"address_id\":\"\",\"custom_field\":\"\",\"ip\":\"\",\"status\":\"\",\"approved\":\"\",\"safe\":\"\",\"token\":\"\",\"date_added\":\"8\",\"username\":\"\"},\"cart\":[]}";
        }
        try {
            JSONObject jsonResult = new JSONObject(Json);
            // Export writes the current carts list and replaces whatever cart the stored reply
            // held.
            jsonResult.put("cart",getCarts().Export());
            Json=jsonResult.toString();
        }catch (JSONException ex){
            Log.d("Customer_Cart_Error", ex.getMessage());
        }
    }


    public String getCustomer_group_id() {
        return customer_group_id;
    }

    public void setCustomer_group_id(String customer_group_id) {
        this.customer_group_id = customer_group_id;
    }
}
