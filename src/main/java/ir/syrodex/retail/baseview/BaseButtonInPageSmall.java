/*
 * Button that uses the button_inpage_small drawable, recoloured with the same in-page colour as
 * the larger variant. Every constructor ends in init through the three-argument one.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;

public class BaseButtonInPageSmall extends Button
{
	public BaseButtonInPageSmall(Context context) 
	{
	  this(context, null, -1);
	}
	
	public BaseButtonInPageSmall(Context context, AttributeSet attrs) 
	{
	  this(context, attrs, -1);
	}
	
	public BaseButtonInPageSmall(Context context, AttributeSet attrs, int defStyle) 
	{
	  super(context, attrs, defStyle);
	  init();
	}
	
	/**
	 * The cast needs button_inpage_small to load as a GradientDrawable (a shape), or it throws
	 * ClassCastException. setColor replaces its fill, using the stored hex value with "#"
	 * prepended.
	 */
	private void init()
	{
		//get background from shape & set colors which is used for whole app
		setBackgroundResource(R.drawable.button_inpage_small);
		((GradientDrawable)getBackground()).setColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
	}
}
