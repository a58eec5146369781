/*
 * Lists a product's reviews and posts new reviews for it. onCreate reads the product id and name,
 * starts a download of the review list and schedules mUpdateTimeTask, which polls the shared
 * JDownloader every second. When the answer has a "success" key, the task redraws the list with
 * FillTable, shows any server message and resets the input fields. Submit checks the three inputs,
 * builds a JSON object string and sends it to the same endpoint, then schedules the same task, so
 * loading and posting both end in a redrawn list. The downloader and handler fields are replaced
 * on every request.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.DialogMessageHelper;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Review;
import ir.syrodex.retail.model.ReviewList;

import org.json.JSONObject;

public class ReviewActivity extends BaseActivity {
	private JsonDownloader JDownloader;
	/**
	 * Starts empty and is replaced by a fresh list on each successful response.
	 */
	private ReviewList reviewList = new ReviewList();

	private LinearLayout mainTable;
	private TableRow tr_head;
	private EditText txtReviewAuthor;
	private EditText txtReviewText;
	private RatingBar ratingBar;
	private Button btSubmit;

	private String ProductId = "";
	private Activity MyActivity = this;

	/**
	 * Loaded once in onCreate; supplies customer_id for submitted reviews and the name used to
	 * prefill the author field.
	 */
	private Customer cust;

	private Typeface typeface;
	private Typeface typefacefancy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();

		setContentView(R.layout.activity_review);
		super.onCreate(savedInstanceState);

		cust = CustomerHelper.LoadCustomerInfo();

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf" );
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf" );

		mainTable = findViewById(R.id.mainListView);
		txtReviewAuthor = findViewById(R.id.txtReviewAuthor);
		txtReviewText = findViewById(R.id.txtReviewText);
		ratingBar = findViewById(R.id.ratingBar);
		btSubmit = findViewById(R.id.btSubmit);

		txtReviewAuthor.setTypeface(typeface);
		txtReviewText.setTypeface(typeface);
		btSubmit.setTypeface(typeface);
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			ProductId = extras.getString("ProductId");
			String ProductName = extras.getString("ProductName");

			Lib.setTitle(this, getString(R.string.Reviews) + " " + ProductName);
		}

		// The request starts before the poll is scheduled; mUpdateTimeTask reads whichever
		// downloader this field holds when it runs.
		JDownloader = new JsonDownloader(this);
		JDownloader.FetchJson("productreview/getproductreviews&product_id=" + ProductId);
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 1000);
	}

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

	/**
	 * Clears mainTable first, so each response replaces the shown reviews instead of adding to
	 * them. Each review becomes a bordered vertical card with three rows: author and date, text,
	 * then rating.
	 */
	public void FillTable(ReviewList reviewList) {
		mainTable.removeAllViews();

		Review review;

		for (int i = 0; i < reviewList.size(); i++) {
			review = reviewList.get(i);

			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.RIGHT);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The same params object is passed again to addView, so the card keeps these margins.
			layoutParams.setMargins(20, 10, 20, 20);
			item.setLayoutParams(layoutParams);
			item.setBackgroundResource(R.drawable.productview_border);

			setTd1(item, review.getAuthor(), review.getPersiandate());
			setTd2(item, review.getText());
			setTd3(item, review.getRating());

			// add to table
			mainTable.addView(item, layoutParams);
		}
	}

	/**
	 * Builds the header row: the author at 18sp with wrapping width on the start side, and the
	 * date at 13sp filling the rest, aligned to the end. Both are single-line, so long values are
	 * cut off instead of wrapping.
	 */
	private void setTd1(LinearLayout item, String value1, String value2) {
		LinearLayout TextViewLinear = new LinearLayout(this);
		TextViewLinear.setOrientation(LinearLayout.HORIZONTAL);
		TextViewLinear.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		TextViewLinear.setLayoutParams(params);

		TextView tv1 = new TextView(this);
		tv1.setText(Lib.S(value1));
		tv1.setTextColor(Color.parseColor("#0D0D0D"));
		tv1.setPadding(30, 0, 30, 0);
		tv1.setGravity(Gravity.START);
		tv1.setTypeface(typeface);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LinearLayout.LayoutParams tv1params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv1.setLayoutParams(tv1params);
		tv1.setSingleLine();
		TextViewLinear.addView(tv1, tv1params);

		TextView tv2 = new TextView(this);
		tv2.setText(Lib.S(value2));
		tv2.setTextColor(Color.parseColor("#0D0D0D"));
		tv2.setPadding(30, 0, 30, 0);
		tv2.setGravity(Gravity.END);
		tv2.setTypeface(typeface);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		LinearLayout.LayoutParams tv2params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv2.setLayoutParams(tv2params);
		tv2.setSingleLine();
		TextViewLinear.addView(tv2, tv2params);

		// add to table
		item.addView(TextViewLinear, params);
	}

	/**
	 * Review body in grey at 15sp across the full card width; unlike the header, it may wrap over
	 * several lines.
	 */
	private void setTd2(LinearLayout item, String value) {
		TextView mTextView = new TextView(this);
		mTextView.setText(Lib.S(value));
		mTextView.setTextColor(Color.parseColor("#6a6f6c"));
		mTextView.setPadding(30, 0, 30, 0);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setTypeface(typeface);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTextView.setLayoutParams(params);

		// add to table
		item.addView(mTextView, params);
	}

	/**
	 * Read-only five-star bar. The rating string is parsed with Float.valueOf, so "4" shows four
	 * stars. A non-numeric value throws; because FillTable runs inside the try in mUpdateTimeTask,
	 * that is only logged, and the later reviews are not drawn.
	 */
	private void setTd3(LinearLayout item, String value) {
		RatingBar mRatingBar = new RatingBar(this, null,
				android.R.attr.ratingBarStyleSmall);
		mRatingBar.setNumStars(5);
		mRatingBar.setIsIndicator(true);
		mRatingBar.setRating(Float.valueOf(value));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, 10, 30, 30);

		mRatingBar.setLayoutParams(params);

		// add to table
		item.addView(mRatingBar, params);
	}

	public void Submit(View view) {
		String text;

		// Author and text must be non-empty and the rating must be above zero; any miss shows one
		// toast and sends nothing.
		Boolean valid = true;

		if (txtReviewAuthor.getText().toString().equals("")
				|| txtReviewText.getText().toString().equals("")
				|| ratingBar.getRating() == (float) 0) {
			valid = false;
			Toast.makeText(MyActivity, getString(R.string.PleaseFillAllFields),
					Toast.LENGTH_SHORT).show();
		}

		// The rating is cast to int before quoting, so 3.5 stars is sent as "3". Every value,
		// numbers included, goes out as a JSON-quoted string.
		if (valid) {
			// values are escaped as JSON strings
			text = "{\n" +
					"\t\t\t\"author\": "+ JSONObject.quote(txtReviewAuthor.getText().toString()) +",\n" +
					"\t\t\t\t\t\"text\": "+ JSONObject.quote(txtReviewText.getText().toString()) +",\n" +
					"\t\t\t\t\t\"rating\": "+ JSONObject.quote(String.valueOf((int) ratingBar.getRating())) +",\n" +
					"\t\t\t\t\t\"product_id\": "+ JSONObject.quote(ProductId) +",\n" +
					"\t\t\t\t\t\"customer_id\": "+ JSONObject.quote(cust.getCustomer_id()) +"\n" +
					"\t\t}";

			// A fresh downloader for each submission, so the poll waits for this post's answer.
			// The review goes as the "data" field to the same path used for loading, and its
			// answer is handled like the first load.
			JDownloader = new JsonDownloader(this);
			JDownloader.FetchJson("productreview/getproductreviews&product_id=" + ProductId, new KVList().add("data", text));
			handler = new Handler();
			handler.postDelayed(mUpdateTimeTask, 1000);
		}
	}

	/**
	 * Set in onCreate and set again on every valid Submit.
	 */
	private Handler handler;
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("ReviewActivity_mUpdate", JDownloader.getJsonResult());

				try {
					JSONObject response = new JSONObject(JDownloader.getJsonResult());

					// Only an answer with a "success" key changes the screen. A missing "message"
					// or "list" throws JSONException, which is caught below and leaves the old
					// list shown.
					if (response.has("success")) {
						response.getString("success");

						String message = response.getString("message");
						reviewList = new ReviewList();
						reviewList.Import(response.getString("list"));

						if (!message.equals("")) {
							DialogMessageHelper.Show(MyActivity, message);
						}

						FillTable(reviewList);

						// After the redraw, the form is reset. The author is prefilled with the
						// customer's first and last name when a customer id is stored, and left
						// blank otherwise.
						String author = "";
						if (!"".equals(cust.getCustomer_id())) {
							author = cust.getFirstname() + " " + cust.getLastname();
						}

						txtReviewAuthor.setText(author);
						txtReviewText.setText("");
						ratingBar.setRating(0);
					}
				} catch (Throwable t) {
					// Any parse or drawing failure is only logged, and the poll still stops,
					// because removeCallbacks comes after the try.
					Log.d("review_error", t.getMessage());
				}

				handler.removeCallbacks(mUpdateTimeTask);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};



	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}
}
