/*
 * Parses a JSON array of attribute rows into ProductAttribute objects, passing group name, name
 * and text through Lib.S, and orders them by attribute group id. The rows are built in a separate
 * list and swapped in only after the whole array has parsed and been sorted.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import ir.syrodex.retail.infrastructure.Lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAttributeList extends ArrayList<ProductAttribute> {
    public void Import(String s){
        JSONArray jsonArray;
        JSONObject jsonRow;
        Log.d("ProductAttributeList",s);
        List<ProductAttribute> temp;

        temp = new ArrayList<ProductAttribute>();
        try {
            jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);

                ProductAttribute productAttribute = new ProductAttribute();
                productAttribute.setAttribute_id(jsonRow.getString("attribute_id"));
                productAttribute.setAttribute_group_id(jsonRow.getString("attribute_group_id"));
                productAttribute.setGroup_name(Lib.S(jsonRow.getString("group_name")));
                productAttribute.setName(Lib.S(jsonRow.getString("name")));
                productAttribute.setText(Lib.S(jsonRow.getString("text")));

                temp.add(productAttribute);
            }
            // Sort by attribute group id, descending
            Collections.sort(temp,new Comparator<ProductAttribute>(){
                public int compare(ProductAttribute f1,ProductAttribute f2)
                {
                    // Group ids compare as strings, so the order is lexicographic and descending:
                    // "9" comes before "10" because "9" is greater than "10" as text.
                    return f2.getAttribute_group_id().compareTo(f1.getAttribute_group_id());
                } });


            // This is reached only when every row parsed, so a bad row leaves the list's previous
            // contents unchanged.
            this.clear();
            this.addAll(temp);




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
