/*
 * Shows the option form for one product and passes the filled-in choices on to the cart screen.
 * onCreate reads the product id, name and option flag from the intent extras. When the flag is "1"
 * it starts a JSON download, and a handler polls it every second through mUpdateTimeTask, which
 * imports the answer into optionList and builds the form with FillTable. Otherwise the form is
 * built at once from a newly constructed list that is given no JSON. addToCart exports the form
 * and, when the export is JSON, opens CartsActivity with the product id, option text and quantity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.ProductOptionForm;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.ProductOptionList;

public class ProductOptionActivity extends BaseActivity {
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private String ProductId = "";
    /**
     * With no extras this stays "0", so no download starts and the form is built directly.
     */
    private String ProductGetOption= "0";

	private ProductOptionForm form = null;
    private ProductOptionList optionList;

	private LinearLayout mainLinear;
	private Button addToCartBt; 
	private Activity MyAct = this;

	private Typeface typeface;
	private Typeface typefacefancy;

	private Handler handler;
	/**
	 * Rechecks the downloader every second until it reports ready, then parses the answer once and
	 * does not post itself again.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("ProductOptionActivity", JDownloader.getJsonResult());

				optionList = new ProductOptionList(MyAct);
				optionList.Import(JDownloader.getJsonResult());

				// optionList was just assigned, so only the size decides. An empty answer leaves
				// form null, so addToCart then does nothing.
				if (optionList!=null && optionList.size()>0)
					FillTable();
				else
					Log.d("ProductOptionActivity", "Table null!");

				handler.removeCallbacks(mUpdateTimeTask);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Forces right-to-left layout on API 17 and later, before any content is set.
		forceRTLIfSupported();

		setContentView(R.layout.activity_productoption);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			ProductId = extras.getString("ProductId");
			String ProductName = extras.getString("ProductName");

            ProductGetOption = extras.getString("ProductGetOption");

			Lib.setTitle(this, ProductName);
		}

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf" );
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf" );

		mainLinear = findViewById( R.id.mainLinear );
		addToCartBt = findViewById( R.id.addToCartBt );
		addToCartBt.setTypeface(typefacefancy);

        // Only the exact string "1" fetches options from the server; any other value builds the
        // form without them.
        if (ProductGetOption.equals("1")) {
            JDownloader.FetchJson("product/getproductoption&productid=" + ProductId);

            handler = new Handler();
            handler.postDelayed(mUpdateTimeTask, 1000);
        }
        else {
            optionList = new ProductOptionList(MyAct);
            FillTable();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // The refresh item only closes the screen; every item, refresh included, ends in
	    // super.onOptionsItemSelected.
	    switch(item.getItemId()) {
	    case R.id.action_refresh:
	    	finish();
	        return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Each call creates a new form, appends it to mainLinear and replaces the form reference that
	 * addToCart exports.
	 */
	private void FillTable() {
		form = new ProductOptionForm(this);
        form.SetProductOptionList(optionList);
        form.GenerateForm();

		form.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ));

		form.setPadding(30, 30, 30, 30);

		// add to table
		mainLinear.addView(form);
	}

	public void addToCart(View v) {
		// the form is built once the options have come
		if (form == null)
			return;
		String text = form.Export();
		// Export yields JSON starting with "{" when the form is complete. Anything else is treated
		// as the name of what is missing and put in place of every lowercase "x" in the
		// PleaseFillX text; for example, "Color" fills the message's x with Color.
		if (text.startsWith("{")) {
			Log.d("ProductOptionActivity", text);

            Intent intent = new Intent(this, CartsActivity.class);
            intent.putExtra("ProductId", String.valueOf(ProductId));
            intent.putExtra("ProductOption", text);
            // The quantity travels as a string, like the id.
            intent.putExtra("ProductQty", String.valueOf(form.getSelectedQty()));

            startActivity(intent);
			
			// Closing this screen after starting the cart means Back does not return to the filled
			// form.
			finish();
		} else {
			Toast.makeText(this, getString(R.string.PleaseFillX).replace("x", text), Toast.LENGTH_LONG ).show();
		}
	}

	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}
}
