/*
 * Robolectric tests of carts, checkout and orders for signed-in customers and for guests.
 * addToCart fills every option on a product page and returns the intent that "add to cart" starts,
 * which open then passes to the cart screen that adds the line. A customer's lines go through
 * CustomerHelper and the server, while a guest's are kept with SaveCartsOffline. Checkout runs
 * CartsActivity, CheckoutAddressActivity, CheckoutMethodsActivity, WebviewCheckoutActivity,
 * AllOrdersActivity and OrderDetailActivity, and each screen is built from the intent its
 * predecessor started. GlobalVariables.orderPreparingInfo carries address ids and the order id
 * between these screens.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseCartsActivity;
import ir.syrodex.retail.customcontrol.OrderView;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Order;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AgainstServer {

    /**
     * Runs after the base class has started the server.
     */
    @Before
    public void start() {
        Gate.loadMainPage();
    }

    /**
     * A product's "add to cart" as a user taps it, with the first value of each option picked, every
     * checkbox ticked and "Ali, Reza" typed in.
     */
    static Intent addToCart(String productId) throws Exception {
        // The detail page comes from ProductTest.detail. Every option control is then searched for
        // through the whole window's decor view.
        ProductDetailActivity detail = ProductTest.detail(productId);
        for (RadioGroup group : ProductTest.all(detail.getWindow().getDecorView(), RadioGroup.class))
            ((RadioButton) group.getChildAt(0)).setChecked(true);
        // Each spinner is set to position 1, the second adapter entry.
        for (Spinner spinner : ProductTest.all(detail.getWindow().getDecorView(), Spinner.class))
            spinner.setSelection(1);
        for (CheckBox box : ProductTest.all(detail.getWindow().getDecorView(), CheckBox.class))
            box.setChecked(true);
        for (EditText text : ProductTest.all(detail.getWindow().getDecorView(), EditText.class))
            text.setText("Ali, Reza");
        // The started intent is the cart screen with the chosen line. Returning it lets the caller
        // decide between the customer and guest cart screens.
        detail.AddToCard(null);
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * setup() drives create, start, resume and visible, so the returned activity has already sent
     * its first requests.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for an exact line count, so a removal can be awaited the same way as an addition.
     */
    static ListView cart(Activity carts, int lines) {
        ListView list = carts.findViewById(R.id.cartsListView);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == lines);
        return list;
    }

    /**
     * A new row is built with no convertView, so it shows the adapter's current data for that
     * position.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Matches on a substring, because the order views mix values with labels in one TextView.
     */
    static boolean shows(List<String> texts, String part) {
        return texts.stream().anyMatch(text -> text.contains(part));
    }

    /**
     * Sends one ACTION_UP at the view's origin, with the same down and event time, instead of
     * calling performClick.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void customersCartKeepsItsLinesChangesThemAndSyncsBeforeCheckout() throws Exception {
        // The login and password are stored the way the splash's re-login would find them.
        Gate.logIn("09120000001", "secret1");
        CartsActivity carts = open(CartsActivity.class, addToCart("1"));
        // The line goes to the server at once, so the next start's re-login brings it back.
        Wait.until(() -> Gate.fetch("customer/login&email=09120000001&password=secret1").contains("تیشرت نخی"));
        Wait.seconds(2);
        ListView lines = cart(carts, 1);
        assertEquals("تیشرت نخی", row(lines, 0, R.id.lbCartName));
        // Options show as "label: value" lines, one per option, with a newline after each,
        // including the last.
        assertEquals("رنگ: قرمز\nسایز: M\nچاپ روی لباس: Ali, Reza\n", row(lines, 0, R.id.lbCartOptions));
        // A second product goes into the same server cart, so the reopened screen below lists two
        // lines.
        open(CartsActivity.class, addToCart("11"));

        // A null intent opens the cart with no line to add, so it lists what is already stored.
        CartsActivity reopened = open(CartsActivity.class, null);
        lines = cart(reopened, 2);
        View mugs = lines.getAdapter().getView(1, null, lines);
        ((LinearLayout) mugs.findViewById(R.id.Qty)).getChildAt(2).performClick();
        assertEquals(4, BaseCartsActivity.CartsProduct.get(1).getCount());
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.cartRemoveBt).performClick();
        cart(reopened, 1);

        reopened.RefreshCarts(null);
        // Syncing succeeds once the saved customer holds exactly one line with a count of 4.
        Wait.until(() -> CustomerHelper.LoadCustomerInfo().getCarts().size() == 1
                && CustomerHelper.LoadCustomerInfo().getCarts().get(0).getCount() == 4);
        // The price uses Persian digits with thousands separators.
        assertEquals("قیمت : ۹۵,۰۰۰ تومان", row(cart(reopened, 1), 0, R.id.lbCartPrice1));

        reopened.CheckOutClick(null);
        // CheckOutClick waits for a server answer before it starts the next screen, so the started
        // activity is polled for.
        Wait.until(() -> shadowOf(reopened).peekNextStartedActivity() != null);
        assertEquals(CheckoutAddressActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The test checks that the loading flag clears even though the server doesn't know this
     * customer.
     */
    @Test
    public void customerTheServerNoLongerKnowsStillSeesTheCartStopLoading() {
        Customer gone = new Customer();
        // The customer is imported from single-quoted JSON with id 99 and one cart line, then
        // saved as if logged in.
        gone.Import("{'info':{'customer_id':'99','customer_group_id':'1','firstname':'رفته','lastname':'','email':'gone@alfa.example',"
                + "'telephone':'09129999999','credit':'0','username':'09129999999'},"
                + "'cart':[{'product_id':'11','name':'لیوان سرامیکی','image':'','price':'95000','count':'2'}]}");
        CustomerHelper.SaveCustomerInfo(gone);
        CustomerHelper.SavePassword("x");
        CartsActivity carts = open(CartsActivity.class, null);
        cart(carts, 1);
        carts.RefreshCarts(null);
        // The refresh has to finish and clear the loading flag, even though the server has no such
        // customer.
        Wait.until(() -> !GlobalVariables.loadingHelper.Loading);
        carts.CheckOutClick(null);
        Wait.until(() -> shadowOf(carts).peekNextStartedActivity() != null);
        // The flag is still off once checkout has moved on, so no loading state is left behind.
        assertFalse(GlobalVariables.loadingHelper.Loading);
    }

    /**
     * 16777217 is 2^24 + 1, the first integer a 32-bit float cannot hold exactly. The figure
     * catches any float step in building the amount, which would show ...216 or ...218.
     */
    @Test
    public void largeSumsShowToTheToman() {
        Customer guest = new Customer();
        guest.Import("{'info':{'customer_id':'','firstname':'','lastname':'','telephone':'','customer_group_id':'','email':''},"
                + "'cart':[{'product_id':'8','name':'لپ‌تاپ','image':'','price':'16777217','count':'1','option':''}]}");
        // Saved as a guest cart, so CartsOfflineActivity shows it with no login.
        CustomerHelper.SaveCartsOffline(guest);
        assertEquals("قیمت : ۱۶,۷۷۷,۲۱۷ تومان", row(cart(open(CartsOfflineActivity.class, null), 1), 0, R.id.lbCartPrice1));

        // The order total comes as a decimal string with four places, and each screen must show it
        // to the whole toman.
        String order = "{'order_id':'1002','persian_date_added':'۱۴۰۵/۰۹/۲۵','status':'در انتظار بررسی','total':'16777217.0000',"
                + "'products':[{'name':'لپ‌تاپ','quantity':'1','total':'16777217.0000'}],'totals':[],'histories':[]}";
        // OrderDetailActivity is opened with a null intent and reads the order from this static
        // field.
        AllOrdersActivity.SelectedOrderObj = new Order();
        AllOrdersActivity.SelectedOrderObj.Import(order);
        OrderDetailActivity detail = open(OrderDetailActivity.class, null);
        assertTrue(shows(ProductTest.texts(detail.findViewById(R.id.allOrderLinearLayout)), "۱۶,۷۷۷,۲۱۷"));
        OrderView card = new OrderView(detail);
        // The minimal card is the compact form of an order. It must format the same total.
        card.setIsMinimal(true);
        Order listed = new Order();
        listed.Import(order);
        card.setOrder(listed);
        assertTrue(shows(ProductTest.texts(card), "۱۶,۷۷۷,۲۱۷ تومان"));
    }

    /**
     * Three products go into the local guest cart, and the cart screen then lists their lines in
     * order.
     */
    @Test
    public void guestCartKeepsItsLinesAndGoesOnToTheGuestDetails() throws Exception {
        open(CartsOfflineActivity.class, addToCart("11"));
        open(CartsOfflineActivity.class, addToCart("2"));
        open(CartsOfflineActivity.class, addToCart("9"));
        CartsOfflineActivity carts = open(CartsOfflineActivity.class, null);
        // Ticked checkbox values are joined by a comma, each with its price increment in
        // parentheses.
        assertEquals("خدمات: کوتاه کردن (+30000),بسته\u200cبندی هدیه (+15000)\n", row(cart(carts, 3), 1, R.id.lbCartOptions));
        // A name with a double quote must show unchanged.
        assertEquals("لپ‌تاپ لنوو آیدیاپد 15.6\"", row(cart(carts, 3), 2, R.id.lbCartName));
        // A guest's checkout goes to the guest address screen, not the customer's.
        carts.CheckOutClick(null);
        assertEquals(AddressOfflineActivity.class.getName(), shadowOf(carts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerChecksOutPaysAndFindsTheOrder() throws Exception {
        Gate.logIn("09120000001", "secret1");
        // Products 5 and 11 fill the cart. The opened cart screen waits until both lines are
        // listed.
        open(CartsActivity.class, addToCart("5"));
        CartsActivity carts = open(CartsActivity.class, addToCart("11"));
        cart(carts, 2);
        carts.CheckOutClick(null);
        Wait.until(() -> shadowOf(carts).peekNextStartedActivity() != null);

        CheckoutAddressActivity address = open(CheckoutAddressActivity.class, shadowOf(carts).getNextStartedActivity());
        Spinner shipping = address.findViewById(R.id.spShippingAddress);
        // The customer starts with one saved address.
        Wait.until(() -> shipping.getAdapter() != null && shipping.getAdapter().getCount() == 1);
        address.goToAddAddress(null);
        Intent editor = shadowOf(address).getNextStartedActivity();
        // AccountTest.saveAddress fills and saves the address editor and returns it to this
        // screen. The spinner then grows to two entries.
        AccountTest.saveAddress(address, editor, "علی", 5, "خیابان زند");
        Wait.until(() -> shipping.getAdapter().getCount() == 2);
        Wait.idle();

        ((EditText) address.findViewById(R.id.txtCouponCode)).setText("NOPE");
        address.CheckoutContinue(null);
        Wait.until(() -> "کد تخفیف معتبر نیست".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) address.findViewById(R.id.txtCouponCode)).setText("ALFA10");
        address.CheckoutContinue(null);
        Wait.until(() -> shadowOf(address).peekNextStartedActivity() != null);

        CheckoutMethodsActivity methods = open(CheckoutMethodsActivity.class, shadowOf(address).getNextStartedActivity());
        // The shipping spinner on the still-open address screen is changed. Different payment and
        // shipping address ids prove the change reached orderPreparingInfo.
        shipping.setSelection(1);
        Wait.idle();
        assertNotEquals(GlobalVariables.orderPreparingInfo.getPaymentAddressID(), GlobalVariables.orderPreparingInfo.getShippingAddressID());
        List<String> preview = ProductTest.texts(methods.findViewById(R.id.allOrderLinearLayout));
        assertTrue(shows(preview, "کوپن ALFA10"));
        // With no payment method chosen, the order is refused with a toast.
        methods.FinalPayment(null);
        assertEquals("لطفاً روش پرداخت را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioShippingMethod)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioPaymentMethod)).getChildAt(1)).setChecked(true);
        ((EditText) methods.findViewById(R.id.txtDescription)).setText("زنگ نزنید");
        methods.FinalPayment(null);
        Wait.until(() -> shadowOf(methods).peekNextStartedActivity() != null);
        // Once the order is placed, the customer's saved cart is empty.
        assertEquals(0, CustomerHelper.LoadCustomerInfo().getCarts().size());

        // The hand-off starts two intents in turn: a browser view of the customer/loginforcheckout
        // route, then the orders screen with state "checkoutsuccess". It then finishes.
        WebviewCheckoutActivity handOff = open(WebviewCheckoutActivity.class, shadowOf(methods).getNextStartedActivity());
        Intent browser = shadowOf(handOff).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith("https://localhost:8443/api/1.1.2.3.0/index.php?route=customer/loginforcheckout&au="));
        Intent ordersIntent = shadowOf(handOff).getNextStartedActivity();
        assertEquals("checkoutsuccess", ordersIntent.getStringExtra("state"));
        assertTrue(handOff.isFinishing());

        AllOrdersActivity orders = open(AllOrdersActivity.class, ordersIntent);
        LinearLayout list = orders.findViewById(R.id.allOrderLinearLayout);
        // The customer has one order, whose card shows number 1001 and a pending-payment status.
        Wait.until(() -> list.getChildCount() == 1);
        List<String> card = ProductTest.texts(list);
        assertTrue(shows(card, "۱۰۰۱") && shows(card, "در انتظار پرداخت"));
        tap(list.getChildAt(0));
        // The detail page opened from the card shows the product, the coupon and the delivery note
        // given above.
        OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        List<String> shown = ProductTest.texts(detail.findViewById(R.id.allOrderLinearLayout));
        assertTrue(shows(shown, "لیوان سرامیکی") && shows(shown, "کوپن ALFA10") && shows(shown, "زنگ نزنید"));
    }

    /**
     * The scenario: an address is picked on the spinner while the screen's address list is being
     * reloaded.
     */
    @Test
    public void anAddressPickedWhileTheListReloadsIsTaken() throws Exception {
        Gate.logIn("09120000001", "secret1");
        // A second address is added on the server directly, so the screen opens with two.
        Gate.fetch("customer/getcustomeraddresses&cid=1&type=add", new KVList().add("data",
                "{'firstname':'سارا','lastname':'رضایی','address_1':'خیابان فردوسی','city':'شیراز','zone_id':'5','country_id':'101'}"));
        CartsActivity carts = open(CartsActivity.class, null);
        carts.CheckOutClick(null);
        Wait.until(() -> shadowOf(carts).peekNextStartedActivity() != null);
        CheckoutAddressActivity address = open(CheckoutAddressActivity.class, shadowOf(carts).getNextStartedActivity());
        Spinner shipping = address.findViewById(R.id.spShippingAddress);
        Wait.until(() -> shipping.getAdapter() != null && shipping.getAdapter().getCount() == 2);
        Wait.idle();
        // A third address is saved through the editor, which makes the screen reload its list.
        address.goToAddAddress(null);
        AccountTest.saveAddress(address, shadowOf(address).getNextStartedActivity(), "علی", 5, "خیابان زند");
        // Returns once the server has logged at least three answers on this route, which covers
        // that reload.
        awaitAnswers("customer/getcustomeraddresses", 3);
        // With the server gone, no later reload can replace the spinner's data before the pick
        // below.
        server.stop();
        Wait.seconds(2);

        // Position 1 is picked after the reload. The ids must still differ, so the pick is taken.
        shipping.setSelection(1);
        Wait.idle();
        assertNotEquals(GlobalVariables.orderPreparingInfo.getPaymentAddressID(), GlobalVariables.orderPreparingInfo.getShippingAddressID());
    }

    @Test
    public void guestChecksOutWithItsDetailsAndOnlyTheGuestCartIsCleared() throws Exception {
        open(CartsOfflineActivity.class, addToCart("2"));
        AddressOfflineActivity details = open(AddressOfflineActivity.class, null);
        // Going to login from the guest details asks to come back to the cart screen.
        details.GoToLogin(null);
        assertEquals("cartsactivity", shadowOf(details).getNextStartedActivity().getStringExtra("redirect"));
        details.ShowGuestField(null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearFields).getVisibility());
        // Continuing with the fields empty is refused first for the missing mobile number.
        details.CheckoutContinue(null);
        assertEquals("لطفاً شماره موبایل را وارد کنید", ShadowToast.getTextOfLatestToast());
        AccountTest.type(details, R.id.txtEditTelephone, "09127778888");
        AccountTest.type(details, R.id.txtEditName, "رضا");
        AccountTest.type(details, R.id.txtEditLastName, "نوری");
        // The address has an apostrophe in it, and checkout must still go through.
        AccountTest.type(details, R.id.txtEditAddress1, "شیراز، خیابان زند، واحد 'ب'");
        details.CheckoutContinue(null);
        Wait.until(() -> shadowOf(details).peekNextStartedActivity() != null);

        CheckoutMethodsActivity methods = open(CheckoutMethodsActivity.class, shadowOf(details).getNextStartedActivity());
        // A line's options show in parentheses after its name, joined by "و".
        assertTrue(shows(ProductTest.texts(methods.findViewById(R.id.allOrderLinearLayout)), "شلوار جین (خدمات:کوتاه کردن و بسته\u200cبندی هدیه)"));
        ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioShippingMethod)).getChildAt(1)).setChecked(true);
        ((RadioButton) ((RadioGroup) methods.findViewById(R.id.radioPaymentMethod)).getChildAt(0)).setChecked(true);
        // Emptied in another screen meanwhile: the server refuses, and the button comes back.
        Customer cartKept = CustomerHelper.LoadCartsOffline();
        Customer emptied = CustomerHelper.LoadCartsOffline();
        emptied.clearCarts();
        CustomerHelper.SaveCartsOffline(emptied);
        // The server refuses the empty cart with a toast, and the continue button is enabled again
        // so the user can retry.
        methods.FinalPayment(null);
        Wait.until(() -> "سبد خرید خالی است".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(methods.findViewById(R.id.btCheckoutContinueBt).isEnabled());
        // The kept cart is put back, and the second attempt places order 1001 and clears the guest
        // cart.
        CustomerHelper.SaveCartsOffline(cartKept);
        methods.FinalPayment(null);
        Wait.until(() -> shadowOf(methods).peekNextStartedActivity() != null);
        assertEquals(0, CustomerHelper.LoadCartsOffline().getCarts().size());
        assertEquals("1001", GlobalVariables.orderPreparingInfo.getOrderID());

        WebviewCheckoutActivity handOff = open(WebviewCheckoutActivity.class, shadowOf(methods).getNextStartedActivity());
        // For a guest, the hand-off starts only the orders screen, with no browser step. The null
        // that follows confirms nothing else was started.
        assertEquals(AllOrdersActivity.class.getName(), shadowOf(handOff).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(handOff).getNextStartedActivity());
    }
}
