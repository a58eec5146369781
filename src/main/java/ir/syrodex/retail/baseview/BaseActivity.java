/*
 * Base activity that applies the GlobalVariables theme colours to the action bar and window
 * background. It loads the custom font and hands it to IncludeHelper. When
 * Lib.CheckInternetConnection reports no connection, it finishes and opens SplashScreen.
 */
package ir.syrodex.retail.baseview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import ir.syrodex.retail.SplashScreen;
import ir.syrodex.retail.customcontrol.IncludeHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Colour values are stored without "#", so one is prepended; Color.parseColor throws
		// IllegalArgumentException on a malformed value. getActionBar returns null under a theme
		// without an action bar.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg)));
		getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ActivityBg));
		Typeface MyFont = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		
		if(!Lib.CheckInternetConnection(this))
		{
			// finish() does not end onCreate, so the IncludeHelper line below still runs.
			finish();
			startActivity(new Intent(this, SplashScreen.class));
		}
		
		new IncludeHelper(this, MyFont);
	}
}
