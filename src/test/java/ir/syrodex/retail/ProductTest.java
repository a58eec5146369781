/*
 * Exercises the product screens (detail, options, gallery, large slider, attributes, compare,
 * reviews and wish list) against the shop server, each after Gate.loadMainPage. The static helper
 * detail starts a detail activity and returns only once its content layout is visible, so later
 * reads see loaded data. The helpers all and texts walk the view tree in a fixed order, and tests
 * pick views by index from their results. Global state, such as the compare list and the logged-in
 * customer, carries over between calls and is reset or set where a test relies on it.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import ir.syrodex.retail.customcontrol.QtyPicker;
import ir.syrodex.retail.infrastructure.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AgainstServer {

    @Before
    public void start() {
        Gate.loadMainPage();
    }

    @Test
    public void shareAndAddToCartWaitForTheProductToLoad() {
        // Nothing is waited for here, so the product has not loaded yet; share and add-to-cart
        // must then start no activity.
        ProductDetailActivity loading = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("ProductId", "1").putExtra("ProductName", "p")).setup().get();
        assertTrue(shadowOf(loading).clickMenuItem(R.id.action_share));
        assertEquals(null, shadowOf(loading).getNextStartedActivity());

        ProductOptionActivity options = Robolectric.buildActivity(ProductOptionActivity.class,
                new Intent().putExtra("ProductId", "1").putExtra("ProductName", "p").putExtra("ProductGetOption", "1")).setup().get();
        // Passes null as the clicked view.
        options.addToCart(null);
        assertEquals(null, shadowOf(options).getNextStartedActivity());
    }

    /**
     * Waiting until the content layout is VISIBLE stands for the product having loaded, so callers
     * can read its fields straight away.
     */
    static ProductDetailActivity detail(String id) {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("ProductId", id).putExtra("ProductName", "p")).setup().get();
        Wait.until(() -> detail.findViewById(R.id.activity_productdetail_LinearLayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Walks depth first, a parent before its children, root included. Because tests choose by
     * index, such as get(0), this order is part of the contract.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * Buttons and EditTexts extend TextView, so their texts are included too, in the same tree
     * order as all.
     */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(root, TextView.class))
            texts.add(view.getText().toString());
        return texts;
    }

    @Test
    public void detailShowsTheProductAndAddsItWithItsOptionsToTheGuestCart() throws Exception {
        ProductDetailActivity detail = detail("1");
        assertEquals("تیشرت نخی", text(detail.getWindow().getDecorView(), R.id.productDetailTitle));
        // Prices are shown with Persian digits and thousands grouping. The plain price view is
        // hidden when there is no discount.
        assertEquals("قیمت: ۲۵۰,۰۰۰ تومان", text(detail.getWindow().getDecorView(), R.id.productDetailPriceWithDiscount));
        assertEquals(View.GONE, detail.findViewById(R.id.productDetailPrice).getVisibility());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.productDetailSubTitle).contains("TS-۱۰۰"));
        QtyPicker qty = detail.findViewById(R.id.OrderQty);
        assertEquals(10, (int) qty.getMaxValue());
        // The pot set's minimum is 1, its step 3 and its maximum 10: it is offered as 3, 6, 9.
        QtyPicker pots = detail("10").findViewById(R.id.OrderQty);
        // The counter starts at the first offered value, 3.
        assertEquals(3, (int) pots.getCounter());
        // Three taps on the third child go 3 to 6 to 9; a third step would pass the maximum 10, so
        // the counter stays at 9.
        for (int i = 0; i < 3; i++)
            pots.getChildAt(2).performClick();
        assertEquals(9, (int) pots.getCounter());
        pots.setCounter(4);
        // From 4, a click on the first child leaves 4, though one step of 3 down would reach the
        // minimum 1.
        pots.getChildAt(0).performClick();
        assertEquals(4, (int) pots.getCounter());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.productRelatedList).findViewById(R.id.mostViewedLinearLayout)).getChildCount());

        LinearLayout options = detail.findViewById(R.id.optionLinear);
        // The required size is still unchosen, so a toast appears and the cart is not opened.
        detail.AddToCard(null);
        assertEquals("لطفاً سایز را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        ((RadioButton) all(options, RadioGroup.class).get(0).getChildAt(0)).setChecked(true);
        // Picks the third spinner entry. Index 2 is taken for granted here to be a real choice and
        // not a prompt.
        all(options, Spinner.class).get(0).setSelection(2);
        all(options, EditText.class).get(0).setText("علی");
        detail.AddToCard(null);
        Intent cart = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartsOfflineActivity.class.getName(), cart.getComponent().getClassName());
        // Option ids map to the chosen values, while the description lists name:value pairs in
        // screen order.
        assertEquals("{'103':'علی','101':'1011','102':'1022'}", cart.getStringExtra("ProductOption"));
        assertEquals("چاپ روی لباس:علی,رنگ:قرمز (+10000),سایز:L", cart.getStringExtra("ProductOptionDesc"));
        // The price stays at the base 250000, even though the chosen colour lists +10000.
        assertEquals("250000", cart.getStringExtra("ProductPrice"));
        assertEquals("1", cart.getStringExtra("ProductQty"));
        assertEquals("catalog/product.png", cart.getStringExtra("ProductImage"));
        // The detail screen closes once it has handed the item to the cart.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void discountCountdownAndSoldOutAreShown() throws Exception {
        // Product 5 has a discount, so both prices and the countdown show.
        ProductDetailActivity phone = detail("5");
        assertEquals(View.VISIBLE, phone.findViewById(R.id.productDetailPrice).getVisibility());
        assertEquals("قیمت: ۱۷,۹۰۰,۰۰۰ تومان", text(phone.getWindow().getDecorView(), R.id.productDetailPriceWithDiscount));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.countDownPL).getVisibility());

        ProductDetailActivity scarf = detail("4");
        // Product 4 is sold out; its button text changes and AddToCard starts nothing.
        assertEquals(scarf.getString(R.string.RanOut), text(scarf.getWindow().getDecorView(), R.id.productDetailAddToCardBt));
        scarf.AddToCard(null);
        assertEquals(null, shadowOf(scarf).getNextStartedActivity());
    }

    @Test
    public void galleryPictureOpensFullScreenAtItsIndex() {
        ProductDetailActivity detail = detail("5");
        WebView gallery = detail.findViewById(R.id.webViewDetailImages);
        Wait.until(() -> shadowOf(gallery).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(gallery).getLastLoadDataWithBaseURL().data.contains("<a href='op://3'>"));
        // Calling the WebViewClient directly acts like a tap on the third picture. The index is
        // passed on as the string "2".
        shadowOf(gallery).getWebViewClient().shouldOverrideUrlLoading(gallery, "op://2");
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals("2", large.getStringExtra("Index"));

        LargeSliderActivity slider = Robolectric.buildActivity(LargeSliderActivity.class, large).setup().get();
        String page = shadowOf((WebView) slider.findViewById(R.id.webViewDetailImages)).getLastLoadDataWithBaseURL().data;
        // The slider page opens at the index passed in.
        assertTrue(page.contains("parseInt('2', 10)"));
        // Splitting on the slide entry and subtracting one counts its occurrences, so four slides
        // give five pieces.
        assertEquals(4, page.split("w: 500,h: 500},").length - 1);
    }

    @Test
    public void attributesShowTheProductsTable() {
        ProductDetailActivity detail = detail("5");
        detail.GoToAttribute(null);
        ProductAttributeActivity attributes = Robolectric.buildActivity(ProductAttributeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TableLayout table = attributes.findViewById(R.id.productAttributeTableLayout);
        // The table is filled asynchronously, and the test polls until it has four rows.
        Wait.until(() -> table.getChildCount() == 4);
        List<String> cells = texts(table);
        // A right-to-left mark comes before the Persian digits of the value.
        assertTrue(cells.contains("صفحه نمایش") && cells.contains("باتری") && cells.contains("\u200f۵۰۰۰"));
    }

    @Test
    public void compareShowsProductsSideBySideAndRemovesOne() {
        // compareProducts is a static list, so entries left by earlier tests are cleared first.
        GlobalVariables.compareProducts.clear();
        detail("6").goToCompare(null);
        ProductDetailActivity galaxy = detail("5");
        galaxy.goToCompare(null);
        ProductCompareActivity compare = Robolectric.buildActivity(ProductCompareActivity.class,
                shadowOf(galaxy).getNextStartedActivity()).setup().get();
        TableLayout table = compare.findViewById(R.id.productAttributeTableLayout);
        Wait.until(() -> table.getChildCount() > 0);
        // The last row holds the label followed by one value per product, in the order they were
        // added.
        assertEquals("[اندازه, ۶،۷ اینچ, ۶،۶ اینچ]", texts(table.getChildAt(table.getChildCount() - 1)).toString());

        // The first remove button belongs to product 6, which was added first, so product 5 is
        // left.
        List<Button> removes = all(table, Button.class);
        removes.get(0).performClick();
        assertEquals(1, GlobalVariables.compareProducts.size());
        assertEquals("5", GlobalVariables.compareProducts.get(0).getProduct_id());
    }

    @Test
    public void reviewIsWrittenAndShownAndAnEmptyFieldStopsIt() {
        ReviewActivity reviews = Robolectric.buildActivity(ReviewActivity.class,
                new Intent().putExtra("ProductId", "6").putExtra("ProductName", "p")).setup().get();
        // No condition can show that no reviews exist, so a fixed wait is used before checking for
        // an empty list.
        Wait.seconds(2);
        LinearLayout list = reviews.findViewById(R.id.mainListView);
        assertEquals(0, list.getChildCount());

        ((EditText) reviews.findViewById(R.id.txtReviewAuthor)).setText("سارا");
        // Only the author is filled in, so submitting stops with a toast.
        reviews.Submit(null);
        assertEquals(reviews.getString(R.string.PleaseFillAllFields), ShadowToast.getTextOfLatestToast());

        ((EditText) reviews.findViewById(R.id.txtReviewText)).setText("باتری خوبی دارد");
        ((RatingBar) reviews.findViewById(R.id.ratingBar)).setRating(4);
        reviews.Submit(null);
        // After a valid submit the list gains the new review, and a dialog confirms it.
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals("نظر شما ثبت شد", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialogMessageText));
        assertTrue(all(list, TextView.class).stream().anyMatch(t -> t.getText().toString().contains("باتری خوبی دارد")));
        assertEquals(4f, all(list, RatingBar.class).get(0).getRating(), 0f);
    }

    @Test
    public void wishListAddsFromTheProductListsAndRemovesAndSendsGuestsToLogin() {
        // Before logging in, adding to the wish list opens WishListActivity, which sends the guest
        // on to LoginActivity.
        ProductDetailActivity guestDetail = detail("2");
        guestDetail.addToWishList(null);
        WishListActivity guest = Robolectric.buildActivity(WishListActivity.class, shadowOf(guestDetail).getNextStartedActivity()).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Gate.logIn("09120000001", "secret1");
        for (String id : new String[]{"2", "9"}) {
            ProductDetailActivity detail = detail(id);
            detail.addToWishList(null);
            WishListActivity added = Robolectric.buildActivity(WishListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            // Waiting for the adapter makes each add finish before the next product is added.
            Wait.until(() -> ((GridView) added.findViewById(R.id.productListGridview)).getAdapter() != null);
        }
        WishListActivity wishList = Robolectric.buildActivity(WishListActivity.class).setup().get();
        GridView grid = CatalogueTest.grid(wishList, R.id.productListGridview, 2);
        // Removing row 0 leaves one product and shows a toast.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.wishlistRemoveBt).performClick();
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("لپ‌تاپ لنوو آیدیاپد 15.6\"", CatalogueTest.names(grid).get(0));
        assertEquals("از علاقه‌مندی‌ها حذف شد", ShadowToast.getTextOfLatestToast());
    }
}
