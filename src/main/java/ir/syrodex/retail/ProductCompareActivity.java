/*
 * Compares the products held in GlobalVariables.compareProducts side by side in a table, one
 * column per product. CallServerForCompareProducts joins their ids into one request and polls the
 * downloader once a second. FillTable then builds the grid from the response's compare matrix.
 * AddHeader first adds image, name, price and remove-button rows, and it reads the same global
 * list, so the header columns follow that list's order. A remove button drops the product from the
 * global list and reruns the whole cycle, clearing and rebuilding the table; the screen closes
 * once the list is empty.
 */
package ir.syrodex.retail;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.baseview.BaseButtonInPageSmall;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductCompareList;

public class ProductCompareActivity extends BaseActivity {

	/**
	 * Replaced with a fresh downloader on every request, so a new result is never mixed with the
	 * previous one.
	 */
	private JsonDownloader JDownloader=new JsonDownloader(this);
	private String ProductId="";
	/**
	 * Shared row that AddHeader, FillTable and the setTd helpers append cells to; it must be
	 * reassigned before each helper call.
	 */
	private TableRow tr_head;
	private Typeface typeface ;
	private Typeface typefacefancy ;
	private TableLayout mainTable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_productcompare);
		super.onCreate(savedInstanceState);

		 typeface =Typeface.createFromAsset(getAssets(),"customfont.ttf");
		 typefacefancy =Typeface.createFromAsset(getAssets(),"customfontfancy.ttf");
		 mainTable= findViewById(R.id.productAttributeTableLayout);

		 Lib.setTitle(this, getString(R.string.CompareProducts));
		 
		Bundle b = getIntent().getExtras();
		if (b != null)
        {
			ProductId=b.getString("ProductId");
			b.getString("ProductName");
        }
		
		CallServerForCompareProducts();
		
		
	}

	/**
	 * Clears the table first, because each run, including after a removal, rebuilds every row from
	 * scratch.
	 */
	private void CallServerForCompareProducts() {
		mainTable.removeAllViews();
		// Comma-separated ids of all products selected for comparison
		String ProductIDs="";
		for(Product tmp : GlobalVariables.compareProducts)
		{
			// The separator is added before every id except the first. For example, ids 12 and 40
			// give "12,40", and an empty list sends an empty productid.
			ProductIDs+=ProductIDs=="" ? "" : ",";ProductIDs+=tmp.getProduct_id();
		}
		JDownloader = new JsonDownloader(this);
		JDownloader.FetchJson("product/getproductattribute&productid="+ProductIDs+"&languageid=1");
		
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
	 * FillCompareMatrix must run before compareMatrix is read, and its result only selects which
	 * of two hint strings the toast shows.
	 */
	public void FillTable(ProductCompareList CompareList) {

		Boolean HasAttr=CompareList.FillCompareMatrix();
		Toast.makeText(this, getString(HasAttr ? R.string.ThereIsNoAttr : R.string.CompareHint), Toast.LENGTH_LONG).show();
		// finish only requests closing; the rest of the method still runs on the emptied list.
		if(GlobalVariables.compareProducts.size()==0)
			finish();
		AddHeader();
		
		// One table row per matrix row. Each cell comes from looking up that row's key against
		// each column id, in column order.
		for(String attribute : CompareList.compareMatrix.rows)
		{
			tr_head = new TableRow(this);
			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			int leftMargin=0;
			int topMargin=0;
			int rightMargin=0;
			int bottomMargin=2;
			tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			tr_head.setLayoutParams(tableRowParams);
			Boolean  isGroupAttr = false;
			for(String ProductId : CompareList.compareMatrix.columns)
			{
				String attrValue=CompareList.compareMatrix.find(attribute, ProductId);
				
				// Rows starting with "G" are attribute group titles
				if(attribute.startsWith("G"))
					{
					// Only non-empty values become title cells, so a group row may hold fewer
					// cells than there are products.
					if(!attrValue.equals(""))
					{
						setTdTitle(attrValue);
						isGroupAttr=true;
					}
					}
				else
					setTd1(attrValue);
				
			}
			// Group rows are left without the white background so they stand apart from value
			// rows.
			if(!isGroupAttr)
				tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mainTable.addView(tr_head, tableRowParams);
		}

	}

	/**
	 * Builds four header rows (images, names, prices, remove buttons), each iterating
	 * GlobalVariables.compareProducts. Each row starts with an empty 250-wide cell from setTd1,
	 * which shifts every product column one cell along.
	 */
	public void AddHeader()
	{
		//Product Image
			tr_head = new TableRow(this);
			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams	(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

			int leftMargin=0;
			int topMargin=0;
			int rightMargin=0;
			int bottomMargin=0;

			tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

			tr_head.setLayoutParams(tableRowParams);
			tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
			setTd1("");
			for(Product tmp : GlobalVariables.compareProducts)
			{
				Bitmap bitmap = null ;
				String url = "";
				try
				 {
					// The image path is Base64-encoded into the query and requested at 200 by 200.
					url = this.getString(R.string.BaseURL)+JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(tmp.getImage()) + "&width=200&height=200";
						// The download runs synchronously in this call. On any exception the error
						// is logged, bitmap stays null and an empty ImageView still keeps the
						// column in place.
						bitmap = DownloadImg.downloadFile(url);
				 }catch (Exception e)
				  {
					Log.d("compare_doDownloadPic_Error",  url + " " + e.getMessage());
				  }
				ImageView ivt = new ImageView(this);
				ivt.setImageBitmap(bitmap);
				tr_head.addView(ivt);
			}
			
			mainTable.addView(tr_head, tableRowParams);
			
		
		//Product Name
		tr_head = new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams tableRowParams2 = new TableLayout.LayoutParams	(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

		int leftMargin2=0;
		int topMargin2=0;
		int rightMargin2=0;
		int bottomMargin2=0;

		tableRowParams2.setMargins(leftMargin2, topMargin2, rightMargin2, bottomMargin2);

		tr_head.setLayoutParams(tableRowParams2);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		setTd1("");
			for(Product tmp : GlobalVariables.compareProducts)
			{
				TextView tv1 = new TextView(this);
				tv1.setText(tmp.getName());
				tv1.setTextColor(Color.parseColor("#0D0D0D"));
				tv1.setPadding(5, 10, 25, 10);
				// Width 250 matches setTd1 cells so that name, price and value columns line up.
				tv1.setWidth(250);
				tv1.setGravity(Gravity.CENTER);
				tv1.setTypeface(typefacefancy);
				tr_head.addView(tv1);
			}
			
		mainTable.addView(tr_head, tableRowParams2);
		
		//Product Price
		tr_head = new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams tableRowParams3 = new TableLayout.LayoutParams	(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

		int leftMargin3=0;
		int topMargin3=0;
		int rightMargin3=0;
		int bottomMargin3=0;

		tableRowParams3.setMargins(leftMargin3, topMargin3, rightMargin3, bottomMargin3);

		tr_head.setLayoutParams(tableRowParams3);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		setTd1("");
			for(Product tmp : GlobalVariables.compareProducts)
			{
				TextView tv1 = new TextView(this);
				// The price is parsed as a double and truncated toward zero, e.g. "125000.75"
				// becomes "125000" before Lib.S. A non-numeric price throws NumberFormatException
				// here.
				tv1.setText(Lib.S(String.valueOf((long) Double.valueOf(tmp.getPrice()).doubleValue())) + " " + getString(R.string.TOM));
				tv1.setTextColor(Color.parseColor("#0D0D0D"));
				tv1.setPadding(5, 10, 25, 10);
				tv1.setWidth(250);
				tv1.setGravity(Gravity.CENTER);
				tv1.setTypeface(typefacefancy);
				tr_head.addView(tv1);
			}
			
			
		mainTable.addView(tr_head, tableRowParams3);
		
		
		
		//Command
		tr_head = new TableRow(this);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams tableRowParams4 = new TableLayout.LayoutParams	(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);

		int leftMargin4=0;
		int topMargin4=0;
		int rightMargin4=0;
		int bottomMargin4=2;

		tableRowParams4.setMargins(leftMargin4, topMargin4, rightMargin4, bottomMargin4);

		tr_head.setLayoutParams(tableRowParams4);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		setTd1("");
			for(Product tmp : GlobalVariables.compareProducts)
			{
				BaseButtonInPageSmall myButton = new BaseButtonInPageSmall(this);
				myButton.setText(getString(R.string.Remove));
				myButton.setTextColor(Color.parseColor("#FFFFFF"));
				myButton.setWidth(100);
				myButton.setGravity(Gravity.CENTER);
				myButton.setTypeface(typeface);
				// The product id travels in the tag so that the shared listener knows which
				// product to remove.
				myButton.setTag(tmp.getProduct_id());
				myButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     	// Removal changes the global list that every header row and the next
                     	// request are built from, so the table is fetched again.
                     	GlobalVariables.compareProducts.Remove((String)v.getTag());
                     	CallServerForCompareProducts();
                    }
                });
				tr_head.addView(myButton);
			}
			
			
		mainTable.addView(tr_head, tableRowParams4);
		
		
		
	}
	
	private Handler handler;

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if(JDownloader.readyForDisplay()) {
				Log.d("ProductCompareActivity_mUpdateTimeTask",JDownloader.getJsonResult());
				ProductCompareList ProductAttributeList = new ProductCompareList();
				ProductAttributeList.Import(JDownloader.getJsonResult());
				// An empty answer after the last product was removed still goes through FillTable,
				// which closes the screen.
				if(ProductAttributeList.size()>0 || GlobalVariables.compareProducts.size()==0)
					FillTable(ProductAttributeList);
				else
					Log.d("ProductCompareActivity_mUpdateTimeTask","Table null!");

				handler.removeCallbacks(mUpdateTimeTask);
			} else if (!isDestroyed())
				handler.postDelayed(this, 1000);
		}
	};


	/**
	 * Fixed width 250 keeps all value columns the same width as the header cells.
	 */
	private void setTd1(String text) {
		TextView tv1 = new TextView(this);
		tv1.setText(text);
		tv1.setTextColor(Color.parseColor("#adadad"));
		tv1.setPadding(30, 10, 30, 10);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setWidth(250);
		tv1.setTypeface(typeface);
		tr_head.addView(tv1);
	}

	private void setTd2(String text) {
		TextView tv1 = new TextView(this);
		tv1.setText(text);
		tv1.setTextColor(Color.parseColor("#363636"));
		tv1.setPadding(5, 10, 25, 10);
		tv1.setGravity(Gravity.RIGHT);
		tv1.setWidth(250);
		tv1.setTypeface(typeface);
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
		// setLayoutDirection requires API 17; below it the default direction stays in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}

}
