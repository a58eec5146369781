/*
 * Rebuilds the list from a top-level JSON array of categories, encoding each image with
 * DownloadImg.URLEncoder.
 */
package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.Lib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatList extends ArrayList<Cat> {

    public void Import(String Data) {

        // A parse error stops the loop and keeps the categories added before it.
        this.clear();

        try {
            JSONArray jsonArray = new JSONArray(Data);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectRow = jsonArray.getJSONObject(i);

                Cat cat = new Cat();
                cat.setCategory_id(jsonObjectRow.getString("category_id"));
                cat.setImage(DownloadImg.URLEncoder(jsonObjectRow.getString("image")));
                cat.setParent_id(jsonObjectRow.getString("parent_id"));
                // Lib.S turns any Latin digits in the name into Persian ones, so names are stored
                // ready for display.
                cat.setName(Lib.S(jsonObjectRow.getString("name")));

                this.add(cat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
