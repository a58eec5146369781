/*
 * Sets up the shared footer bar of a screen: it finds the footer, styles its four labels and
 * background, and makes its four buttons open the home, category list, wish list and user
 * dashboard screens. One constructor works on an Activity, the other on a root View with a
 * Context, and the whole setup runs inside the constructor. Whether act is null decides both where
 * views are looked up and which Context starts the screens.
 */
package ir.syrodex.retail.customcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.syrodex.retail.CategoryListActivity;
import ir.syrodex.retail.MainActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.UserDashboardActivity;
import ir.syrodex.retail.WishListActivity;
import ir.syrodex.retail.infrastructure.GlobalVariables;

public class IncludeHelper {
    /**
     * Only one of act, or view with rootCtx, is set, depending on the constructor used; the others
     * stay null.
     */
    public Activity act;
    public View view;
    public Context rootCtx;

    private TextView footerlb1;
    private TextView footerlb2;
    private TextView footerlb3;
    private TextView footerlb4;
    private LinearLayout includeHomeBt;
    private LinearLayout includeCategoryBt;
    private LinearLayout includeWishListBt;
    private LinearLayout includeAccountBt;

    private Typeface MyTypeface;

    public IncludeHelper(Activity act, Typeface typeface) {
        this.act = act;
        this.MyTypeface = typeface;
        FooterHandler();
    }

    public IncludeHelper(View rv, Context ctx, Typeface typeface) {
        this.view = rv;
        this.rootCtx = ctx;
        this.MyTypeface = typeface;
        FooterHandler();
    }

    /**
     * Looks in the activity when one was given, otherwise in the root view. The root view path
     * needs a non-null view, because it is logged before the lookup.
     */
    private View findView(int id) {
        if (act == null) {
            Log.d("incude", "view: " + this.view.toString());
            return this.view.findViewById(id);
        }
        else {
            Log.d("incude", "act: " + this.act.toString());
            return this.act.findViewById(id);
        }
    }

    private void FooterHandler() {
        // Footer
        RelativeLayout includeFooter;
        includeFooter = (RelativeLayout) findView(R.id.includeFooter);
        // A screen without the footer gets no setup at all and no error.
        if (includeFooter != null) {
            Log.d("incude", "Include Footer Exist!");
            // All four labels must exist inside the footer; a missing one makes setTypeface fail
            // with a NullPointerException.
            footerlb1 = includeFooter.findViewById(R.id.footerlb1);
            footerlb2 = includeFooter.findViewById(R.id.footerlb2);
            footerlb3 = includeFooter.findViewById(R.id.footerlb3);
            footerlb4 = includeFooter.findViewById(R.id.footerlb4);

            footerlb1.setTypeface(MyTypeface);
            footerlb2.setTypeface(MyTypeface);
            footerlb3.setTypeface(MyTypeface);
            footerlb4.setTypeface(MyTypeface);

            // GlobalVariables.Color_ButtonFooter must be hex digits without the leading '#', such
            // as RRGGBB or AARRGGBB; anything else makes Color.parseColor throw
            // IllegalArgumentException.
            includeFooter.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ButtonFooter));
            includeHomeBt = includeFooter.findViewById(R.id.includeHomeBt);
            includeCategoryBt = includeFooter.findViewById(R.id.includeCategoryBt);
            includeWishListBt = includeFooter.findViewById(R.id.includeWishListBt);
            includeAccountBt = includeFooter.findViewById(R.id.includeAccountBt);
            // Captured by the listeners below, so each click starts its screen from the activity
            // or, when there is none, from the context given with the root view.
            Context cnx = act == null ? rootCtx : act;
            includeHomeBt.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("incude", "includeHomeBt Clicked!");
                            // No intent flags are set here, so how repeated taps stack screens
                            // depends on each activity's launch mode.
                            Intent intent = new Intent(cnx, MainActivity.class);
                            cnx.startActivity(intent);
                        }
                    }
            );
            includeCategoryBt.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("incude", "includeCategoryBt Clicked!");
                            Intent intent = new Intent(cnx, CategoryListActivity.class);
                            cnx.startActivity(intent);
                        }
                    }
            );
            includeWishListBt.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("incude", "includeWishListBt Clicked!");
                            Intent intent = new Intent(cnx, WishListActivity.class);
                            cnx.startActivity(intent);
                        }
                    }
            );
            includeAccountBt.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.d("incude", "includeAccountBt Clicked!");
                            Intent intent = new Intent(cnx, UserDashboardActivity.class);
                            cnx.startActivity(intent);
                        }
                    }
            );
        }
    }
}
