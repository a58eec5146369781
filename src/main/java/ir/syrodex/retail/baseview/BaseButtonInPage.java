/*
 * Button that uses the button_inpage drawable, recoloured with the in-page colour from
 * GlobalVariables. Every constructor ends in init through the three-argument one.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;

public class BaseButtonInPage extends Button
{	
	public BaseButtonInPage(Context context) 
	{
	  this(context, null, -1);
	}
	
	public BaseButtonInPage(Context context, AttributeSet attrs) 
	{
	  this(context, attrs, -1);
	}
	
	public BaseButtonInPage(Context context, AttributeSet attrs, int defStyle) 
	{
	  super(context, attrs, defStyle);
	  init();
	}
	
	/**
	 * The cast needs button_inpage to load as a GradientDrawable (a shape), or it throws
	 * ClassCastException. setColor replaces its fill, and a "#" is prepended to the stored hex
	 * value.
	 */
	private void init()
	{
		//get background from shape & set colors which is used for whole app
		setBackgroundResource(R.drawable.button_inpage);
		((GradientDrawable)getBackground()).setColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
	}
}
