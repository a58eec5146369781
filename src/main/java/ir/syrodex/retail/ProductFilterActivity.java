/*
 * Lets the user pick product filters for one category and returns them to the caller as a
 * comma-joined ID string. onCreate requests the category's filter groups through JsonDownloader,
 * then mUpdateTimeTask polls once a second until the download is ready. The poll builds one button
 * per group and opens the first group at once. Clicking a group rebuilds the checkbox column for
 * that group only, and each checkbox adds or removes its ID in the static selectedFilters list, so
 * ticks survive reopening this screen. The apply button folds in the only-existing switch as ID
 * "0" and sends the result back.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Filter;
import ir.syrodex.retail.model.FilterGroup;
import ir.syrodex.retail.model.FilterGroupList;
import ir.syrodex.retail.model.FilterList;

public class ProductFilterActivity extends BaseActivity {
    private LinearLayout linearFilterGroups,linearFilters;
    private Button doFilterBt;
    private Switch txtOnlyExist;
    private Typeface typeface;
    private JsonDownloader JDownloader;
    private String Title = "";
    private FilterGroupList xList;
    private Handler handler;
    /**
     * Group button currently highlighted; null until the first group is opened. FilterGroupClick
     * compares its tag to ignore repeat clicks and restores its colours when another group is
     * chosen.
     */
    public Button filterGroupBtOld = null;
    /**
     * Filter with ID "0" that carries the only-existing switch into the selection list; built in
     * onCreate and added or removed by doFilterBtClick.
     */
    private Filter NotExistFilter;
    /**
     * Static, so it is shared with ProductListActivity, which reads its size for the filter count
     * and replaces it with an empty list in its own onCreate; ticks therefore carry over between
     * openings of this screen until a product list screen is created again.
     */
    public static FilterList selectedFilters = new FilterList();
    private String CatId = "";

    /**
     * The downloader and an empty group list exist before onCreate runs, so the size log in
     * onCreate prints 0 rather than failing on null.
     */
    public ProductFilterActivity() {
        JDownloader = new JsonDownloader(this);
        xList = new FilterGroupList();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout direction is set on the decor view before the content is inflated, so the whole
        // screen is mirrored right-to-left.
        forceRTLIfSupported();
        setContentView(R.layout.activity_productfilter);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            CatId = extras.getString("CatId");
            //The key argument here must match that used in the other activity
        }

        Lib.setTitle(this,getString(R.string.Filtering));



        Log.d("ProductFilterActivity", String.valueOf(xList.size()));

        linearFilterGroups = findViewById(R.id.linearFilterGroups);
        linearFilters = findViewById(R.id.linearFilters);
        doFilterBt = findViewById(R.id.doFilterBt);
        ScrollView scrollFilterGroups = findViewById(R.id.scrollFilterGroups);
        txtOnlyExist = findViewById(R.id.txtOnlyExist);
        // ID "0" is the same value GenerateFilterLinear looks for when it sets the switch from the
        // shared selection.
        NotExistFilter = new Filter();
        NotExistFilter.setFilterID("0");
        NotExistFilter.setName("NotExist");

        // Theme colours are stored as hex without a leading '#', so it is prefixed before parsing;
        // "FF8800" becomes "#FF8800".
        scrollFilterGroups.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
        doFilterBt.setTypeface(typeface);
        txtOnlyExist.setTypeface(typeface);
        txtOnlyExist.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));

        // Only starts the request; the JSON is read later by mUpdateTimeTask once readyForDisplay
        // reports true.
        JDownloader.FetchJson("product/getfiltergroupandfilterofcategory&category_id=" + CatId);

        handler = new Handler();
        // First poll runs one second after creation; the task keeps reposting itself every second
        // until the data is ready.
        handler.postDelayed(mUpdateTimeTask, 1000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productclosetoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any toolbar item closes the screen without calling setResult, so the caller's RESULT_OK
        // check fails and its filter string is left as it was.
        finish();

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Runs on the main thread through handler. When the downloader is ready it parses the JSON
     * into filter groups, builds the group buttons and stops; otherwise it posts itself again one
     * second later.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                xList = new FilterGroupList();
                xList.Import(JDownloader.getJsonResult());

                if (xList != null) {
                    GenerateAllLayout();
                } else
                    Log.d("ProductFilterActivity", "Obj null!");
                // Drops any pending post of this task so the layout is built only once.
                handler.removeCallbacks(mUpdateTimeTask);
            } else
                handler.postDelayed(this, 1000);
        }
    };


    /**
     * Builds one full-width transparent button with white text per group. The first button is
     * clicked programmatically right after it is added, so the first group's filters appear
     * without user action.
     */
    private void GenerateAllLayout() {

        // With no groups the screen closes and a long toast says the category has no filters; the
        // loop below then adds nothing.
        if (xList.size() == 0) {
            ProductFilterActivity.this.finish();
            Toast.makeText(this, getString(R.string.ThereIsNoFilterForCategory), Toast.LENGTH_LONG).show();
        }

        for (int i = 0; i < xList.size(); i++) {
            FilterGroup xFilterGroup = xList.get(i);
            Button filterGroupBt = new Button(this);
            filterGroupBt.setTypeface(typeface);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            filterGroupBt.setLayoutParams(lparam);
            filterGroupBt.setPadding(10, 0, 10, 0);
            filterGroupBt.setTextSize(14);
            filterGroupBt.setText(xFilterGroup.getName());
            // The group ID in the tag is how FilterGroupClick and GenerateFilterLinear find this
            // group again.
            filterGroupBt.setTag(xFilterGroup.getFilterGroupID());
            filterGroupBt.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            filterGroupBt.setTextColor(Color.parseColor("#FFFFFF"));
            filterGroupBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGroupClick(v);
                }
            });

            linearFilterGroups.addView(filterGroupBt);
            if (i == 0) {
                FilterGroupClick(filterGroupBt);
            }
        }
    }


    /**
     * Highlights the chosen group and rebuilds the filter column for it. A click on the group
     * already highlighted does nothing because the tags match; on the very first call the old ID
     * is "" so any group ID passes.
     */
    private void FilterGroupClick(View v) {
        Button filterGroupBt = (Button) v;
        String FilterGroupID = (String) filterGroupBt.getTag();
        String FilterGroupIDOld = filterGroupBtOld != null ? (String) filterGroupBtOld.getTag() : "";
        Log.d("GenerateAllLayout", FilterGroupID);
        if (!FilterGroupIDOld.equals(FilterGroupID)) {

            filterGroupBt.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_ActivityBg));
            filterGroupBt.setTextColor(Color.parseColor("#000000"));
            // The previous button goes back to transparent background and white text, the look
            // GenerateAllLayout gave it.
            if (filterGroupBtOld != null) {
                filterGroupBtOld.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
                filterGroupBtOld.setTextColor(Color.parseColor("#FFFFFF"));
            }

            filterGroupBtOld = filterGroupBt;
            GenerateFilterLinear(FilterGroupID);
        }
    }

    /**
     * Refreshes the switch from the shared selection, then finds the group whose ID matches and
     * replaces the checkbox column with one checkbox per filter of that group. Views are cleared
     * only when a match is found, so an unknown ID leaves the old column in place.
     */
    private void GenerateFilterLinear(String FilterGroupID) {

        // ID "0" in the selection means the only-existing switch was on the last time filters were
        // applied.
        txtOnlyExist.setChecked(selectedFilters.Has("0"));
        for (int i = 0; i < xList.size(); i++) {
            FilterGroup xFilterGroup = xList.get(i);

            if (xFilterGroup.getFilterGroupID().equals(FilterGroupID))
            {
                linearFilters.removeAllViews();
                for (int j = 0; j < xFilterGroup.Filters.size(); j++) {
                    Filter xFilter = xFilterGroup.Filters.get(j);

                    CheckBox filterCb = new CheckBox(this);
                    filterCb.setTypeface(typeface);
                    filterCb.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    filterCb.setGravity(Gravity.START);
                    filterCb.setTextSize(13);
                    LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparam.setMargins(0, 20, 30, 0);

                    filterCb.setLayoutParams(lparam);
                    filterCb.setText(xFilter.getName());
                    // The filter ID kept in the tag is what the click listener adds to or removes
                    // from the selection.
                    filterCb.setTag(xFilter.getFilterID());
                    filterCb.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                    filterCb.setTextColor(Color.parseColor("#000000"));
                    // Pre-ticks filters chosen earlier, so switching groups or reopening the
                    // screen keeps previous choices visible.
                    filterCb.setChecked(selectedFilters.Has(xFilter.getFilterID()));
                    filterCb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox filterCb = (CheckBox) v;
                            String FilterId = (String) filterCb.getTag();
                            Log.d("GenerateFilterLinear", FilterId);

                            // A new Filter holding only the ID is built per click and passed to
                            // AddUnique or Remove; its name is not set.
                            Filter selectedFilter = new Filter();
                            selectedFilter.setFilterID(FilterId);
                            // When the click listener runs, isChecked already reflects the new
                            // state, so a tick adds the ID and an untick removes it.
                            if (filterCb.isChecked()) {
                                selectedFilters.AddUnique(selectedFilter);
                            }
                            else
                            {
                                selectedFilters.Remove(selectedFilter);
                            }
                        }
                    });
                    linearFilters.addView(filterCb);
                }
            }
        }
    }


    /**
     * The switch state is folded in as filter "0" first, once however often the picker is applied,
     * then all selected IDs are joined with commas. For example, IDs 12 and 15 with the switch on
     * give "12,15,0". An empty selection gives "".
     */
    public void doFilterBtClick(View view) {

        if(txtOnlyExist.isChecked())
        {
            selectedFilters.AddUnique(NotExistFilter);
        }
        else
        {
            selectedFilters.Remove(NotExistFilter);
        }

        String filterStr = "";
        for (int i = 0; i < selectedFilters.size(); i++) {
            filterStr += filterStr != "" ? "," : "";
            filterStr += selectedFilters.get(i).getFilterID();
        }

        //return the selected filter list to the caller
        Intent returnIntent = new Intent();
        // The caller reads this "filters" extra in its onActivityResult for request code 101.
        returnIntent.putExtra("filters", filterStr);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    private void FillFilterGroupTemp() {
        xList.clear();
        for (int i = 0; i < 6; i++) {
            FilterGroup G = new FilterGroup();
            String filterGroupID = "6" + String.valueOf(i);
            G.setFilterGroupID(filterGroupID);
            G.setName(getString(R.string.MostOrder) + " " + filterGroupID);

            for (int j = 0; j < 10; j++) {
                Filter F = new Filter();
                String filterID = "70" + filterGroupID + String.valueOf(j);
                F.setFilterID(filterID);
                F.setName(getString(R.string.SignUp) + " " + filterID);

                G.Filters.add(F);
            }

            xList.add(G);
        }
    }


    /**
     * Layout direction on views exists from API 17 onward, so older devices keep the default
     * direction.
     */
    private void forceRTLIfSupported(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
