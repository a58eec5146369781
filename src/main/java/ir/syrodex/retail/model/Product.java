/*
 * Models one catalog product parsed from a JSON response that has an info object, an images array,
 * and optional optionlist, related and timer entries. Import fills the fields and parses related
 * products through ProductList. The order limits minimum, maximum and step come either from the
 * response or from defaults based on minimum. getPriceFinal picks the discounted price when one is
 * set. getoptionDescString turns the optionDesc key-value list into quoted text.
 */
package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.KVList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    //region Properties
    private String product_id = "";
    private String image = "";
    private String price = "";
    private String priceWithDiscount = "";

    private String name = "";
    private int minimum = 0;
    /**
     * Defaults before Import are minimum 0, maximum 1000 and step 3; Import replaces all three.
     */
    private int maximum = 1000;
    private int step = 3;

    private String description = "";
    private String model = "";
    /**
     * Import never reads count; it starts at 1 and only setCount changes it.
     */
    private int count = 1;
    private int quantity = 0;
    private int optionexist = 0;
    private String stock_status = "";
    private ArrayList<String> images = new ArrayList<String>();
    private String producturl = "";
    private String option = "";

    /**
     * This default unit text is kept unless the response has a step key, which also brings
     * UnitText.
     */
    private String UnitText = "کیلوگرم";
    private String recurring_id = "";

    private String optionList = "";
    private ProductList relatedProducts = new ProductList();

    private int timer = 0;

    public KVList optionDesc = new KVList();

    //endregion

    public String getProduct_id() {
        return product_id;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }


    public String getUnitText() {
        return UnitText;
    }

    public int getOptionExist() {
        return optionexist;
    }

    public void setOptionExist(int optionexist) {
        this.optionexist = optionexist;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setUnitText(String unitText) {
        UnitText = unitText;
    }


    public void setoptionDesc(KVList desc){
        optionDesc = desc;
    }


    // Option descriptions as a JSON object with single quotes instead of double quotes
    public String getoptionDescString(){
        JSONObject jObject = new JSONObject();
        // An empty list gives an empty string, not "{}".
        if(!optionDesc.isEmpty()){
            for (int i=0;i< optionDesc.size();i++) {
                try {
                    // A failing entry, such as one with a null key or value, is skipped, and the
                    // other entries are still written.
                    jObject.put(optionDesc.get(i).Key.toString(), optionDesc.get(i).Value.toString());
                } catch (Exception e) {}
            }
            // Every double quote becomes a single quote, including any inside keys or values; for
            // example, color=red gives {'color':'red'}.
            return jObject.toString().replace("\"","'");
        }

        return "";
    }


    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }


    public String getOptionList() {
        return optionList;
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    public ProductList getRelatedProducts() {
        return relatedProducts;
    }

    public String getPriceFinal() {
        // An empty discount means no discount: price 1000 with discount "" returns 1000, and with
        // discount "800" returns 800.
        if(getPriceWithDiscount().equals(""))
            return getPrice();
        else
            return getPriceWithDiscount();
    }

    public void Import(String s){
        JSONObject jsonResponse;
        JSONObject product_info;
        JSONArray product_images;
        try {
            jsonResponse = new JSONObject(s);
            product_info = jsonResponse.getJSONObject("info");
            product_images = jsonResponse.getJSONArray("images");

            setProduct_id(product_info.getString("product_id"));
            setImage(DownloadImg.URLEncoder(product_info.getString("image")));
            setPrice(product_info.getString("price"));
            setName(product_info.getString("name"));
            setDescription(product_info.getString("description"));
            setModel(product_info.getString("model"));
            // quantity, minimum and optionexist must be integer text. Otherwise Integer.valueOf
            // throws NumberFormatException, which the JSONException catch does not cover, so the
            // exception leaves this method.
            setQuantity(Integer.valueOf(product_info.getString("quantity")));
            setminimum(Integer.valueOf(product_info.getString("minimum")));

            setOptionExist(Integer.valueOf(product_info.getString("optionexist")));

            // The step key decides where the limits come from. With it, maximum, step and UnitText
            // all come from the response and must all be present. Without it, maximum becomes
            // 99999 and step equals minimum, so minimum "2" gives step 2.
            if(product_info.has("step")){
                setmaximum(Integer.valueOf(product_info.getString("maximum")));
                setstep(Integer.valueOf(product_info.getString("step")));
                setUnitText(product_info.getString("UnitText"));
            }else{
                setmaximum(99999);
                setstep(Integer.valueOf(product_info.getString("minimum")));
            }


            // Optional keys are checked with has, so a missing one leaves the field at its prior
            // value instead of throwing.
            if(product_info.has("stock_status")) {
                setStock_status(product_info.getString("stock_status"));
            }
            if(product_info.has("producturl")) {
                setProducturl(product_info.getString("producturl"));
            }

            if(product_info.has("pricewithdiscount")) {
                setPriceWithDiscount(product_info.getString("pricewithdiscount"));
            }

            if(jsonResponse.has("optionlist")) {
                setOptionList(jsonResponse.getString("optionlist"));
            }

            if(jsonResponse.has("related")) {
                // A new list replaces the old one only when related is present; otherwise the
                // earlier related products remain.
                relatedProducts = new ProductList();
                relatedProducts.Import(jsonResponse.getString("related"));
            }
            if(jsonResponse.has("timer")) {
                setTimer(Integer.valueOf(jsonResponse.getString("timer")));
            }

            // The list is cleared before refilling so a second Import does not append to the first
            // set of images. Each image passes through DownloadImg.URLEncoder, like the main
            // image.
            images.clear();
            for (int i = 0; i < product_images.length(); i++) {
                JSONObject image = product_images.getJSONObject(i);
                getImages().add(DownloadImg.URLEncoder(image.getString("image")));
            }



        } catch (JSONException e) {
            // Any JSONException stops parsing at that key, and fields set before it keep their new
            // values.
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }

    public int getminimum() {
        return minimum;
    }
    public int getmaximum() {
        return maximum;
    }
    public int getstep() {
        return step;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setminimum(int minimum) {
        this.minimum = minimum;
    }

    public void setmaximum(int maximum) {
        this.maximum = maximum;
    }
    public void setstep(int step) {
        this.step = step;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }


    public String getProducturl() {
        return producturl;
    }

    public void setProducturl(String producturl) {
        this.producturl = producturl;
    }


    public String getPriceWithDiscount() {
        return priceWithDiscount;
    }

    public void setPriceWithDiscount(String priceWithDiscount) {
        this.priceWithDiscount = priceWithDiscount;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }


    public String getRecurring_id() {
        return recurring_id;
    }
    public void setRecurring_id(String recurring_id) {
        this.recurring_id = recurring_id;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

}
