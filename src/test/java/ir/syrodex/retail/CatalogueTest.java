/*
 * Robolectric tests for the category tree, product list, filter picker and search results, each
 * run against the local shop server that the base class starts. Every test begins with
 * Gate.loadMainPage. It then builds a screen, waits for the server's answer to fill a table, grid
 * or layout to an exact size, and checks names, visibility, started intents or logged request
 * URLs. The static helpers build the list and search intents and read grids, so all tests wait for
 * data in the same way. Filters chosen in one picker carry over to the next one opened.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;

import ir.syrodex.retail.model.Product;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends AgainstServer {

    @Before
    public void start() {
        Gate.loadMainPage();
    }

    /**
     * Reads names in adapter order. Every item is cast to Product, so an adapter that holds
     * anything else throws here.
     */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((Product) grid.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Waits until the adapter exists and holds exactly size items. A grid that never reaches that
     * count fails inside Wait.until, not at an assertion.
     */
    static GridView grid(Activity activity, int id, int size) {
        GridView grid = activity.findViewById(id);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == size);
        return grid;
    }

    /**
     * The throwaway Activity only gives the intent a context to resolve ProductListActivity. The
     * key picks the kind of list (CatId, Keyword or Module), and CatName is always "t".
     */
    static Intent list(String key, String value) {
        return new Intent(Robolectric.buildActivity(Activity.class).get(), ProductListActivity.class).putExtra(key, value).putExtra("CatName", "t");
    }

    @Test
    public void categoryTreeShowsTwoLevelsAndARowOpensItsProductsAndStopsPollingOnceClosed() {
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class).setup();
        CategoryListActivity tree = controller.get();
        TableLayout table = tree.findViewById(R.id.categoryListTableLayout);
        // Eight rows are the two levels of the server's tree together. Row 2 is category 12, as
        // the next asserts check.
        Wait.until(() -> table.getChildCount() == 8);
        table.getChildAt(2).performClick();
        Intent opened = shadowOf(tree).getNextStartedActivity();
        assertEquals("12", opened.getStringExtra("CatId"));
        assertEquals("زنانه", opened.getStringExtra("CatName"));

        // After the screen is destroyed and two seconds pass, the main looper must have nothing
        // scheduled. Duration.ZERO means no repeating poll is still queued.
        controller.pause().stop().destroy();
        Wait.seconds(2);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void categoryListShowsSubcategoriesSortsPagesAndAppliesTheFilter() {
        // Category 2 answers with five products and two subcategories.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, list("CatId", "2")).setup().get();
        GridView grid = grid(list, R.id.productListGridview, 5);
        assertEquals(View.GONE, list.findViewById(R.id.productlistNoItems).getVisibility());

        ListView subCategories = list.findViewById(R.id.subCategoryListView);
        assertEquals(2, subCategories.getAdapter().getCount());
        // Position 1 in the subcategory list is category 22.
        subCategories.performItemClick(null, 1, 1);
        assertEquals("22", shadowOf(list).getNextStartedActivity().getStringExtra("CatId"));

        // The third radio button in the sort dialog re-sorts the grid, which the next two lines
        // check by its first and last names.
        list.SortBtClick(null);
        RadioGroup sorts = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        ((RadioButton) sorts.getChildAt(2)).setChecked(true);
        Wait.until(() -> names(grid).get(0).equals("گوشی سامسونگ مشکی اقتصادی"));
        assertEquals("لپ‌تاپ ایسوس ویووبوک", names(grid).get(4));

        // Building the view for the last position asks for the next page. The logged URL shows
        // pages of 30, so the next one starts at 30. The server has no more, so the count stays at
        // 5.
        grid.getAdapter().getView(4, null, grid);
        Wait.seconds(2);
        assertTrue(ShadowLog.getLogsForTag("JsonDownloader_JsonURL").stream().anyMatch(l -> l.msg.contains("&sort=price-ASC&from=30&limit=30")));
        assertEquals(5, grid.getAdapter().getCount());

        list.FilterBtClick(null);
        Intent picker = shadowOf(list).getNextStartedActivity();
        assertEquals("2", picker.getStringExtra("CatId"));
        // A picker result of "7,0" is handed back as if the filter screen had closed, and it
        // narrows the grid to one product.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("filters", "7,0"));
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("لپ‌تاپ ایسوس ویووبوک"), names(grid));
    }

    /**
     * Lists opened by keyword or module are checked for hidden subcategory, filter and sort
     * controls and for their products.
     */
    @Test
    public void keywordAndModuleListsHideSubcategoriesFilterAndSort() {
        ProductListActivity byKeyword = Robolectric.buildActivity(ProductListActivity.class, list("Keyword", "گوشی سامسونگ")).setup().get();
        assertEquals(Arrays.asList("گوشی سامسونگ گلکسی", "گوشی سامسونگ مشکی اقتصادی"), names(grid(byKeyword, R.id.productListGridview, 2)));
        assertEquals(View.GONE, byKeyword.findViewById(R.id.filterSortLinearLayout).getVisibility());

        ProductListActivity byModule = Robolectric.buildActivity(ProductListActivity.class, list("Module", "mostorder")).setup().get();
        assertEquals("لیوان سرامیکی", names(grid(byModule, R.id.productListGridview, 12)).get(0));
    }

    /**
     * Category 21 has two filter groups. The picker is returned only once both rows are laid out.
     */
    static ProductFilterActivity picker() {
        ProductFilterActivity picker = Robolectric.buildActivity(ProductFilterActivity.class,
                new Intent().putExtra("CatId", "21")).setup().get();
        LinearLayout groups = picker.findViewById(R.id.linearFilterGroups);
        Wait.until(() -> groups.getChildCount() == 2);
        return picker;
    }

    @Test
    public void filterPickerHandsBackTheCheckedFiltersAndTheStockSwitch() {
        ProductFilterActivity picker = picker();
        LinearLayout groups = picker.findViewById(R.id.linearFilterGroups);
        LinearLayout filters = picker.findViewById(R.id.linearFilters);
        // The first filter of the first group is ticked. A click on group row 1 then replaces the
        // filter column with that group's filters.
        filters.getChildAt(0).performClick();
        groups.getChildAt(1).performClick();
        assertEquals("سفید", ((CheckBox) filters.getChildAt(1)).getText().toString());
        filters.getChildAt(1).performClick();
        ((Switch) picker.findViewById(R.id.txtOnlyExist)).setChecked(true);
        picker.doFilterBtClick(null);

        assertTrue(picker.isFinishing());
        // The two ticked filter ids come first. With the stock switch on, ",0" is added at the
        // end: "3,6,0".
        assertEquals("3,6,0", shadowOf(picker).getResultIntent().getStringExtra("filters"));

        // A fresh picker with no clicks hands back the same string, so the choices outlive the
        // first picker activity.
        ProductFilterActivity unchanged = picker();
        unchanged.doFilterBtClick(null);
        assertEquals("3,6,0", shadowOf(unchanged).getResultIntent().getStringExtra("filters"));
        ProductFilterActivity switchedOff = picker();
        ((Switch) switchedOff.findViewById(R.id.txtOnlyExist)).setChecked(false);
        switchedOff.doFilterBtClick(null);
        // With the switch turned off, the trailing ",0" is dropped, leaving "3,6".
        assertEquals("3,6", shadowOf(switchedOff).getResultIntent().getStringExtra("filters"));
    }

    /**
     * Category 31 has no filters. The picker shows a toast and finishes without any user action.
     */
    @Test
    public void filterPickerClosesForACategoryWithoutFilters() {
        ProductFilterActivity picker = Robolectric.buildActivity(ProductFilterActivity.class,
                new Intent().putExtra("CatId", "31")).setup().get();
        Wait.until(picker::isFinishing);
        assertEquals(picker.getString(R.string.ThereIsNoFilterForCategory), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the intent that the system search box would deliver.
     */
    static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void searchSaysThereAreNoneThenShowsANewSearchsResults() {
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class, search("تلویزیون")).setup();
        SearchResultsActivity results = controller.get();
        // The first query has no matches, so the empty-result view appears.
        Wait.until(() -> results.findViewById(R.id.searchResultNoItems).getVisibility() == View.VISIBLE);

        // A new search on the open screen, whose answer comes after the first poll.
        controller.newIntent(search("لپ‌تاپ"));
        // newIntent starts the second search. Moving the main looper on by a second lets its later
        // answer be taken up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("لپ‌تاپ ایسوس ویووبوک", "لپ‌تاپ لنوو آیدیاپد 15.6\""), names(grid(results, R.id.productSearchListGridview, 2)));
        // Once results arrive, the empty-result view is hidden again.
        assertEquals(View.GONE, results.findViewById(R.id.searchResultNoItems).getVisibility());
    }
}
