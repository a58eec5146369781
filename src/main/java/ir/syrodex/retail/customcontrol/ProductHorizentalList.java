/*
 * A vertical block that shows one ProductSlider as a titled, horizontally scrolling strip of
 * product cards. setProductSlider sets the title and chooses between a countdown and a "full list"
 * button from the slider's timer. It then adds one ProductView per product and scrolls the strip
 * to its right end. The button sends the slider's name to OpenPageHandler, which opens the product
 * list either for a category id or for a module.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.ProductListActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.baseview.BaseButtonWithoutBg;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductSlider;

public class ProductHorizentalList extends LinearLayout {

    private String titleText = "";
    private HorizontalScrollView mostViewedScrollView;
    private LinearLayout mostViewedLinearLayout;
    private LinearLayout linearLayout_customcontrol_productHorizentalList;
    private Context MyContext;
    private Typeface typeface;
    public ProductHorizentalList(Context context) {
        this(context, null);
    }


    public ProductHorizentalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        // This control only uses the fancy font, for the title and the button.
        typeface = Typeface.createFromAsset(context.getAssets(), "customfontfancy.ttf");
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customcontrol_producthorizentallist, this, true);

        mostViewedScrollView = findViewById(R.id.mostViewedScrollView);
        mostViewedLinearLayout = findViewById(R.id.mostViewedLinearLayout);

    }

    public void setProductSlider(ProductSlider PS) {
        // Declared final so the click listener below can capture it.
        final String NameOfModule = PS.getName();
        titleText = PS.getTitle();

        TextView titleTextView = findViewById(R.id.fragment_home_lb1);
        titleTextView.setText(titleText);
        titleTextView.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ActionBarBg));
        titleTextView.setTypeface(typeface);

        BaseButtonWithoutBg bt = findViewById(R.id.fullListBt);
        OPCountDown OPC = findViewById(R.id.countDownPL);

        // The timer picks the header widgets. -2 hides both the countdown and the button. A
        // positive value shows the countdown with that many seconds, for example 3600, and leaves
        // the button as the layout sets it. Zero or any other negative value shows the button.
        if (PS.getTimer() == -2) {
            OPC.setVisibility(GONE);
            bt.setVisibility(GONE);
        } else if (PS.getTimer() > 0) {
            OPC.setVisibility(VISIBLE);
            OPC.setCounterSeconds(PS.getTimer());
        } else {
            bt.setVisibility(VISIBLE);

            bt.setTypeface(typeface);
            bt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    OpenPageHandler(titleText, NameOfModule);
                }
            });
        }

        // Cards are added in list order to the strip's inner layout, next to anything already in
        // it.
        for (int i = 0; i < PS.getProductList().size(); i++) {
            Product p = (Product) PS.getProductList().get(i);
            ProductView V = getProductElement(p);
            mostViewedLinearLayout.addView(V);
        }

        // The 100 ms delay gives the new cards time to be laid out. Without it, fullScroll would
        // measure the old content width and might not reach the end.
        mostViewedScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mostViewedScrollView.fullScroll(FOCUS_RIGHT);
            }
        }, 100L);

    }

    /**
     * Wraps one product in a ProductView sized to its content, with extra left padding to space
     * the cards apart.
     */
    private ProductView getProductElement(Product product) {
        ProductView linearLayout = new ProductView(MyContext);

        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setTitleText(product.getName());
        linearLayout.setPriceText(product.getPrice(), product.getPriceWithDiscount(), product.getQuantity(), product.getStock_status());
        linearLayout.setImgUrlText(product.getImage());
        linearLayout.setProductCode(product.getProduct_id());
        linearLayout.setPadding(20, 5, 5, 5);
        return linearLayout;
    }

    /**
     * URL holds the slider's name. A name like "category.25" opens ProductListActivity with CatId
     * "25". Any other name, such as "latest", is passed whole as Module. CatName always carries
     * the title.
     */
    private void OpenPageHandler(String Title, String URL) {
        Log.d("fulllist", URL + " Clicked!");

        Intent next = new Intent(MyContext, ProductListActivity.class);
        next.putExtra("CatName", Title);

        if (URL.startsWith("category."))
            next.putExtra("CatId", URL.replace("category.", ""));
        else
            next.putExtra("Module", URL);

        MyContext.startActivity(next);
    }
}
