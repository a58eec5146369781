/*
 * Lets the user enter a new address or edit an existing one, then returns it to the calling
 * activity as a JSON string. In onCreate, the activity binds the views, reads an optional
 * "AddressId" extra and the logged-in customer's id, and prefills the form from the static
 * SelectedAddress when that id is non-empty. Choosing one particular zone in the city spinner
 * fills the address field with a fixed text and locks it. Save checks the fields in order, then
 * puts the JSON under "AddressEditData", sets RESULT_OK and finishes; nothing is stored here.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Address;
import ir.syrodex.retail.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity {

	/**
	 * The caller sets this before starting the activity; it is read only when the "AddressId"
	 * extra is non-empty.
	 */
	public static Address SelectedAddress = new Address ();

	private JsonDownloader JDownloader = new JsonDownloader (this);

	private Handler handler;
	private EditText txtEditName, txtEditLastName, txtEditAddress1;

	private Spinner txtEditCity;

	private Button btEdit;

	private Switch txtEditIsDefault;

	/**
	 * An empty AddressId marks a new address; the value is sent back unchanged as "address_id".
	 */
	private String AddressId = "", CustomerId = "";
	private Typeface typeface;

    private Activity MyActivity;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so the window is switched to right-to-left before the layout is set.
        forceRTLIfSupported ();
		setContentView (R.layout.activity_address_edit);

		super.onCreate (savedInstanceState);

		txtEditCity = findViewById (R.id.txtEditCity);
		// The listener uses txtEditAddress1, which is only assigned further down in onCreate.
		txtEditCity.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Object obj = parent.getItemAtPosition (position);
				if (obj != null) {
					String selectedZone = obj.toString ();

					// This zone gets a fixed address that the user cannot edit
					if (selectedZone.equals ("پارک فناوری پردیس")) {
						txtEditAddress1.setText ("فروشگاه رفاهی پارک فناوری پردیس");
						txtEditAddress1.setEnabled (false);
					} else if (!txtEditAddress1.isEnabled ()) {
						// Leaving that zone clears its fixed text; a typed or saved address stays.
						txtEditAddress1.setText ("");
						txtEditAddress1.setEnabled (true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Lib.setTitle (this, getString (R.string.AddressAddEdit));

		txtEditName = findViewById (R.id.txtEditName);
		txtEditLastName = findViewById (R.id.txtEditLastName);
		txtEditAddress1 = findViewById (R.id.txtEditAddress1);
		txtEditIsDefault = findViewById (R.id.txtEditIsDefault);
		btEdit = findViewById (R.id.btEdit);


		Bundle bundle = getIntent ().getExtras ();
		if (bundle != null) {
			AddressId = bundle.getString ("AddressId");
		}

		Customer obj = CustomerHelper.LoadCustomerInfo ();
		CustomerId = obj.getCustomer_id ();

		MyActivity = this;

		typeface = Typeface.createFromAsset (getAssets (),
				"customfont.ttf");

		btEdit.setTypeface (typeface);

		txtEditName.setTypeface (typeface);
		txtEditLastName.setTypeface (typeface);
		txtEditAddress1.setTypeface (typeface);
		txtEditIsDefault.setTypeface (typeface);

		// Edit mode copies the shared address into the form; a new address instead starts with the
		// default switch on.
		if (!AddressId.equals ("")) {
			txtEditName.setText (SelectedAddress.getFirstname ());
			txtEditLastName.setText (SelectedAddress.getLastname ());
			txtEditAddress1.setText (SelectedAddress.getAddress_1 ());
			// The stored city_id is used directly as the spinner position, so it must follow the
			// spinner's item order; for example, city_id 2 selects the third entry.
			txtEditCity.setSelection (SelectedAddress.getcity_id ());
			selectedCountryID = SelectedAddress.getCountry_id ();
			selectedZoneID = SelectedAddress.getZone_id ();
			// The default flag is kept as the string "1" or "0", and only "1" checks the switch.
			txtEditIsDefault.setChecked (SelectedAddress.getIsdefault ().equals ("1"));

		} else {
			txtEditIsDefault.setChecked (true);
		}
	}

	private String selectedCountryID = "", selectedZoneID = "";
	private int selectedCountryPosition = 0, selectedZonePosition = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate (R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId ()) {

            // Closing from the refresh item calls no setResult, so the caller gets the default
            // cancelled result.
            case R.id.action_refresh:
                finish ();
                return super.onOptionsItemSelected (item);
            default:
                return super.onOptionsItemSelected (item);
        }
    }


	/**
	 * Applies the same lock as the spinner listener to the current selection, but has no branch
	 * that unlocks the field.
	 */
	public void SetPardis(){

		Object selected = txtEditCity.getSelectedItem ();
		if (selected != null && selected.toString ().equals ("پارک فناوری پردیس")){
			txtEditAddress1.setText ("فروشگاه رفاهی پارک فناوری پردیس");
			txtEditAddress1.setEnabled (false);
		}
	}

	public void Save(View v) {
		// The flag chain means only the first empty field is reported; for example, with both name
		// and address empty, only the name toast appears.
		Boolean flag = true;
		if (flag && txtEditName.getText ().toString ().equals ("")) {
			ShowError (getString (R.string.Name));
			flag = false;
		}
		if (flag && txtEditLastName.getText ().toString ().equals ("")) {
			ShowError (getString (R.string.LastName));
			flag = false;
		}
		if (flag && txtEditAddress1.getText ().toString ().equals ("")) {
			ShowError (getString (R.string.Address1));
			flag = false;
		}
		// The check compares the selected item's text, not its position.
		if (flag && txtEditCity.getSelectedItem ().toString ().equals ("")) {
			ShowError (getString (R.string.City));
			flag = false;
		}

		if (flag) {

			// Built as a JSON object, so a quote typed into a field stays inside its value. For
			// example a default address gives "isdefault": "1".
			String addressData = "";
			try {
				addressData = new JSONObject ().put ("address_id", AddressId).put ("customer_id", CustomerId)
						.put ("firstname", txtEditName.getText ().toString ())
						.put ("lastname", txtEditLastName.getText ().toString ())
						.put ("address_1", txtEditAddress1.getText ().toString ())
						.put ("city", txtEditCity.getSelectedItem ().toString ())
						.put ("isdefault", txtEditIsDefault.isChecked () ? "1" : "0").toString ();
			} catch (JSONException e) {
				Log.d ("AddressEdit_JSON", e.getMessage ());
			}
			// The caller reads the JSON from the "AddressEditData" extra.
			Intent intent = new Intent ();
			intent.putExtra ("AddressEditData", addressData);
			setResult (Activity.RESULT_OK, intent);
			finish ();
		}
	}

	private Boolean ShowError(String FieldName) {
		// Every "x" in the PleaseFillX text is replaced by the field label, so a template "fill x"
		// with "Name" becomes "fill Name".
		Toast.makeText (MyActivity, getString (R.string.PleaseFillX)
				.replace ("x", FieldName), Toast.LENGTH_SHORT).show ();
		return false;
	}

    private void forceRTLIfSupported()
    {

            // setLayoutDirection exists only from API 17, hence the guard; older devices keep the
            // default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

                getWindow().getDecorView().setLayoutDirection(android.util.LayoutDirection.RTL);

            }

    }

}
