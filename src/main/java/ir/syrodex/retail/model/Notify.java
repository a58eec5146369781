/*
 * Holds one notification parsed from JSON: id, name, subject, body, link, product id and image,
 * all read from an info object, plus the raw JSON text itself. Every field starts as an empty
 * string, so the getters return empty text rather than null until Import sets them.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import ir.syrodex.retail.infrastructure.DownloadImg;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify {


    private String notifyid="";
    private String name="";
    private String subject="";
    private String body="";
    private String link="";
    private String ProductID="";
    private String img="";
    private String json = "";

    public Notify(){

    }

    public void Import(String _json){
        JSONObject jsonResponse;
        // Concatenation turns a null argument into the text "null", so trim() below cannot throw.
        // That text is not empty, so it is stored and then fails to parse.
        _json = "" + _json;
        Log.d("Notify_Import", _json);
        if(!_json.trim().isEmpty()) {
            // The raw text is kept before parsing, so getJson returns it even when the parse below
            // fails.
            this.json = _json;
            try {
                jsonResponse = new JSONObject(_json);
                JSONObject u = jsonResponse.getJSONObject("info");
                // The setters run in order, so if a key is missing, the fields already set keep
                // their new values and the later fields keep their prior values.
                setNotifyid(u.getString("id"));
                setName(u.getString("name"));
                setSubject(u.getString("subject"));
                setBody(u.getString("body"));
                setLink(u.getString("link"));
                setProductID(u.getString("pid"));
                setImg(DownloadImg.URLEncoder(u.getString("img")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getNotifyid() {
        return notifyid;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public void setNotifyid(String notifyid) {
        this.notifyid = notifyid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getLink() {
        return link;
    }

    public String getProductID() {
        return ProductID;
    }

    public String getImg() {
        return img;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
