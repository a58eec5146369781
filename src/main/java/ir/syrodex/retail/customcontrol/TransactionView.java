/*
 * Shows one Transaction in an inflated layout in one of two modes. setTransaction stores the
 * transaction and rebuilds a copy from its JsonOriginal. Depending on the mode set earlier by
 * setIsMinimal, it then fills either a compact key and value table (description, amount, date) or
 * a credit line plus a delivery time and date table. The table builders share the tr_head field:
 * each one creates a row there, and the cell helpers append TextViews to whatever row it currently
 * holds, so a row must exist before any cell is added.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.KeyValueItem;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Transaction;

public class TransactionView extends LinearLayout {
	private Typeface typeface ;
	private Typeface typefacefancy ;
	private Context MyContext;
	/**
	 * The row currently being built. setTd1 and setTd1Minimal append to it, so it is replaced
	 * before each new row.
	 */
	private TableRow tr_head;
	private Boolean IsMinimal = false;
	private Boolean ClickEnable = false;
	private Transaction TransactionObj;
	private Transaction TransactionObjOriginal;



	public TransactionView(Context context) {
		this(context, null);
	}

	public TransactionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		MyContext = context;
		typeface = Typeface.createFromAsset(context.getAssets(),"customfont.ttf" );
		typefacefancy = Typeface.createFromAsset(context.getAssets(),"customfontfancy.ttf" );
		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.customcontrol_transactionview, this, true);
	}

	public void setLinearView(View layout,ViewGroup parentView) {
		LayoutInflater myObjInflater = LayoutInflater.from(MyContext);
		View myLayout = myObjInflater.inflate(R.layout.customcontrol_transactionview, parentView, false);
	}

	/**
	 * setIsMinimal must be called first, since the mode is read only here. A second Transaction is
	 * rebuilt from JsonOriginal via Import. A null argument throws NullPointerException.
	 */
	public void setTransaction(Transaction Transaction)
	{
		this.TransactionObj = Transaction;
		this.TransactionObjOriginal = new Transaction();
		this.TransactionObjOriginal.Import(Transaction.JsonOriginal);

		if ( IsMinimal)
			FillMinimal();
		else
			Fill();
	}

	/**
	 * Also sets ClickEnable to the same value. Calling it after setTransaction does not refill the
	 * view.
	 */
	public void setIsMinimal(Boolean IsMinimal)
	{
		this.ClickEnable = IsMinimal;
		this.IsMinimal = IsMinimal;
	}


	/**
	 * Shows the raw amount string after the credit label with no number formatting, plus a
	 * delivery table whose time and date cells are empty strings.
	 */
	private void Fill()
	{
		TextView AccountCredit = findViewById(R.id.AccountCredit);
		TableLayout DeliveryDateTimeTableLayout = findViewById(R.id.DeliveryDateTimeTableLayout);

		AccountCredit.setTypeface(typeface);
		AccountCredit.setText("اعتبار شما:" + TransactionObj.getAmount()) ;

		FillDeliveryDateTimeTable(DeliveryDateTimeTableLayout,"","");
	}

	private void FillMinimal()
	{
		TableLayout TransactionTableLayout = findViewById(R.id.TransactionsTableLayout);

		// Rows go in the order description, amount, date. FillMinimalTable colours rows by
		// position, so reordering changes which row gets the header colour.
		KVList mylist = new KVList();
		mylist.add("شرح", Lib.S(TransactionObj.getDescription()));
		// The amount is parsed as a double and truncated before formatting, so "15000.9" becomes
		// 15000, followed by the R.string.TOM suffix.
		mylist.add("مبلغ", Lib.SG(String.valueOf( (long)Double.valueOf(TransactionObj.getAmount()).doubleValue() )) + " " + MyContext.getString(R.string.TOM));
		mylist.add(MyContext.getString(R.string.Date), Lib.S(TransactionObj.getDateAdded()));
		FillMinimalTable(TransactionTableLayout,mylist);

	}

	public void FillMinimalTable(TableLayout tableLayout, KVList mylist)
	{
		// Clears earlier rows, so calling it again does not stack a second copy.
		tableLayout.removeAllViews();

		for (int i=0;i< mylist.size();i++)
		{
			KeyValueItem myObj = mylist.get(i);

			tr_head = new TableRow(MyContext);

			tr_head.setGravity(Gravity.RIGHT);
			TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			tableparams.setMargins(0,0,0,2);
			tr_head.setLayoutParams(tableparams);

			tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

			// An empty string means the default grey in setTd1Minimal. Row index 1 colours both
			// cells with the table header colour. Index 3, a fourth row, colours only the value,
			// with the action bar colour.
			String Color1 = "";
			String Color2 = "";
			if (i==1)
			{
				Color1 ="#" + GlobalVariables.Color_TableHeader;
				Color2 ="#" + GlobalVariables.Color_TableHeader;
			}
			if (i==3)
			{
				Color2 ="#" + GlobalVariables.Color_ActionBarBg;
			}

			// The key cell goes first and the value second, each with weight 0.5, so the two share
			// the row equally.
			setTd1Minimal(myObj.Key,Color1 , true);
			setTd1Minimal(myObj.Value,Color2 , false);

			tableLayout.addView(tr_head , tableparams);
		}
	}



	/**
	 * Builds a delivery table cell. AddSpace prefixes a space and aligns the text to the start
	 * instead of centring it. A width of 1 with a weight lets the weights decide the split, so 0.2
	 * and 0.3 give roughly 40% and 60% of the row.
	 */
	private void setTd1(String text,Boolean IsHeader , float Weight,Boolean AddSpace)
	{
		TextView tvTd1 = new TextView(MyContext);
		if (AddSpace)
			tvTd1.setText(" " + text );
		else
			tvTd1.setText(text );

		if (IsHeader) {
			tvTd1.setTextSize(13);
			tvTd1.setTextColor(Color.parseColor("#FFFFFF"));
		}
		else
		{
			tvTd1.setTextSize(12);
			tvTd1.setTextColor(Color.parseColor("#575b61"));
		}

		tvTd1.setPadding(10,10,10,10);
		if (AddSpace)
			tvTd1.setGravity(Gravity.CENTER_VERTICAL | Gravity.START );
		else
			tvTd1.setGravity(Gravity.CENTER);

		tvTd1.setTypeface(typeface);

		TableRow.LayoutParams trparams1 = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,Weight);
		trparams1.width=1;
		tvTd1.setLayoutParams(trparams1);
		tr_head.addView(tvTd1,trparams1 );
	}

	/**
	 * Keys get three leading spaces and start alignment, values three trailing spaces and end
	 * alignment, so each pair sits at opposite edges of the row.
	 */
	private void setTd1Minimal(String text,String TextColor , Boolean IsKey)
	{
		TextView tvTd1 = new TextView(MyContext);
		if (IsKey)
			tvTd1.setText( "   " + text );
		else
			tvTd1.setText(text  + "   " );

		tvTd1.setTextSize(12);

		if (TextColor != "" ) {
			tvTd1.setTextColor(Color.parseColor(TextColor));
		}
		else
		{
			tvTd1.setTextColor(Color.parseColor("#575b61"));
		}

		tvTd1.setPadding(10,10,10,10);
		if (IsKey)
			tvTd1.setGravity(Gravity.CENTER_VERTICAL | Gravity.START );
		else
			tvTd1.setGravity(Gravity.CENTER_VERTICAL | Gravity.END );

		tvTd1.setTypeface(typeface);

		tvTd1.setWidth(1000);

		TableRow.LayoutParams trparams1 = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,0.5f);
		trparams1.width=1;
		tvTd1.setLayoutParams(trparams1);
		tr_head.addView(tvTd1,trparams1 );
	}


	/**
	 * Builds two rows. The first is a header in the table header colour with white time and date
	 * labels. The second is a white row with the given time and date in grey, in the same column
	 * order.
	 */
	public void FillDeliveryDateTimeTable(TableLayout tableLayout,String DeliveryDate,String DeliveryTime)
	{
		tableLayout.removeAllViews();

		tr_head = new TableRow(MyContext);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tableparams.setMargins(0,0,0,2);
		tr_head.setLayoutParams(tableparams);
		tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));

		setTd1("زمان",true , 0.2f , false);
		setTd1("تاریخ",true , 0.3f , false);

		tableLayout.addView(tr_head , tableparams);


		tr_head = new TableRow(MyContext);
		tr_head.setGravity(Gravity.RIGHT);
		TableLayout.LayoutParams tableparams1 = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tableparams1.setMargins(0,0,0,2);
		tr_head.setLayoutParams(tableparams1);
		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

		setTd1(DeliveryTime,false , 0.2f , false);
		setTd1(DeliveryDate,false , 0.3f , false);

		tableLayout.addView(tr_head , tableparams1);
	}


	public LinearLayout ExportAsLinearLayout()
	{
		return this;
	}
}
