/*
 * Runs a product search and shows the matches in a grid. handleIntent acts only on ACTION_SEARCH
 * intents, whether from onCreate or from onNewIntent when the activity is reused. It starts a
 * download of the first 30 results and schedules mUpdateTimeTask. That task polls each second,
 * then either binds a ProductListAdapter or shows the no-items text. The home arrow and every menu
 * item close the screen.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.adapter.ProductListAdapter;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.ProductList;

public class SearchResultsActivity extends BaseActivity {
	private String query;

	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Activity currentAct = this;

	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();

		setContentView(R.layout.activity_search_results);
		super.onCreate(savedInstanceState);

		// Created before handleIntent, which posts the poll to it.
		handler = new Handler();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		handleIntent(getIntent());
		// Loaded after handleIntent, but the poll runs on the main thread at least a second later,
		// after onCreate has returned, so typeface is set by then.
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf" );
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls return this search rather than the
		// first.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			Lib.setTitle(this, query);

			// A new downloader for each query, so the poll waits for this query's answer.
			JDownloader = new JsonDownloader(this);
			// Requests the first page of up to 30 products, starting at offset 0.
			JDownloader.FetchJson("product/searchproduct&query=" + Lib.ConvertUrlToBase64(query) + "&from=0&limit=30");
			handler.postDelayed(mUpdateTimeTask, 1000);
		}
	}

	private Handler handler;
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("SearchResultsActivity_mUpdateTimeTask", JDownloader.getJsonResult());

				ProductList list = new ProductList();
				list.Import(JDownloader.getJsonResult());

				if (list.size() > 0) {
					findViewById(R.id.searchResultNoItems).setVisibility(View.GONE);
					GridView productSearchListGridview = findViewById(R.id.productSearchListGridview);
					// The adapter gets the same search URL, with %f% where the offset 0 stood.
					productSearchListGridview.setAdapter(new ProductListAdapter(currentAct, list, "product/searchproduct&query=" + Lib.ConvertUrlToBase64(query) + "&from=%f%&limit=30"));
				}
				else {
					TextView searchResultNoItems = findViewById(R.id.searchResultNoItems);
					searchResultNoItems.setVisibility(View.VISIBLE);
					// With no matches, the grid is left unbound and the message fills the screen.
					searchResultNoItems.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					searchResultNoItems.setTypeface(typeface);
				}

				handler.removeCallbacks(mUpdateTimeTask);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}
	
	/**
	 * Every menu item closes the screen.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}
}
