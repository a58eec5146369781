/*
 * A titled horizontal strip of category tiles with an optional countdown, filled from one
 * CatsSlider. The constructor inflates the strip layout and keeps the scroll view and its inner
 * row. setCatSlider then sets the countdown, appends one CategoryView per category and scrolls to
 * the right end.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ir.syrodex.retail.CategoryListActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatsSlider;

public class CatsHorizentalList extends LinearLayout {

    private Context MyContext;
    private HorizontalScrollView mostViewedScrollView;
    private LinearLayout mostViewedLinearLayout;
    private Typeface typeface;
    private String titleText;
    private LinearLayout linearLayout_customcontrol_CatHorizentalList;

    public CatsHorizentalList(Context context) {
        this(context, null);
    }

    public CatsHorizentalList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater;

        MyContext = context;
        titleText = "";

        typeface = Typeface.createFromAsset(MyContext.getAssets(), "customfontfancy.ttf");

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customcontrol_cathorizentallist, this, true);

        mostViewedScrollView = findViewById(R.id.mostCViewedScrollView);
        mostViewedLinearLayout = findViewById(R.id.mostCViewedLinearLayout);
    }

    public void setCatSlider(CatsSlider catSlider) {
        String Name = catSlider.getName();
        titleText = catSlider.getTitle();
        OPCountDown opCountDown = findViewById(R.id.countDownCL);
        // A timer of -2 hides the countdown, and a positive value starts it with that many
        // seconds; any other value leaves its visibility as the layout set it.
        if (catSlider.getTimer() == -2) {
            opCountDown.setVisibility(GONE);
        } else if (catSlider.getTimer() > 0) {
            opCountDown.setVisibility(VISIBLE);
            opCountDown.setCounterSeconds(catSlider.getTimer());
        }
        // Tiles are appended in list order and the row is never cleared, so a second call adds to
        // the tiles already there.
        for (int i = 0; i < catSlider.getCatList().size(); i++) {
            mostViewedLinearLayout.addView(getCategoryElement(catSlider.getCatList().get(i)));
        }
        // The scroll is posted 100 ms later to give the new tiles time to be laid out before
        // scrolling to the right edge.
        mostViewedScrollView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mostViewedScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }
                , 100L);
    }

    /**
     * Builds one tile sized to its content with 20 px left padding. The title is set before the
     * image URL so the URL log line includes it, and setImgUrlText starts the download straight
     * away.
     */
    private CategoryView getCategoryElement(Cat catData) {
        CategoryView e = new CategoryView(MyContext);
        e.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        e.setTitleText(catData.getName());
        e.setImgUrlText(catData.getImage());
        e.setProductCode(catData.getCategory_id());
        e.setPadding(20, 5, 5, 5);
        return e;
    }

    /**
     * Opens the category list with the title. A module such as "category.15" is sent as CatId
     * "15", and any other module string is passed unchanged as Module.
     */
    private void OpenPageHandler(String title, String Module) {
        Log.d("fulllist", Module + " Clicked!");
        Intent intent = new Intent(MyContext, CategoryListActivity.class);
        intent.putExtra("CatName", title);
        if (Module.startsWith("category."))
            intent.putExtra("CatId", Module.replace("category.", ""));
        else
            intent.putExtra("Module", Module);
        MyContext.startActivity(intent);
    }
}
