/*
 * Button whose background is the footer colour from GlobalVariables, applied in init. Every
 * constructor ends in the three-argument one, and the shorter ones pass -1 as defStyle.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import ir.syrodex.retail.infrastructure.GlobalVariables;

public class BaseButtonFooter extends Button
{
	public BaseButtonFooter(Context context) 
	{
	  this(context, null, -1);
	}
	
	public BaseButtonFooter(Context context, AttributeSet attrs) 
	{
	  this(context, attrs, -1);
	}
	
	public BaseButtonFooter(Context context, AttributeSet attrs, int defStyle) 
	{
	  super(context, attrs, defStyle);
	  init();
	}
	
	private void init()
	{
		// A "#" is prepended to the stored hex value; parseColor throws IllegalArgumentException
		// if it is malformed.
		setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ButtonFooter));
	}
}
