/*
 * TextView styled as a counter badge: the counter_bg shape is tinted with the action bar colour,
 * and the text is white and centred. The view gets a fixed 45 by 30 size converted through
 * Lib.GetPixel.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

public class BaseTextviewForCounter extends TextView
{
	/**
	 * Needed by init for the size conversion.
	 */
	private Context MyContext;
	
	public BaseTextviewForCounter(Context context)
	{
		this(context, null, -1);
	}

	public BaseTextviewForCounter(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	public BaseTextviewForCounter(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Must be assigned before init, which passes it to Lib.GetPixel.
		MyContext = context;
		init();
	}

	/**
	 * The cast needs counter_bg to load as a GradientDrawable, or it throws ClassCastException.
	 */
	private void init()
	{
		//get background from shape & set colors which is used for whole app
		setBackgroundResource(R.drawable.counter_bg);
		((GradientDrawable)getBackground()).setColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
		
		//base Textview atts if you want use change it
		this.setTextColor(Color.WHITE);
		// Both sizes go through Lib.GetPixel with the stored context before becoming LinearLayout
		// parameters.
		this.setLayoutParams(new LinearLayout.LayoutParams(Lib.GetPixel(45.0F, MyContext), Lib.GetPixel(30.0F, MyContext)));
		this.setGravity(Gravity.CENTER);
	}
}
