/*
 * Main screen, with a navigation drawer around the home fragment. Creating it starts a repeating
 * alarm broadcast to AlarmReciever, builds the drawer and shows HomeFragment on a fresh start.
 * Whenever it resumes, the drawer and the action-bar cart badge are rebuilt from the stored
 * customer, or from the offline cart for guests, so counts reflect changes made on other screens.
 * Drawer taps go through displayView, which shifts the position by one and either shows the
 * fragment or starts another activity.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import ir.syrodex.retail.adapter.NavDrawerListAdapter;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.NavDrawerItem;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout mDrawerLinear;
	private TextView txtUserName;
	private TextView txtUserCredit;
	private Customer customerObj;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] navMenuTitles;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private Handler handler;

	public Activity ThisActivity;

	private JsonDownloader JDownloader = new JsonDownloader(this);

	private Typeface typeface;
	private Typeface typefacefancy;

	static int mNotifCount = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		// Both titles start as the activity's own title. mTitle is later changed only through
		// setTitle.
		mTitle = mDrawerTitle = getTitle();

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerList = findViewById(R.id.list_slidermenu);
		mDrawerList.setDivider(null);

		mDrawerLinear = findViewById(R.id.left_drawer);
		txtUserName = findViewById(R.id.txtUserName);
		txtUserName.setTypeface(typefacefancy);
		txtUserCredit = findViewById(R.id.txtUserCredit);
		txtUserCredit.setTypeface(typefacefancy);
		// Runs on every creation. The PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT,
		// so the same PendingIntent is reused and AlarmManager replaces the earlier alarm instead
		// of adding another.
		scheduleAlarm(30);
		fillSideMenu();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		Toolbar toolbar = findViewById(R.drawable.ic_drawer);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// After a recreation the fragment manager restores the earlier fragment, so the home
		// fragment is only added on a fresh start.
		if (savedInstanceState == null) {
			// Passing -1 makes position + 1 equal 0, the HomeFragment case in displayView.
			displayView(-1);
		}

	}

	@Override
	protected void onStart() {
		Log.d("MainActivity", "onStart " + mDrawerList.getCount());
		super.onStart();

	}

	/**
	 * Rebuilds the drawer and invalidates the menu so the greeting, credit and both cart counts
	 * update after returning from the login or cart screens.
	 */
	protected void onResume() {

		Log.d("MainActivity", "onResume " + mDrawerList.getCount());
		fillSideMenu();
		invalidateOptionsMenu();

		super.onResume();
	}

	public void scheduleAlarm(int timeInMinute) {
		Intent intent = new Intent(this, AlarmReciever.class);

		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// The first broadcast is due immediately, then it repeats every timeInMinute * 60 * 1000
		// ms. For example 30 gives 1,800,000 ms. The int product overflows above 35,791 minutes.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), timeInMinute * 60 * 1000, pending);
	}

	private void fillSideMenu() {
		TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		// Customer Info
		Customer customerObj = CustomerHelper.LoadCustomerInfo();
		if (customerObj.IsLogin()) {
			txtUserName.setText(customerObj.getFirstname() + " عزیز " + getString(R.string.Wellcome));
			txtUserCredit.setText("اعتبار شما " + customerObj.getCredit() + " تومان");
		} else {
			// For a guest, the offline-cart customer replaces the local variable, so the cart
			// count and the login check on the first row both read it.
			customerObj = CustomerHelper.LoadCartsOffline();
			txtUserName.setText(getString(R.string.WellcomeGuest));
			txtUserCredit.setText("");
		}

		navDrawerItems = new ArrayList<NavDrawerItem>();
		// Drawer rows are not in array order. Rows 0 to 10 use title indices 11 or 12, 1, 3, 2, 4,
		// 5, 6, 7, 10, 8, 9, and the first row takes title 12 when logged in and 11 otherwise.
		// displayView's cases follow row positions, not these indices.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[customerObj.IsLogin() ? 12 : 11], navMenuIcons.getResourceId(11, -1)));
		// The cart row carries a counter set to the cart's size, passed through Lib.S.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), true, Lib.S(String.valueOf(customerObj.getCarts().size()))));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1)));

		// Icon ids are read before this call, because a recycled TypedArray must not be used
		// again.
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		// A new adapter is built on each call, replacing the whole list rather than updating rows.
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		Customer customer = CustomerHelper.LoadCustomerInfo();
		// Same guest fallback as in fillSideMenu, so the badge counts the offline cart when nobody
		// is logged in.
		if (!customer.IsLogin())
			customer = CustomerHelper.LoadCartsOffline();

		MenuItem item = menu.findItem(R.id.action_carts);
		Button cartCountButton = (Button) item.getActionView().findViewById(R.id.notif_count);
		cartCountButton.setText(Lib.S(String.valueOf(customer.getCarts().size())));
		// Color_ActionBarBg must hold hex digits without '#'. Color.parseColor throws
		// IllegalArgumentException for any other format.
		cartCountButton.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
		cartCountButton.setTypeface(typeface);

		final Activity actFinal = this;
		cartCountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read at click time, not when the menu was built, to choose
				// between the online and offline cart screens.
				Customer customerObj = CustomerHelper.LoadCustomerInfo();
				if (customerObj.IsLogin()) {
					Intent intent = new Intent(actFinal, CartsActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(actFinal, CartsOfflineActivity.class);
					startActivity(intent);
				}
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first, so tapping it opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		case R.id.action_carts:
			// This menu item always opens CartsActivity, whatever the login state, unlike the
			// badge button above.
			Intent intent = new Intent(this, CartsActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void displayView(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		// Shifts the drawer position by one: -1 gives case 0, the home fragment, and rows 0 to 10
		// give cases 1 to 11. For example a tap on row 8, titled navMenuTitles[10], gives case 9
		// and opens the BaseURL link.
		switch (position + 1) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivity(intent1);
			break;
		case 2:
			Customer customer = CustomerHelper.LoadCustomerInfo();
			if (customer.IsLogin()) {
				Intent i2 = new Intent(this, CartsActivity.class);
				startActivity(i2);
			} else {
				Intent i2 = new Intent(this, CartsOfflineActivity.class);
				startActivity(i2);
			}
			break;
		case 3:
			Intent i = new Intent(this, UserDashboardActivity.class);
			startActivity(i);
			break;
		case 4:
			Intent intent4 = new Intent(this, CategoryListActivity.class);
			startActivity(intent4);
			break;

		case 5:
			Intent intent5 = new Intent(this, ProductListActivity.class);
			intent5.putExtra("CatName", navMenuTitles[4]);
			intent5.putExtra("Module", "special");
			startActivity(intent5);
			break;

		case 6:
			Intent intent6 = new Intent(this, ProductListActivity.class);
			intent6.putExtra("CatName", navMenuTitles[5]);
			intent6.putExtra("Module", "mostorder");
			startActivity(intent6);
			break;

		case 7:
			Intent intent7 = new Intent(this, ProductListActivity.class);
			intent7.putExtra("CatName", navMenuTitles[6]);
			intent7.putExtra("Module", "mostview");
			startActivity(intent7);
			break;
		case 8:
			Intent intent8 = new Intent(this, ProductListActivity.class);
			intent8.putExtra("CatName", navMenuTitles[7]);
			intent8.putExtra("Module", "recently");
			startActivity(intent8);
			break;

		case 9:
			final String appName = getString(R.string.BaseURL);
			// Parses the BaseURL string resource as a URI and hands it to any app that can view
			// it.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(appName));
			startActivity(goToMarket);
			break;

		case 10:
			Intent iTell = new Intent(this, SendToFriend.class);
			startActivity(iTell);
			break;

		case 11:
			Intent intentContact = new Intent(this, ContactUs.class);
			startActivity(intentContact);
			break;

		default:
			break;
		}

		// Only case 0 assigns a fragment. Every case that starts an activity reaches the else
		// branch below.
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position + 1, true);
			mDrawerList.setSelection(position + 1);
			Lib.setTitle(this, navMenuTitles[position + 1]);
			mDrawerLayout.closeDrawer(mDrawerLinear);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	/**
	 * Public, void and taking a single View, which is the signature an android:onClick attribute
	 * needs.
	 */
	public void showAllCatList(View v) {
		Intent intent = new Intent(this, CategoryListActivity.class);
		startActivity(intent);
	}

}
