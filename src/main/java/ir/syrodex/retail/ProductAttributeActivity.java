/*
 * Shows the attributes of a single product as a right-to-left table, grouped under group titles.
 * onCreate reads the product id from the intent and starts a JSON request. It then polls the
 * downloader once a second on the main thread until the result is ready. The response is imported
 * as a ProductCompareList, and the attribute list of its first entry is handed to FillTable.
 * FillTable builds each row in the shared tr_head field, and the setTd helpers append their cells
 * to whatever row that field holds at the time.
 */
package ir.syrodex.retail;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.ProductAttribute;
import ir.syrodex.retail.model.ProductAttributeList;
import ir.syrodex.retail.model.ProductCompareList;

public class ProductAttributeActivity extends BaseActivity {

	private JsonDownloader JDownloader=new JsonDownloader(this);
	private String ProductId="";
	/**
	 * Row currently under construction; setTd1, setTd2 and setTdTitle add their cells to it, so it
	 * must be assigned a new TableRow before they are called.
	 */
	private TableRow tr_head;
	private Typeface typeface ;
	private Typeface typefacefancy ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_productattribute);
		super.onCreate(savedInstanceState);

		 typeface =Typeface.createFromAsset(getAssets(),"customfont.ttf");
		 typefacefancy =Typeface.createFromAsset(getAssets(),"customfontfancy.ttf");
		
		// Without extras, ProductId stays empty and the request below is still sent with an empty
		// productid value.
		Bundle b = getIntent().getExtras();
		if (b != null)
        {
			ProductId=b.getString("ProductId");
			Lib.setTitle(this, b.getString("ProductName"));
        }

		// FetchJson only starts the request; the result is read later by mUpdateTimeTask through
		// readyForDisplay and getJsonResult.
		JDownloader.FetchJson("product/getproductattribute&productid="+ProductId+"&languageid=1");
		
		// Poll the downloader until the result is ready
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 1000);

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * Group titles are detected only by a change from the previous row's group id, so the list is
	 * expected to arrive ordered by group. For example, group ids 3,3,5,3 produce a title before
	 * the first, third and fourth attributes.
	 */
	public void FillTable(ProductAttributeList ProductAttributeList)
	{
		TableLayout ll = findViewById(R.id.productAttributeTableLayout);
		String oldAttr="";
		for (int i = 0; i < ProductAttributeList.size(); i++) {
			ProductAttribute ProductAttribute = ProductAttributeList.get(i);

			//Table Head
			if(!ProductAttribute.getAttribute_group_id().equals(oldAttr))
			{
				tr_head = new TableRow(this);
				tr_head.setGravity(Gravity.RIGHT);
				TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams	(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

				int leftMargin=0;
				int topMargin=0;
				int rightMargin=0;
				int bottomMargin=2;

				tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

				tr_head.setLayoutParams(tableRowParams);
				tr_head.setBackgroundColor(Color.parseColor("#E1E2E3"));

				// The title cell is added to the new group row, because tr_head was just
				// reassigned above.
				setTdTitle(ProductAttribute.getGroup_name());

				ll.addView(tr_head, tableRowParams);
				oldAttr=ProductAttribute.getAttribute_group_id();
			}

			//Table Body
			tr_head = new TableRow(this);
			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams	(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

			int leftMargin=0;
			int topMargin=0;
			int rightMargin=0;
			int bottomMargin=2;

			tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

			tr_head.setLayoutParams(tableRowParams);
			tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// The name cell is added first so that it sits at the start edge (the right side under
			// the forced RTL direction), followed by its value.
			setTd2(ProductAttribute.getName()+" : ");
			setTd1(ProductAttribute.getText());
			ll.addView(tr_head, tableRowParams);

		}
	}

	private Handler handler;

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// Runs every 1000 ms until the downloader reports a result. Once the activity is
			// destroyed it stops reposting itself, so no views are built for a closed screen.
			if(JDownloader.readyForDisplay()) {
				Log.d("CategoryListActivity_mUpdateTimeTask",JDownloader.getJsonResult());
				// The response uses the comparison list format; only the first product's attribute
				// list is shown, and an empty result just logs and leaves the table blank.
				ProductCompareList ProductAttributeList = new ProductCompareList();
				ProductAttributeList.Import(JDownloader.getJsonResult());
				if(ProductAttributeList.size()>0)
					FillTable(ProductAttributeList.get(0).getProductAttributeList());
				else
					Log.d("ProductAttributeActivity_mUpdateTimeTask","Table null!");

				handler.removeCallbacks(mUpdateTimeTask);
			} else if (!isDestroyed())
				handler.postDelayed(this, 1000);
		}
	};


	private void setTd1(String text) {
		TextView tv1 = new TextView(this);
		// The value is rendered as HTML and prefixed with U+200F, the right-to-left mark, so mixed
		// Latin and Persian text starts in RTL order. Weight 1.0 lets the value cell take the
		// remaining row width.
		tv1.setText(Html.fromHtml("\u200f"+text));
		tv1.setTextSize(11);
		tv1.setTextColor(Color.parseColor("#adadad"));
		tv1.setPadding(0, 10, 0, 10);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTypeface(typeface);
		TableRow.LayoutParams params=new TableRow.LayoutParams
				(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		tv1.setLayoutParams(params);
		tr_head.addView(tv1,params);
	}

	private void setTd2(String text) {
		TextView tv1 = new TextView(this);
		tv1.setText("\u200f"+text);
		tv1.setTextColor(Color.parseColor("#363636"));
		tv1.setPadding(5, 10, 25, 10);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTypeface(typeface);
		TableRow.LayoutParams params=new TableRow.LayoutParams
				(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		tv1.setLayoutParams(params);
		tr_head.addView(tv1);
	}
	
	private void setTdTitle(String text) {
		TextView tv1 = new TextView(this);
		tv1.setText(text);
		tv1.setTextColor(Color.parseColor("#0D0D0D"));
		tv1.setPadding(5, 10, 25, 10);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setTypeface(typefacefancy);
		tr_head.addView(tv1);
	}


	@TargetApi(17)
	private void forceRTLIfSupported()
	{
		// setLayoutDirection exists only from API 17, so older devices keep the default direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}

}
