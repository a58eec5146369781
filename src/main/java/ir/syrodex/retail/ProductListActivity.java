/*
 * Shows products for a category, a search keyword or a module, picked in that order of priority
 * from the launch extras. FetchProducts requests the first 30 products and mUpdateTimeTask polls
 * every second until the JSON is ready, then gives the grid an adapter along with the same query
 * as a template, with %f% where the starting offset goes. For a category, subcategory lists are
 * built from the globally cached category JSON, and tapping one opens this activity again for that
 * subcategory. The filter and sort buttons change selectedFilters and selectedSort, which go into
 * the category URL and trigger a new fetch.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.syrodex.retail.adapter.ProductListAdapter;
import ir.syrodex.retail.adapter.SubCategoryListAdapter;
import ir.syrodex.retail.adapter.SubCategorySimpleListAdapter;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.KeyValueItem;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;
import ir.syrodex.retail.model.FilterList;
import ir.syrodex.retail.model.ProductList;

import java.util.HashMap;

public class ProductListActivity extends BaseActivity {
    private JsonDownloader JDownloader;
    Typeface typefacefancy;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Direct subcategories that have their own children become expandable groups, and
     * listDataChild maps each to those children; childless ones go to listDataHeaderWithoutChild
     * for the plain list.
     */
    CatList listDataHeader;
    CatList listDataHeaderWithoutChild;
    HashMap<Cat, CatList> listDataChild;
    ListView listView;
    BaseAdapter listSimpleAdapter;
    Typeface typeface;
    private Activity currentAct;
    private String CatId;
    private String Keyword;
    private String ModuleName;
    private Handler handler;
    private Button subCatListTextView;
    /**
     * Tracks whether the subcategory panel is open; subCatBtClick flips it on every call.
     */
    private Boolean listElementGroupVisible;
    /**
     * Comma-joined filter IDs returned by ProductFilterActivity, sent as the filter parameter; ""
     * means no filter.
     */
    private String selectedFilters;
    /**
     * Key is the sort code sent to the server, for example "price-DESC", and Value is its label;
     * an empty key sends an empty sort parameter and leaves the sort button without a label.
     */
    private KeyValueItem selectedSort;
    private KVList sortItems;
    private Button FilterBt,SortBt;

    /**
     * Every string starts as "", so the equals checks in FetchProducts and the poll never meet
     * null even when the launch intent has no extras.
     */
    public ProductListActivity() {
        JDownloader = new JsonDownloader(this);
        currentAct = this;
        CatId = "";
        Keyword = "";
        ModuleName = "";
        listElementGroupVisible = false;
        selectedFilters = "";
        selectedSort = new KeyValueItem("","");
        sortItems = new KVList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        forceRTLIfSupported();

        setContentView(R.layout.activity_productlist);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(),"customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(),"customfontfancy.ttf");

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            CatId = extras.getString("CatId");
            Keyword = extras.getString("Keyword");
            ModuleName = extras.getString("Module");
            // getString returns null for a missing key; these become "" because the source checks
            // below call equals on them.
            if(CatId==null){CatId="";}
            if(Keyword==null){Keyword="";}
            if(ModuleName==null){ModuleName="";}

            Lib.setTitle(this,extras.getString("CatName"));
        }

        subCatListTextView = findViewById(R.id.subCatListTextView);
        subCatListTextView.setTypeface(typefacefancy);
        FilterBt = findViewById(R.id.FilterBt);
        FilterBt.setTypeface(typefacefancy);
        SortBt = findViewById(R.id.SortBt);
        SortBt.setTypeface(typefacefancy);

        // Resets the selection shared with the filter screen, so each new product list starts with
        // no ticked filters and a count of zero.
        ProductFilterActivity.selectedFilters = new FilterList();
        FetchProducts();

        // Subcategory lists exist only when browsing a category; search and module results skip
        // them.
        if(!CatId.equals(""))
        {
            expListView = findViewById(R.id.subCategoryExpandableListView);
            listView = findViewById(R.id.subCategoryListView);

            // Must run before the adapters are created, since it builds the header and child lists
            // they receive.
            prepareListData();

            listAdapter = new SubCategoryListAdapter(this, listDataHeader, listDataChild);
            listSimpleAdapter = new SubCategorySimpleListAdapter(this, listDataHeaderWithoutChild);


            // setting list adapter
            expListView.setAdapter(listAdapter);
            listView.setAdapter(listSimpleAdapter);


            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false leaves the expandable list to expand or collapse the group
                    // itself.
                    return false;
                }
            });

            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The child is looked up through its group's header in listDataChild, then
                    // opened as a new product list for that subcategory.
                    Cat c = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                    Intent i = new Intent(currentAct, ProductListActivity.class);
                    i.putExtra("CatId", String.valueOf(c.getCategory_id()));
                    i.putExtra("CatName", c.getName());
                    startActivity(i);
                    return false;
                }
            });

            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cat c = listDataHeaderWithoutChild.get(position);
                    Intent i = new Intent(currentAct, ProductListActivity.class);
                    i.putExtra("CatId", String.valueOf(c.getCategory_id()));
                    i.putExtra("CatName", c.getName());
                    startActivity(i);
                }
            });

        }


    }


    /**
     * Picks the query by priority: category, then keyword, then module; if all three are empty no
     * request is made, but polling still starts. A new JsonDownloader is made for each fetch, so
     * the poll checks readyForDisplay on this request's downloader. For search and module views
     * the subcategory button and the filter and sort bar are hidden.
     */
    public void FetchProducts()
    {
        JDownloader = new JsonDownloader(this);
        if(!CatId.equals("")) {
            // With CatId "25", filters "12,15" and sort "price-ASC" the path is
            // "product/getallproduct&cat=25&filter=12,15&sort=price-ASC&from=0&limit=30".
            JDownloader.FetchJson("product/getallproduct&cat="+CatId+"&filter="+selectedFilters+"&sort="+selectedSort.Key+"&from=0&limit=30");
        }
        else if(!Keyword.equals(""))
        {
            subCatListTextView.setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.filterSortLinearLayout)).setVisibility(View.GONE);
            JDownloader.FetchJson("product/searchproductbykeyword&query="+Lib.ConvertUrlToBase64(Keyword)+"&from=0&limit=30");
        }
        else if(!ModuleName.equals(""))
        {
            subCatListTextView.setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.filterSortLinearLayout)).setVisibility(View.GONE);
            JDownloader.FetchJson("product/getallproductbymodule&module="+ModuleName+"&from=0&limit=30");
        }
        // A new Handler is made on each fetch, and the first poll runs one second later.
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 1000);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();

        return super.onMenuItemSelected(featureId, item);
    }


    /**
     * Once the download is ready it parses the products and builds the grid adapter, choosing the
     * URL template by the same priority as FetchProducts. While the download is still running it
     * posts itself again, unless the activity has been destroyed.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if(JDownloader.readyForDisplay()) {
                ProductList pList = new ProductList();
                pList.Import(JDownloader.getJsonResult());

                TextView productlistNoItems = findViewById(R.id.productlistNoItems);
                GridView productListGridview = findViewById(R.id.productListGridview);

                if(!CatId.equals("")) {
                    // The template matches the first request except that %f% takes the place of
                    // from=0.
                    productListGridview.setAdapter(new ProductListAdapter(currentAct, pList, "product/getallproduct&cat="+CatId+"&filter="+selectedFilters+"&sort="+selectedSort.Key+"&from=%f%&limit=30"));
                }
                else if(!Keyword.equals(""))
                {
                    productListGridview.setAdapter(new ProductListAdapter(currentAct, pList, "product/searchproductbykeyword&query="+Lib.ConvertUrlToBase64(Keyword)+"&from=%f%&limit=30"));
                }
                else if(!ModuleName.equals(""))
                {
                    productListGridview.setAdapter(new ProductListAdapter(currentAct, pList, "product/getallproductbymodule&module="+ModuleName+"&from=%f%&limit=30"));
                }

                // The no-items text is always hidden. An empty first page calls subCatBtClick,
                // which toggles the subcategory panel; from its initial closed state this opens
                // it.
                productlistNoItems.setVisibility(View.GONE);
                if(pList.size() == 0) {
                    subCatBtClick(productlistNoItems);  //if no items, so show sub categories
                }

                handler.removeCallbacks(mUpdateTimeTask);
            }
            else if (!isDestroyed()) handler.postDelayed(this,1000);
        }
    };


    /*
     * Preparing the list data
     */
    private void prepareListData() {
        listDataHeader = new CatList();
        listDataHeaderWithoutChild = new CatList();
        listDataChild = new HashMap<Cat, CatList>();

        CatList CurrentCatList = new CatList();
        CurrentCatList.Import(GlobalVariables.CatListJson);

        CatList headersList = FindSubCat(CurrentCatList, CatId);

        for (int i = 0; i < headersList.size(); i++) {

            CatList subCatList = FindSubCat(CurrentCatList, headersList.get(i).getCategory_id());
            if (subCatList.size() > 0) {
                listDataHeader.add(headersList.get(i));
                listDataChild.put(headersList.get(i), subCatList);
            } else
                listDataHeaderWithoutChild.add(headersList.get(i));
        }

        // A category with no children at all hides the subcategory button and shrinks it to height
        // 0, so it takes no space.
        if (listDataHeader.size() == 0 && listDataChild.size() == 0 && listDataHeaderWithoutChild.size() == 0) {
            subCatListTextView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = subCatListTextView.getLayoutParams();
            layoutParams.height = 0;
            subCatListTextView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Linear scan that returns, in list order, every category whose parent_id equals p; the list
     * is empty when none match.
     */
    private CatList FindSubCat(CatList CurrentCatList, String p) {
        CatList list = new CatList();
        for (int i = 0; i < CurrentCatList.size(); i++) {
            if (CurrentCatList.get(i).getParent_id().equals(p)) {
                list.add(CurrentCatList.get(i));
            }
        }
        return list;
    }

    /**
     * Shows or hides the panel that holds both subcategory lists. Height switches between
     * WRAP_CONTENT and 0 along with visibility, because INVISIBLE alone still reserves the space.
     */
    public void subCatBtClick(View view) {
        LinearLayout listElementGroup = ((LinearLayout) findViewById(R.id.listElementGroup));

        if(!listElementGroupVisible){
            ViewGroup.LayoutParams layoutParams = listElementGroup.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listElementGroup.setLayoutParams(layoutParams);
            listElementGroup.setVisibility(View.VISIBLE);
            listElementGroupVisible = true;
        } else {
            ViewGroup.LayoutParams layoutParams = listElementGroup.getLayoutParams();
            layoutParams.height = 0;
            listElementGroup.setLayoutParams(layoutParams);
            listElementGroup.setVisibility(View.INVISIBLE);
            listElementGroupVisible = false;
        }
    }

    /**
     * Request code 101 is the one onActivityResult checks before it accepts the returned filters.
     */
    public void FilterBtClick(View view) {
        Intent i = new Intent(this, ProductFilterActivity.class);
        i.putExtra("CatId", String.valueOf(this.CatId));
        this.startActivityForResult(i, 101);
    }

    /**
     * The eight sort options are rebuilt on every call, then shown as radio buttons in a
     * title-less dialog. Each button's tag is its index into sortItems, and the option matching
     * the current key starts checked.
     */
    public void SortBtClick(View view) {
        sortItems.clear();
        sortItems.add("name-ASC",getString(R.string.ProductName) + " " + getString(R.string.ASC));
        sortItems.add("name-DESC",getString(R.string.ProductName) + " " + getString(R.string.DESC));
        sortItems.add("price-ASC",getString(R.string.Price) + " " + getString(R.string.ASC));
        sortItems.add("price-DESC",getString(R.string.Price) + " " + getString(R.string.DESC));
        sortItems.add("model-ASC",getString(R.string.Model) + " " + getString(R.string.ASC));
        sortItems.add("model-DESC",getString(R.string.Model) + " " + getString(R.string.DESC));
        sortItems.add("points-ASC",getString(R.string.Point) + " " + getString(R.string.ASC));
        sortItems.add("points-DESC",getString(R.string.Point) + " " + getString(R.string.DESC));

        final android.app.Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort);


        RadioGroup group = dialog.findViewById(R.id.radio_group);
        for (int i = 0; i < sortItems.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            button.setTypeface(typeface);
            button.setPadding(200,20,20,20);
            button.setText(sortItems.get(i).Value);
            button.setTag(i);
            if(sortItems.get(i).Key.equals(selectedSort.Key)) {
                button.setChecked(true);
            }
            group.addView(button);
        }

        // Finds the newly checked button among the group's children by view ID, stores its sort
        // item, updates both button labels, refetches products with the new sort and closes the
        // dialog.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int childCount = group.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if (btn.getId() == checkedId) {
                        int p = (int)btn.getTag();
                        selectedSort = sortItems.get(p);
                        Log.e("selected sort->", selectedSort.Key);
                        FillFilterSortBtText();
                        FetchProducts();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Only RESULT_OK from request 101 applies. A result carrying the filters extra replaces
     * selectedFilters, even when it is "", and refetches products.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int returnCode, final Intent returnIntent) {
        if(returnCode == Activity.RESULT_OK && requestCode == 101)
        {
            if(returnIntent.hasExtra("filters")){
                this.selectedFilters = returnIntent.getExtras().getString("filters");
                Log.d("ProductListActivity",this.selectedFilters);
                FillFilterSortBtText();
                FetchProducts();
            }
        }
    }

    /**
     * The filter count is the size of the static list, so it includes the "0" entry when the
     * only-existing switch is on; two filters plus the switch show 3, passed through Lib.S. The
     * sort label shows the chosen option's text, or nothing when no sort is set.
     */
    private void FillFilterSortBtText()
    {
        Integer filterCount = ProductFilterActivity.selectedFilters.size();
        FilterBt.setText(getString(R.string.Filtering)+ " " + (filterCount > 0 ? "("+ Lib.S(String.valueOf(filterCount)) +")" : ""));
        SortBt.setText(getString(R.string.Sort) + " " + (!selectedSort.Key.equals("") ? "(" + selectedSort.Value + ")" : ""));
    }

    /**
     * Same direction setup as the filter screen: right-to-left is applied only on API 17 and
     * later.
     */
    private void forceRTLIfSupported(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
