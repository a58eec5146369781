/*
 * Parses a product's selectable options from JSON and turns the user's choices in input widgets
 * back into JSON. Import fills the list. The AddElement overloads register the widgets, whose tags
 * must hold the product_option_id. ExportElement or ExportElementDescription then reads each
 * widget and looks up its option with FindBy. ExportElement keys the result by option id and uses
 * value ids, while ExportElementDescription keys it by option name and uses displayed texts. The
 * Activity passed in is used to find the checked radio button by its view id.
 */
package ir.syrodex.retail.model;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOptionList extends ArrayList<ProductOption> {

	/**
	 * Widgets registered through AddElement. Both export methods read them grouped by type: text
	 * fields, then radio groups, checkbox groups and spinners.
	 */
	private List<EditText> listEditText = new ArrayList<EditText>();
	private List<RadioGroup> listRadioGroup = new ArrayList<RadioGroup>();
	private List<CheckBoxGroup> listCheckBoxGroup = new ArrayList<CheckBoxGroup>();
	private List<Spinner> listSpinner = new ArrayList<Spinner>();
    Activity MyActivity;


    public ProductOptionList(Activity ac)
    {
        this.MyActivity = ac;
    }

	/**
	 * Parses into a temporary list and replaces the contents only after the whole array has
	 * parsed. On a JSONException the previous options stay as they were, and the stack trace is
	 * printed.
	 */
	public void Import(String json) {

        List<ProductOption> tmpList = new ArrayList<ProductOption>();

        JSONArray arr;
		try {
			arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                ProductOption po = new ProductOption();

				po.setProduct_option_id(obj.getString("product_option_id"));
				po.setOption_id(obj.getString("option_id"));
				po.setName(obj.getString("name"));
				po.setType(obj.getString("type"));
				po.setValue(obj.getString("value"));
				po.setRequired(obj.getString("required"));

                po.product_option_value = new ArrayList<ProductOptionValue>();

                // The option values are read as text and parsed again as a nested JSON array of
                // value objects, each needing all six keys read below.
                JSONArray arrOptV = new JSONArray(obj.getString("product_option_value"));
                for (int i1 = 0; i1 < arrOptV.length(); i1++) {

                    JSONObject objOptV = arrOptV.getJSONObject(i1);
                    ProductOptionValue pop = new ProductOptionValue();

                    pop.setProduct_option_value_id(objOptV.getString("product_option_value_id"));
                    pop.setOption_value_id(objOptV.getString("option_value_id"));
                    pop.setName(objOptV.getString("name"));
                    pop.setImage(objOptV.getString("image"));
                    pop.setPrice(objOptV.getString("price"));
                    pop.setPrice_prefix(objOptV.getString("price_prefix"));

                    po.product_option_value.add(pop);
                }

                tmpList.add(po);
            }

            this.clear();
            this.addAll(tmpList);
        
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}

    /**
     * Searches linearly by product_option_id. When nothing matches it returns a fresh
     * ProductOption rather than null, so callers can use its getters without a null check.
     */
    private ProductOption FindBy(String product_option_id)
    {
        for (int i=0;i<this.size();i++)
            if(this.get(i).getProduct_option_id().equals(product_option_id))
                return this.get(i);

        return new ProductOption();
    }

	public void AddElement(EditText value) {
		this.listEditText.add(value);
	}
	
	public void AddElement(RadioGroup value) {
		this.listRadioGroup.add(value);
	}
	
	public void AddElement(CheckBoxGroup value) {
		this.listCheckBoxGroup.add(value);
	}
	
	public void AddElement(Spinner value) {
		this.listSpinner.add(value);
	}


	/**
	 * Builds an object keyed by product_option_id. The value is the field's text, the checked
	 * radio button's tag, an array of checked boxes' tags, or the chosen spinner value's
	 * product_option_value_id. A required option left empty is not written, and its name is kept
	 * as the error; if several are empty, the last one checked wins, and that name is returned
	 * instead of the JSON. On a JSONException the result is "[]".
	 */
	public String ExportElement() {
		try {
			JSONObject jsonOb = new JSONObject();
            String Error = "";

			for(int k=0;k<this.listEditText.size();k++){
				EditText ed = this.listEditText.get(k);
                ProductOption po = FindBy(ed.getTag().toString());

                if(po.getRequired().equals("1") && ed.getText().toString().trim().equals("")){
                    Error = getErrorMsg(po.getName());
                }
                else
                    jsonOb.put(ed.getTag().toString(),ed.getText().toString());
			}
		
			for(int k=0;k<this.listRadioGroup.size();k++){
				RadioGroup ra = this.listRadioGroup.get(k);
                ProductOption po = FindBy(ra.getTag().toString());

                if(po.getRequired().equals("1") && ra.getCheckedRadioButtonId() == -1){
                    Error = getErrorMsg(po.getName());
                }
                else
                {
                    // Looks up the checked button in the Activity by its id. When nothing is
                    // checked in an optional group, no view is found and the option is left out.
                    RadioButton rb = MyActivity.findViewById(ra.getCheckedRadioButtonId());
					if(rb != null)
						jsonOb.put(ra.getTag().toString(),rb.getTag());
                }
			}

			for(int k=0;k<this.listCheckBoxGroup.size();k++){

				JSONArray jArray = new JSONArray();
                CheckBoxGroup cb = this.listCheckBoxGroup.get(k);
                ProductOption po = FindBy(cb.getTag().toString());

                // Collects the tags of all checked boxes in this group; an empty array is still
                // written when the option is not required.
                for(int i=0;i<cb.size();i++)
				{
					if(cb.get(i).isChecked())
						jArray.put(cb.get(i).getTag().toString());
				}
				
				if(po.getRequired().equals("1") && jArray.length() == 0)
                    Error = getErrorMsg(po.getName());
                else
                    jsonOb.put(this.listCheckBoxGroup.get(k).getTag().toString(), jArray);
			}

            for(int k=0;k<this.listSpinner.size();k++){

                Spinner sp = this.listSpinner.get(k);
                String ProductOptionID = sp.getTag().toString();
                ProductOption po = FindBy(sp.getTag().toString());

                int selectedItem = sp.getSelectedItemPosition();

                // The first spinner entry is a placeholder, so values are offset by one
                if ( selectedItem > 0)
                {
                    // Position 2 maps to product_option_value index 1. A position past the end of
                    // that list throws IndexOutOfBoundsException, which the JSONException handler
                    // does not catch.
                    jsonOb.put(ProductOptionID, FindBy(ProductOptionID).product_option_value.get(selectedItem-1).getProduct_option_value_id());
                }
                else if(po.getRequired().equals("1"))
                    Error = getErrorMsg(po.getName());
            }

			Log.d("ProductOptionList",jsonOb.toString());

            if(Error.equals(""))
			    return jsonOb.toString();
            else
                return Error;

		} catch (JSONException e) {
			Log.d("ProductOptionList_Error",e.getMessage());
		}
		return "[]";
	}

    /**
     * Builds a readable version keyed by option name. The value is the field's text, the checked
     * button's text, the checked boxes' texts, or the chosen spinner value's name. Required
     * options left empty are not written. Any exception is logged, and "[]" is returned.
     */
    public String ExportElementDescription() {

        JSONObject jsonOb = new JSONObject();

        try {

            String Error = "";

            for(int k=0;k<this.listEditText.size();k++){
                EditText ed = this.listEditText.get(k);
                ProductOption po = FindBy(ed.getTag().toString());

                if(po.getRequired().equals("1") && ed.getText().toString().trim().equals("")){
                    Error = getErrorMsg(po.getName());
                }
                else
                    jsonOb.put(po.getName(),ed.getText().toString());
            }

            for(int k=0;k<this.listRadioGroup.size();k++){
                RadioGroup ra = this.listRadioGroup.get(k);
                ProductOption po = FindBy(ra.getTag().toString());

                if(po.getRequired().equals("1") && ra.getCheckedRadioButtonId() == -1){
                    Error = getErrorMsg(po.getName());
                }
                else
                {
                    RadioButton rb = MyActivity.findViewById(ra.getCheckedRadioButtonId());
                    if(rb != null)
                        jsonOb.put(po.getName(),rb.getText().toString());
                }
            }

            for(int k=0;k<this.listCheckBoxGroup.size();k++){

                JSONArray jArray = new JSONArray();
                CheckBoxGroup cb = this.listCheckBoxGroup.get(k);
                ProductOption po = FindBy(cb.getTag().toString());

                for(int i=0;i<cb.size();i++)
                {
                    if(cb.get(i).isChecked())
                        jArray.put(cb.get(i).getText().toString());
                }

                // The checked texts are stored as the array's string form, such as ["Red","Blue"]
                // inside a string, not as a nested array.
                if(po.getRequired().equals("1") && jArray.length() == 0)
                    Error = getErrorMsg(po.getName());
                else
                    jsonOb.put(po.getName(),jArray.toString());
            }

            for(int k=0;k<this.listSpinner.size();k++){

                Spinner sp = this.listSpinner.get(k);
                String ProductOptionID = sp.getTag().toString();
                ProductOption po = FindBy(sp.getTag().toString());

                int selectedItem = sp.getSelectedItemPosition();

                if ( selectedItem > 0)
                    jsonOb.put(po.getName(), FindBy(ProductOptionID).product_option_value.get(selectedItem-1).getName());
                else if(po.getRequired().equals("1"))
                    Error = getErrorMsg(po.getName());
            }

            Log.d("ProductOptionList",jsonOb.toString());

            if(Error.equals(""))
                return jsonOb.toString();
            else
                return jsonOb.toString();

        } catch (Exception e) {
            Log.d("ProductOptionList_Error",e.getMessage());
        }
        return "[]";
    }

    /**
     * Returns the option name unchanged, so the error the export methods report is just that name.
     */
    private String getErrorMsg(String name)
    {
        return name;
    }

}
