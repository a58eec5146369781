/*
 * Fills the list with Address objects parsed from a JSON object whose "list" array holds one
 * object per address.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends ArrayList<Address> {

    public void Import(String Data) {

        // Cleared first, so the list holds only this call's data, or nothing when Data cannot be
        // parsed.
        this.clear();

        try {
            JSONObject jsonResult = new JSONObject(Data);
            JSONArray jsonArray = jsonResult.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectRow = jsonArray.getJSONObject(i);

                Address address = new Address();
                // Every key is required: one missing key throws JSONException, which ends the loop
                // but keeps the addresses added before it.
                address.setAddress_id(jsonObjectRow.getString("address_id"));
                address.setCustomer_id(jsonObjectRow.getString("customer_id"));
                address.setFirstname(jsonObjectRow.getString("firstname"));
                address.setLastname(jsonObjectRow.getString("lastname"));
                address.setCompany(jsonObjectRow.getString("company"));
                address.setAddress_1(jsonObjectRow.getString("address_1"));
                address.setAddress_2(jsonObjectRow.getString("address_2"));
                address.setCity(jsonObjectRow.getString("city"));
                address.setPostcode(jsonObjectRow.getString("postcode"));
                address.setCountry_id(jsonObjectRow.getString("country_id"));
                address.setZone_id(jsonObjectRow.getString("zone_id"));
                address.setIsdefault(jsonObjectRow.getString("isdefault"));
                address.setFulladdress(jsonObjectRow.getString("fulladdress"));
                // getInt also accepts numeric text such as "12", but the key must be spelled
                // "City_id" with exactly this capitalisation.
                address.setCityId(jsonObjectRow.getInt("City_id"));

                this.add(address);
            }
        } catch (JSONException ex) {
            Log.d("AddressList_Import_Error", ex.getMessage());
        }
    }
}
