/*
 * Parses a JSON array of products, each with an id and a nested attribute list, into
 * ProductCompare objects. FillCompareMatrix then spreads their attributes into compareMatrix.
 * Import must run first. FillCompareMatrix reads the current list and also calls
 * GlobalVariables.compareProducts.Remove for products with no attributes.
 */
package ir.syrodex.retail.model;

import ir.syrodex.retail.infrastructure.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCompareList extends ArrayList<ProductCompare> {


    public MatrixString compareMatrix = new MatrixString();

    public void Import(String s){
        JSONArray jsonArray;
        JSONObject jsonRow;

        List<ProductCompare> temp;

        temp = new ArrayList<ProductCompare>();
        try {
            jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRow = jsonArray.getJSONObject(i);

                ProductCompare productCompare = new ProductCompare();
                productCompare.setProduct_id(jsonRow.getString("product_id"));

                ProductAttributeList productAttributeList = new ProductAttributeList();
                // Each row's list field is passed as text to ProductAttributeList.Import, which
                // sorts it by group id.
                productAttributeList.Import(jsonRow.getString("list"));

                productCompare.setProductAttributeList(productAttributeList);

                temp.add(productCompare);
            }



            // The new products are swapped in only after every row parsed, so a bad row leaves the
            // previous products in place.
            this.clear();
            this.addAll(temp);




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Returns true if any product had no attributes and was removed from the compare list
    public Boolean FillCompareMatrix(){
        ProductAttributeList productAttributeList;
        ProductAttribute productAttribute;
        Boolean HasBlank = false;

        for (int i=0;i<this.size();i++){

            String product_id = this.get(i).getProduct_id();
            productAttributeList = this.get(i).getProductAttributeList();

            if(productAttributeList.size()==0) {
                // The product stays in this list; only GlobalVariables.compareProducts is asked to
                // drop it, and its empty attribute loop below adds nothing.
                GlobalVariables.compareProducts.Remove(product_id);
                HasBlank = true;
            }

            for (int j=0;j<productAttributeList.size();j++){
                productAttribute = productAttributeList.get(j);

                String attribute_group_id = productAttribute.getAttribute_group_id();
                String group_name = productAttribute.getGroup_name();
                String name = productAttribute.getName();
                String text = productAttribute.getText();

                // Each attribute adds three entries: the group name under "G" plus the group id in
                // column "0", the attribute name in column "0", and the product's value in its
                // product-id column. For group 5, attribute 12 and product 7, the keys are G5/0,
                // 12/0 and 12/7.
                compareMatrix.addNew("G" + attribute_group_id,"0",group_name);
                compareMatrix.addNew(productAttribute.getAttribute_id(),"0",name);
                compareMatrix.addNew(productAttribute.getAttribute_id(),product_id,text);

            }
        }

        return HasBlank;

    }
}
