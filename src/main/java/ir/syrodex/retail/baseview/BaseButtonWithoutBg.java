/*
 * Button with a transparent background whose text takes the action bar colour from
 * GlobalVariables. Every constructor ends in init through the three-argument one.
 */
package ir.syrodex.retail.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import ir.syrodex.retail.infrastructure.GlobalVariables;

public class BaseButtonWithoutBg extends Button
{
	public BaseButtonWithoutBg(Context context) 
	{
	  this(context, null, -1);
	}
	
	public BaseButtonWithoutBg(Context context, AttributeSet attrs) 
	{
	  this(context, attrs, -1);
	}
	
	public BaseButtonWithoutBg(Context context, AttributeSet attrs, int defStyle) 
	{
	  super(context, attrs, defStyle);
	  init();
	}
	
	private void init()
	{
		setBackgroundColor(Color.TRANSPARENT);
		// The action bar colour is reused for the text, with "#" prepended to the stored hex
		// value.
		setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
	}
}
