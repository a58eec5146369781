/*
 * Shows one product's details. onCreate reads the product id and name from the intent extras,
 * starts a JSON request for the product, and polls once a second until the downloader has a
 * result. FillDetail then fills the texts, prices, quantity picker, option form, related list and
 * countdown, and starts downloading the images. A second one-second poll renders those images from
 * the local cache into a web-view slider and stops the shared loading indicator. The button
 * handlers read the loaded productObj, and the add-to-cart path hands the chosen options and
 * quantity to a cart screen.
 */
package ir.syrodex.retail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.adapter.ImageSliderManager;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.customcontrol.OPCountDown;
import ir.syrodex.retail.customcontrol.ProductHorizentalList;
import ir.syrodex.retail.customcontrol.ProductOptionForm;
import ir.syrodex.retail.customcontrol.QtyPicker;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.ImageCacheManager;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductOptionList;
import ir.syrodex.retail.model.ProductSlider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {

	// set up data mapping
	private JsonDownloader JDownloader = new JsonDownloader(this);
	/**
	 * Stays "" when the intent has no extras, and the detail request is then sent with an empty
	 * id.
	 */
	private String ProductId = "";
	private String ProductName = "";
	private int ProductMin = 1;
	/**
	 * Set from the downloaded JSON by mUpdateTimeTask, then read by FillDetail and by the button
	 * and menu handlers.
	 */
	private Product productObj;
	private Handler handler;

	// set up control variable
	private LinearLayout activity_productdetail_LinearLayout;
	private ScrollView productDetailScrollView;
	private TextView productDetailTitle;
	private QtyPicker OrderQty;
	private TextView productDetailSubTitle;
	private Button productDetailViewAttrBt;
	private TextView productDetailDesc;
	private Button productDetailAddToCardBt;
	private Button productCommentBt;
	private TextView productDetailPrice;
	private TextView productDetailPriceWithDiscount;
	private TextView CounterUnit;

	private WebView webViewDetailImages;
	private ProductHorizentalList productRelatedList;

	/**
	 * Becomes true in FillDetail only for products that pass the stock and price test; while it is
	 * false, AddToCard does nothing.
	 */
	private Boolean ValidForAddToCart = false;
	private Boolean needToGoWebsite = false;
	private LinearLayout optionLinear;
	private Boolean isLogin = true;
	private Typeface typeface;
	private Typeface typefacefancy;
	/**
	 * Records which way the toolbar buttons last slid, so ToolbarBtAnimation alternates direction
	 * and the scroll listener starts an animation only when the state must change.
	 */
	private Boolean IsToolbarBtShown = false;

	private ImageCacheManager icm = new ImageCacheManager();
	private Handler handlerForImageShow;
	/**
	 * Static, so it is shared by every instance of this activity; mUpdateImageShow replaces it
	 * with a new list each time the images are shown.
	 */
	public static List<String> imageURLList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Force RTL layout programmatically
		forceRTLIfSupported();
		setContentView(R.layout.activity_productdetail);
		// The content view is set before the base class onCreate runs, and the RTL direction is
		// applied to the decor view before both.
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			ProductId = bundle.getString("ProductId");
			ProductName = bundle.getString("ProductName");
			Lib.setTitle(this, ProductName);
		}
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(),"customfontfancy.ttf");
		// find control element
		productDetailScrollView = findViewById(R.id.productDetailScrollView);
		activity_productdetail_LinearLayout = findViewById(R.id.activity_productdetail_LinearLayout);
		productDetailTitle = findViewById(R.id.productDetailTitle);
		OrderQty = findViewById(R.id.OrderQty);
		productDetailSubTitle = findViewById(R.id.productDetailSubTitle);
		productDetailViewAttrBt = findViewById(R.id.productDetailViewAttrBt);
		productDetailDesc = findViewById(R.id.productDetailDesc);
		webViewDetailImages = findViewById(R.id.webViewDetailImages);
		productDetailAddToCardBt = findViewById(R.id.productDetailAddToCardBt);
		productCommentBt = findViewById(R.id.productCommentBt);
		productDetailPrice = findViewById(R.id.productDetailPrice);
		productDetailPriceWithDiscount = findViewById(R.id.productDetailPriceWithDiscount);
		CounterUnit = findViewById(R.id.CounterUnit);
		optionLinear = findViewById(R.id.optionLinear);
		productRelatedList = findViewById(R.id.productRelatedList);

		productDetailTitle.setTypeface(typefacefancy);
		productDetailSubTitle.setTypeface(typeface);
		productDetailViewAttrBt.setTypeface(typefacefancy);
		productDetailDesc.setTypeface(typeface);
		productDetailAddToCardBt.setTypeface(typefacefancy);
		productDetailPrice.setTypeface(typeface);
		productDetailPriceWithDiscount.setTypeface(typeface);
		CounterUnit.setTypeface(typeface);
		productCommentBt.setTypeface(typefacefancy);

		WebSettings setting = webViewDetailImages.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		setting.setLoadsImagesAutomatically(true);

		final BaseActivity thisActivity = this;
		webViewDetailImages.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Intent intent = new Intent(thisActivity,LargeSliderActivity.class);
				intent.putExtra("Index", url.replace("op://", ""));
				intent.putExtra("ProductName", ProductName);
				startActivity(intent);

				return true;
			}
		});

		// Sets the height to the screen width in pixels, which gives a square image area in either
		// orientation.
		int WebViewHeight = getDeviceWidth(getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,WebViewHeight);
		webViewDetailImages.setLayoutParams(lp);

		// The indicator is kept in GlobalVariables and is stopped only by mUpdateImageShow, so it
		// stays up through both the JSON download and the image download.
		GlobalVariables.loadingHelper = new LoadingHelper(this);
		GlobalVariables.loadingHelper.start();
		// start downloading information
		JDownloader.FetchJson("product/getproductdetail&productid=" + ProductId, new KVList(), true);

		// The first check runs one second after creation, and mUpdateTimeTask re-posts itself
		// until data arrives.
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.productdetailtoolbar, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_share:

			// Sharing happens only once a product with a non-empty id has loaded. The "y" and "x" in
			// the template are replaced with the app name and then the product name, so a letter
			// of the name is never taken for a placeholder.
			if (this.productObj != null && !this.productObj.getProduct_id().equals("")) {
				String message = getString(R.string.LookAtXInY).replace("y",getString(R.string.app_name)).replace("x",this.productObj.getName()) + " " + this.productObj.getProducturl();

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.PleaseChoose)));
			}

			return true;

		case R.id.action_refresh:
			finish();

			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * Runs from mUpdateTimeTask once productObj is imported, and it must run after that point
	 * because nearly every line reads productObj. It also registers the scroll listener and starts
	 * the image poll.
	 */
	private void FillDetail() {
		activity_productdetail_LinearLayout.setVisibility(View.VISIBLE);
		productDetailTitle.setText(Lib.S(this.productObj.getName()));
		// The picker starts at the product's minimum and is bounded by the product's minimum,
		// maximum and step.
		OrderQty.setCounter(this.productObj.getminimum());
		OrderQty.setMinValue(this.productObj.getminimum());
		OrderQty.setMaxValue(this.productObj.getmaximum());
		OrderQty.setStepValue(this.productObj.getstep());

		// Double.valueOf throws on a non-numeric price. The (long) casts below truncate, so
		// "1250.75" is shown as 1250.
		double PriceWithoutDiscount = Double.valueOf(this.productObj.getPrice());

		ProductMin = this.productObj.getminimum();
		CounterUnit.setText(this.productObj.getUnitText());

		// With no discount, only productDetailPriceWithDiscount is filled, e.g. "Price: 1500" plus
		// the currency text. With price "1500" and discount "1200", 1500 is shown struck through
		// in productDetailPrice and "Price: 1200" in the other view, each amount passed through
		// Lib.SG.
		String tmpPriceText = getString(R.string.Price) + ": ";
		if (this.productObj.getPriceWithDiscount().equals("")) {
			tmpPriceText += Lib.SG(String.valueOf((long) PriceWithoutDiscount)) + " " + getString(R.string.TOM);
			productDetailPriceWithDiscount.setText(tmpPriceText);
		} else {
			this.productDetailPrice.setText(Lib.SG(String.valueOf((long) PriceWithoutDiscount)) + " " + getString(R.string.TOM));
			this.productDetailPrice.setPaintFlags(productDetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			productDetailPrice.setVisibility(View.VISIBLE);

			tmpPriceText += Lib.SG(String.valueOf((long) Double.valueOf(this.productObj.getPriceWithDiscount()).doubleValue())) + " " + getString(R.string.TOM);
			productDetailPriceWithDiscount.setText(tmpPriceText);
		}

		// Html.fromHtml turns the <br /> into a line break between the product code and the stock
		// status.
		String tmpText = getString(R.string.ProductCode) + ": " + Lib.S(this.productObj.getModel());
		tmpText += "<br />";
		tmpText += getString(R.string.StockStatus) + ": " + Lib.S(this.productObj.getStock_status());
		productDetailSubTitle.setText(Html.fromHtml(tmpText));
		productDetailDesc.setText(stripHtml(this.productObj.getDescription()));
		Lib.setTitle(this,Lib.S(this.productObj.getName()));

		// controlling add to card button
		if (this.productObj.getQuantity() <= 0 && (this.productObj.getStock_status().equals("0") || this.productObj.getStock_status().equals("ناموجود")) || this.productObj.getPrice().equals("0")) {
			productDetailAddToCardBt.setText(R.string.RanOut);
		} else {
			ValidForAddToCart = true;
		}

		needToGoWebsite = (this.productObj.getOptionExist() > 0) ? true : false;

		// open webview images

		final List<String> list = new ArrayList<String>();
		list.add(getPicURL(this.productObj.getImage()));
		int ImageCount = this.productObj.getImages().size();
		for (int i = 0; i < ImageCount; i++) {
			list.add(getPicURL(this.productObj.getImages().get(i)));
		}

		icm.downloadImages(list);

		// Image polling starts only here, after the download has been requested, and checks once a
		// second.
		handlerForImageShow = new Handler();
		handlerForImageShow.postDelayed(mUpdateImageShow, 1000);

		// The first call slides the toolbar buttons in, since IsToolbarBtShown starts false.
		ToolbarBtAnimation();

		this.productDetailScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {

				// Scrolling away from the top hides the buttons, and returning to the top shows
				// them again. The flag checks keep repeated scroll events from restarting the
				// animation.
				if (productDetailScrollView.getScrollY() > 0 && IsToolbarBtShown) {
					ToolbarBtAnimation();
				} else if (productDetailScrollView.getScrollY() == 0 && !IsToolbarBtShown) {
					ToolbarBtAnimation();
				}
			}
		});

		FillOptionSection(this.productObj.getOptionList());

		// The related list is shown as a slider titled with the related-products string, and is
		// hidden when the product has no related products.
		if (this.productObj.getRelatedProducts().size() > 0) {
			ProductSlider p = new ProductSlider();
			p.setHtmlId(0);
			p.setName("test");
			p.setProductCount(10);
			p.setTimer(-2L);
			p.setTitle(getString(R.string.RelatedProducts));
			p.setProductList(this.productObj.getRelatedProducts());

			productRelatedList.setProductSlider(p);
		} else {
			productRelatedList.setVisibility(View.GONE);
		}

		// The countdown view appears only for a positive timer and stays hidden otherwise.
		if (this.productObj.getTimer() > 0) {
			OPCountDown countDown = findViewById(R.id.countDownPL);
			countDown.setVisibility(View.VISIBLE);
			countDown.setCounterSeconds(this.productObj.getTimer());

		}
	}

	/**
	 * Stays null when the product has no options, and AddToCard uses that null to choose the plain
	 * add-to-cart path.
	 */
	private ProductOptionForm form = null;

	/**
	 * ProductOptionList imports the option string, and a form is built and appended to
	 * optionLinear only when at least one option results.
	 */
	private void FillOptionSection(String optionList) {

		ProductOptionList optionJsonList = new ProductOptionList(this);
		optionJsonList.Import(optionList);

		if (optionJsonList.size() > 0) {
			form = new ProductOptionForm(this);
			form.SetProductOptionList(optionJsonList);
			form.GenerateForm();
			form.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			form.setPadding(30, 30, 30, 30);

			optionLinear.addView(form);
		}

	}

	/**
	 * Checks the downloader each second. Once it is ready, the task imports the JSON into a fresh
	 * Product, fills the screen and stops re-posting. Polling also stops once the activity is
	 * destroyed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				productObj = new Product();
				productObj.Import(JDownloader.getJsonResult());
				if (productObj != null) {
					FillDetail();
				}
				handler.removeCallbacks(mUpdateTimeTask);
			} else if (!isDestroyed()) {
				handler.postDelayed(this, 1 * 1000);
			}
		}
	};

	/**
	 * Waits for the image cache manager to finish, then maps each image URL to its cached file in
	 * the cache folder of FileManager.FolderName under external storage, with a ".jph" suffix. It
	 * loads the slider HTML with the sliderHtml asset folder as base URL, so relative references
	 * in that HTML resolve there.
	 */
	private Runnable mUpdateImageShow = new Runnable() {
		public void run() {
			if (icm.isFinish()) {

				String storageRoot = Environment.getExternalStorageDirectory()
						.getAbsolutePath().toString();

				imageURLList = new ArrayList<String>();
				// getPicURL is called again with the same paths as in FillDetail, so
				// convertLinkToFileURL receives exactly the links that were downloaded.
				String fileURL = getPicURL(productObj.getImage());

				String jphFileURL = "file://" + storageRoot + "/"
						+ FileManager.FolderName + "/cache/"
						+ icm.convertLinkToFileURL(fileURL) + ".jph";
				imageURLList.add(jphFileURL);
				for (int i = 0; i < productObj.getImages().size(); i++) {

					String picURL = getPicURL(productObj.getImages().get(i));

					jphFileURL = "file://" + storageRoot + "/"
							+ FileManager.FolderName + "/cache/"
							+ icm.convertLinkToFileURL(picURL) + ".jph";
					imageURLList.add(jphFileURL);
				}

				String s = ImageSliderManager.getSliderHTML(
						getApplicationContext(), imageURLList,"1300","1300");
				webViewDetailImages.loadDataWithBaseURL(
						"file:///android_asset/sliderHtml/", s, "text/html",
						"UTF-8", null);

				GlobalVariables.loadingHelper.stop();

				handlerForImageShow.removeCallbacks(mUpdateImageShow);
			} else if (!isDestroyed()) {
				handlerForImageShow.postDelayed(this, 1 * 1000);
			}
		}
	};

	/**
	 * Builds the server image URL from BaseURL, the downloader's image prefix and the Base64 form
	 * of the path, always asking for a 200 by 200 image.
	 */
	public String getPicURL(String fileURL) {
		String strImagePath = getString(R.string.BaseURL)
				+ JsonDownloader.getImagePreLink
				+ Lib.ConvertUrlToBase64(fileURL) + "&width=200&height=200";
		return strImagePath;
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public void AddToCard(View v) throws UnsupportedEncodingException {
		// The logged-in state picks the online or the offline cart screen; both receive the same
		// extras.
		Boolean isLogin = CustomerHelper.LoadCustomerInfo().IsLogin();
		Class<?> targetActivity;
		if (isLogin)
			targetActivity = CartsActivity.class;
		else
			targetActivity = CartsOfflineActivity.class;

		if (ValidForAddToCart) {
			// Products without options go straight to the cart with empty option strings, and this
			// screen stays open.
			if (form == null) {
				Intent intent = new Intent(this, targetActivity);
				intent.putExtra("ProductId", String.valueOf(ProductId));
				intent.putExtra("ProductOption", "");
				intent.putExtra("ProductOptionDesc", "");
				intent.putExtra("ProductQty", String.valueOf(OrderQty.getCounter()));
				intent.putExtra("ProductPrice", getPrice());
				intent.putExtra("ProductName", this.productObj.getName());
				intent.putExtra("ProductImage", this.productObj.getImage());
				intent.putExtra("ProductMinimum", this.productObj.getminimum());
				intent.putExtra("ProductMaximum", this.productObj.getmaximum());
				intent.putExtra("ProductStep", this.productObj.getstep());
				intent.putExtra("ProductCount", OrderQty.getCounter());
				startActivity(intent);
			} else {
				String OptionsJson = form.Export();
				String OptionsJsonDesc = form.ExportDescription();
				// Export text that starts with "{" is taken as a complete option JSON. Any other
				// text is put in place of x in the please-fill message and shown as a toast, and
				// nothing is added to the cart.
				if (OptionsJson.startsWith("{")) {

					Intent intent = new Intent(this,targetActivity);
					intent.putExtra("ProductId", String.valueOf(ProductId));
					// Double quotes in the option JSON become single quotes. The description loses
					// quotes, braces, backslashes and brackets, so {"Color":"Red"} becomes
					// Color:Red.
					intent.putExtra("ProductOption", OptionsJson.replace("\"","'"));
					intent.putExtra("ProductOptionDesc", OptionsJsonDesc.replace("\"", "").replace("{", "").replace("}", "")
							.replace("\\", "").replace("[", "")
							.replace("]", ""));
					intent.putExtra("ProductQty", String.valueOf(OrderQty.getCounter()));
					intent.putExtra("ProductPrice", getPrice());
					intent.putExtra("ProductName", productObj.getName());
					intent.putExtra("ProductImage", productObj.getImage());
					intent.putExtra("ProductMinimum", productObj.getminimum());
					intent.putExtra("ProductMaximum", productObj.getmaximum());
					intent.putExtra("ProductStep", productObj.getstep());
					intent.putExtra("ProductCount", OrderQty.getCounter());
					startActivity(intent);
					// Only the option path closes this screen after opening the cart.
					finish();
				} else {
					String title = this.getString(R.string.PleaseFillX).replace("x", OptionsJson);
					Toast.makeText(this, title, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Returns the discount price string when it is non-empty, otherwise the base price, both
	 * unformatted.
	 */
	private String getPrice() {
		return "".equals(this.productObj.getPriceWithDiscount()) ? this.productObj
				.getPrice() : this.productObj.getPriceWithDiscount();
	}

	@SuppressWarnings("deprecation")
	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	public void GoToAttribute(View v) {
		Intent intent = new Intent(this, ProductAttributeActivity.class);
		intent.putExtra("ProductId", String.valueOf(ProductId));
		intent.putExtra("ProductName", this.productObj.getName());
		startActivity(intent);
	}

	/**
	 * Returns the width of the default display in pixels.
	 */
	public static int getDeviceWidth(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	/**
	 * Slides the toolbar buttons 200 pixels in from the left, or back out, over one second.
	 * Fill-after keeps them at the end position, and the flag flips so that the next call goes the
	 * other way.
	 */
	public void ToolbarBtAnimation() {
		LinearLayout toolbarBtsLayout = findViewById(R.id.linearToolbarBts);
		if (!IsToolbarBtShown) {
			TranslateAnimation animation = new TranslateAnimation(-200, 0, 0, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			toolbarBtsLayout.startAnimation(animation);

			IsToolbarBtShown = true;
		} else {
			TranslateAnimation animation = new TranslateAnimation(0, -200, 0, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			toolbarBtsLayout.startAnimation(animation);

			IsToolbarBtShown = false;
		}
	}

	public void addToWishList(View v) {
		Intent intent = new Intent(this, WishListActivity.class);
		intent.putExtra("ProductId", String.valueOf(ProductId));
		intent.putExtra("ProductName", this.productObj.getName());
		startActivity(intent);
	}

	public void goToReview(View v) {
		Intent intent = new Intent(this, ReviewActivity.class);
		intent.putExtra("ProductId", String.valueOf(ProductId));
		intent.putExtra("ProductName", productObj.getName());
		startActivity(intent);
	}

	/**
	 * Adds the product to the shared GlobalVariables.compareProducts collection before the compare
	 * screen opens.
	 */
	public void goToCompare(View v) {

		GlobalVariables.compareProducts.AddUnique(this.productObj);

		Intent intent = new Intent(this, ProductCompareActivity.class);
		intent.putExtra("ProductId", String.valueOf(ProductId));
		intent.putExtra("ProductName", productObj.getName());
		startActivity(intent);
	}

	/**
	 * Try to enable RTL layout at runtime when supported by the platform.
	 */
	private void forceRTLIfSupported() {
		// setLayoutDirection exists only from API 17, so earlier platforms keep the default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

}
