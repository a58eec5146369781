/*
 * Builds a category table from the JSON held in GlobalVariables.CatListJson. onCreate parses it,
 * notes the top-level ids (parent "0") and starts a loading indicator and a background thread.
 * That thread downloads images for the direct children of top-level categories and then clears
 * loadingHelper.Loading. A Handler checks every second and, once loading is off, FillTable adds a
 * header row for each top-level category followed by its children. Tapping any row opens
 * ProductListActivity for that category.
 */
package ir.syrodex.retail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends BaseActivity {
    private TableLayout mainTable;
    private TableRow tr_head;
    private Handler handler;
    private Typeface typeface;
    private Typeface typefacefancy;
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private CatList catList = new CatList();
    /**
     * This is set by the image thread when any category has a non-zero parent, and setTdTitle
     * reads it to decide how many columns a title spans.
     */
    private Boolean hasSub = false;
    /**
     * These are the top-level category ids; only their direct children get images, which matches
     * the rows where setTd2 shows a picture.
     */
    private List<String> Level0OfCats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_categorylist);
        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
        /* get TableLayout reference. */
        mainTable = findViewById(R.id.categoryListTableLayout);
        // The colour is stored without the leading "#", so it is added here before parsing.
        mainTable.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
        Lib.setTitle(this, this.getString(R.string.AllCatList));

        /* Loading... */
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        // Loading is set to true before the thread starts, so mUpdateTimeTask waits for the
        // downloads to finish.
        GlobalVariables.loadingHelper.Loading = true;
        GlobalVariables.loadingHelper.start();

        catList.Import(GlobalVariables.CatListJson);
        /* we need this for later usage */
        Level0OfCats = new ArrayList<>();
        // This must fill before setImgUrlText runs, because the thread checks parents against this
        // list.
        for (Cat c : catList)
            if (c.getParent_id().equals("0"))
                Level0OfCats.add(c.getCategory_id());


        if (catList != null) {
            /* fill IMG url and Text list */
            setImgUrlText(catList);
        }

        /* call threaded img vcl */
        handler = new Handler();
        // The first check is one second later, and it repeats every second until Loading is false.
        handler.postDelayed(mUpdateTimeTask, 1000);
    }

    public void setImgUrlText(final CatList _catlist) {

        final String imgUrlText = getString(R.string.BaseURL);
        /* fill IMG url and Text list */
        /* call threaded img vcl */
        Runnable maintask = new Runnable() {
            @Override
            public void run() {
                for (Cat pr : _catlist) {

                    if (!pr.getParent_id().equals("0"))
                        hasSub = true;

                    if (!pr.getImage().equals("")) {
                        // For example, a category whose parent is the top-level id "5" gets its
                        // image fetched, but a child of that category does not.
                        if (Level0OfCats.contains(pr.getParent_id())) {
                            String imgurl = imgUrlText + JsonDownloader.getImagePreLink +
                                    Lib.ConvertUrlToBase64(pr.getImage()) + "&width=240&height=240";
                            Log.d("CategoryListActivity_setImgUrlText", pr.getName() + " " + imgurl);
                            doDownloadPic(imgurl);
                        }
                    }
                }
                // This runs after every download attempt, because doDownloadPic catches its own
                // errors, and it is the only thing that lets the table be built.
                GlobalVariables.loadingHelper.Loading = false;
            }
        };
        new Thread(maintask).start();
    }

    public Bitmap doDownloadPic(String PicUrl) {
        Bitmap bitmapTmp = null;
        try {
            // This returns null and logs the message when the download throws.
            bitmapTmp = DownloadImg.downloadFile(PicUrl);
        } catch (Exception e) {
            Log.d("CategoryListActivity_doDownloadPic_Error",String.valueOf(e.getMessage()));
        }
        return bitmapTmp;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every menu item simply closes the activity.
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    public void FillTable(final CatList ThisCatList, final String parentid) {

        // With parentid "0", each top-level row is added and then one recursive call adds its
        // children just below it; children are never expanded further. For example, A(1,parent 0),
        // B(2,parent 1), C(3,parent 0) gives rows A, B, C.
        CatList SubCats = GetSubCats(ThisCatList, parentid);
        for (int i = 0; i < SubCats.size(); i++) {
            final Cat cat = SubCats.get(i);

            tr_head = new TableRow(this);
            tr_head.setGravity(Gravity.RIGHT);
            TableLayout.LayoutParams trparam = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            trparam.setMargins(0, 0, 0, 2);
            tr_head.setLayoutParams(trparam);
            // The category id must be numeric, because the click handler reads the row id back as
            // the CatId extra.
            tr_head.setId(Integer.parseInt(cat.getCategory_id())); // set unique id from json

            // Header rows hold only the title, and child rows hold an image and then the name.
            if (cat.getParent_id().equals("0")) {
                tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
                setTdTitle(cat.getName());
            } else {
                tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));
                setTd2(cat.getImage());
                setTd1(cat.getName());
            }


            final CategoryListActivity ThisActivity = this;
            tr_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent myIntent = new Intent(ThisActivity, ProductListActivity.class);
                    myIntent.putExtra("CatId", String.valueOf(v.getId())); //Optional parameters
                    // findCatById returns an empty Cat when no id matches, so the lookup never
                    // gives null here.
                    myIntent.putExtra("CatName", findCatById(ThisCatList, String.valueOf(v.getId())).getName()); //Optional parameters
                    ThisActivity.startActivity(myIntent);
                }
            });


            mainTable.addView(tr_head, trparam);
            if (cat.getParent_id().equals("0"))
                FillTable(ThisCatList, cat.getCategory_id());
        }
    }

    /**
     * This is a linear scan, so subcategories keep their order in the source list.
     */
    private CatList GetSubCats(CatList ThisCatList, String parentid) {
        CatList outlist = new CatList();
        for (int i = 0; i < ThisCatList.size(); i++) {
            if (ThisCatList.get(i).getParent_id().equals(parentid))
                outlist.add(ThisCatList.get(i));
        }
        return outlist;
    }

    private Cat findCatById(CatList ThisCatList, String catid) {
        for (int i = 0; i < ThisCatList.size(); i++) {
            if (ThisCatList.get(i).getCategory_id().equals(catid))
                return ThisCatList.get(i);
        }
        return new Cat();
    }

    private void setTd1(final String data) {
        final TextView tv = new TextView(this);
        tv.setText(data);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#0D0D0D"));
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTypeface(typeface);
        // Zero width with weight 0.8 shares the row with the image's 0.2, a 4:1 split.
        TableRow.LayoutParams param = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, (float) 0.8);
        param.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(param);
        tv.setSingleLine();
        tr_head.addView(tv, param);
    }

    private void setTd2(final String imageurl) {
        ImageView iv = new ImageView(this);
        /* default img */
        if (imageurl.equals(""))
            iv.setImageResource(R.drawable.productpic);
        else {
            // The URL is built the same way as in setImgUrlText, so it matches the key of the
            // image fetched there.
            iv.setImageBitmap(DownloadImg.getImgCache(getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(imageurl) + "&width=240&height=240"));
        }

        // The height is 80 converted by Lib.GetPixel, and the width comes from the 0.2 weight.
        TableRow.LayoutParams param = new TableRow.LayoutParams(0, Lib.GetPixel(80, this), (float) 0.2);
        iv.setLayoutParams(param);
        iv.setPadding(30, 10, 30, 10);
        tr_head.addView(iv);
    }

    private void setTdTitle(final String data) {
        TextView tv = new TextView(this);
        tv.setText(data);
        tv.setTextSize(22);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setPadding(5, 10, 25, 10);
        tv.setGravity(Gravity.RIGHT);
        tv.setTypeface(typefacefancy);
        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Spanning two columns lets the header title cover both the image and the name columns of
        // the child rows.
        if (hasSub)
            param.span = 2;
        tv.setLayoutParams(param);
        tr_head.addView(tv);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // The table is built once, on the main thread, after the image thread clears Loading.
            if (!GlobalVariables.loadingHelper.Loading) {
                FillTable(catList, "0");
                handler.removeCallbacks(mUpdateTimeTask);

            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * SDK 17 RTL
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
