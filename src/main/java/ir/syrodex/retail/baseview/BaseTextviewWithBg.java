/*
 * TextView using the counter_bg shape recoloured with the in-page button colour. Unlike the
 * counter view, it keeps its own text colour, gravity and size.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;

public class BaseTextviewWithBg extends TextView
{
	public BaseTextviewWithBg(Context context)
	{
		this(context, null, -1);
	}

	public BaseTextviewWithBg(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}

	public BaseTextviewWithBg(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The cast needs counter_bg to load as a GradientDrawable (a shape), or it throws
	 * ClassCastException. setColor replaces its fill with the in-page colour.
	 */
	private void init()
	{
		//get background from shape & set colors which is used for whole app
		setBackgroundResource(R.drawable.counter_bg);
		((GradientDrawable)getBackground()).setColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
	}
}
