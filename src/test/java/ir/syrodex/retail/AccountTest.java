/*
 * Robolectric tests that drive the account screens against the server reached through Gate. They
 * cover sign-up with an SMS code, login, password recovery, dashboard links, the address book,
 * transactions, referral sharing and contact details. Each test fills views with type, calls the
 * activity's click handler directly with a null View, then waits with Wait until the reply lands.
 * Checks are made on toasts, started intents or the customer CustomerHelper has stored.
 * lastSms(number) supplies the code used for verification and, after recovery, as the password.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.customcontrol.TransactionView;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AgainstServer {

    /**
     * Runs before every test, so each one begins from the loaded main page.
     */
    @Before
    public void start() {
        Gate.loadMainPage();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Loads the customer through CustomerHelper on every call, so an assertion made after a wait
     * sees what the activity saved.
     */
    static Customer saved() {
        return CustomerHelper.LoadCustomerInfo();
    }

    @Test
    public void signUpSendsTheSmsCodeAndWithItCreatesTheCustomerAndLogsIn() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.txtSignUpPhone, "09123334444");
        // With only a phone entered, submitting stops at the password check and shows it as a
        // toast.
        signUp.SignUp(null);
        assertEquals("لطفاً رمز عبور را وارد کنید", ShadowToast.getTextOfLatestToast());

        // The password mixes a quote, & and + with letters, characters that request encoding has
        // to carry through unchanged.
        type(signUp, R.id.txtSignUpPassword, "ab'c&+1");
        signUp.SignUp(null);
        // The verify button becomes visible only after the server answers, and the alert text must
        // name the phone number.
        Wait.until(() -> signUp.findViewById(R.id.btVerifyAndSignup).getVisibility() == View.VISIBLE);
        assertTrue(text(signUp, R.id.textVerificationCodeAlert).contains("09123334444"));

        // A wrong code must be refused with a toast, leaving the activity open for another try.
        type(signUp, R.id.txtVerificationCode, "00000");
        signUp.VerifyAndSignup(null);
        Wait.until(() -> "کد تأیید اشتباه است".equals(ShadowToast.getTextOfLatestToast()));

        // The code sent to that number completes sign-up: the activity finishes, opens
        // MainActivity, and the stored customer is logged in with that telephone.
        type(signUp, R.id.txtVerificationCode, lastSms("09123334444"));
        signUp.VerifyAndSignup(null);
        Wait.until(signUp::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("09123334444", saved().getTelephone());
        assertTrue(saved().IsLogin());
    }

    @Test
    public void loginByPhoneOrEmailRefusesAWrongPasswordAndOpeningItAgainLogsOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A phone number is accepted in the email field; the wrong password leaves nobody logged
        // in.
        type(login, R.id.txtLoginEmail, "09120000001");
        type(login, R.id.txtLoginPassword, "wrong");
        login.Login(null);
        Wait.until(() -> login.getString(R.string.LoginFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(saved().IsLogin());

        // This email reaches the account whose first name is checked; the recovery test reaches
        // the same name through the phone number.
        type(login, R.id.txtLoginEmail, "maryam@alfa.example");
        type(login, R.id.txtLoginPassword, "secret1");
        login.Login(null);
        Wait.until(login::isFinishing);
        assertEquals("مریم", saved().getFirstname());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Opening LoginActivity while logged in finishes it at once and logs the customer out.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertFalse(saved().IsLogin());

        // Even with a PhoneNumber extra, the sign-up button leads to SignUpActivity.
        LoginActivity byPhone = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("PhoneNumber", "09120000001")).setup().get();
        byPhone.SignUp(null);
        assertEquals(SignUpActivity.class.getName(), shadowOf(byPhone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFromTheGuestCheckoutMergesTheGuestCartIntoTheCustomersAndOpensIt() {
        // A guest cart holding one product is saved offline before login.
        Customer guest = CustomerHelper.LoadCartsOffline();
        guest.Import("{'info':{'customer_id':'','firstname':'','lastname':'','telephone':'','customer_group_id':'','email':''},'cart':[{'product_id':'10','name':'سرویس قابلمه','image':'catalog/product.png','price':'4200000','count':'1','option':''}]}");
        CustomerHelper.SaveCartsOffline(guest);

        // The redirect extra set to cartsactivity makes a successful login open CartsActivity
        // instead of MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("redirect", "cartsactivity")).setup().get();
        type(login, R.id.txtLoginEmail, "09120000001");
        type(login, R.id.txtLoginPassword, "secret1");
        login.Login(null);
        Wait.until(login::isFinishing);
        assertEquals(CartsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The guest item ends up in the customer's cart and the offline cart is empty, so items
        // are moved, not copied.
        assertEquals("10", saved().getCarts().get(0).getProduct_id());
        assertEquals(0, CustomerHelper.LoadCartsOffline().getCarts().size());
    }

    @Test
    public void forgottenPasswordIsSentAndLogsInOrTheNumberIsNotFound() {
        // A UserName extra starts recovery at once; an unknown number gives an error toast and
        // starts nothing.
        ForgotPassword unknown = Robolectric.buildActivity(ForgotPassword.class, new Intent().putExtra("UserName", "09129999999")).setup().get();
        Wait.until(() -> "خطا، کاربر یافت نشد!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.txtRegisteredPhone, "09120000001");
        forgot.SendForgotten(null);
        // On success the activity opens LoginActivity with the number in PhoneNumber, which
        // LoginActivity then shows prefilled.
        Wait.until(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(forgot).getNextStartedActivity();
        assertEquals("09120000001", toLogin.getStringExtra("PhoneNumber"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals("09120000001", text(login, R.id.txtLoginEmail));
        // The latest SMS to the number works as the password, so recovery sends a usable password
        // that way.
        type(login, R.id.txtLoginPassword, lastSms("09120000001"));
        login.Login(null);
        Wait.until(login::isFinishing);
        assertEquals("مریم", saved().getFirstname());
    }

    @Test
    public void dashboardOpensItsFourScreensAndSendsGuestsToLogin() {
        // A guest who opens the dashboard is sent to LoginActivity.
        UserDashboardActivity guest = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Gate.logIn("09120000001", "secret1");
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue, so each assertion sees only the
        // intent its own button started.
        dashboard.goToAllOrder(null);
        assertEquals(AllOrdersActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.goToWishList(null);
        assertEquals(WishListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.goToAddresses(null);
        assertEquals(AddressesActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.goToTransactions(null);
        assertEquals(AllTransactionsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fills the address editor as a user does and hands its result back to the address book. */
    static void saveAddress(Activity caller, Intent editor, String name, int city, String address) {
        // Each Wait.idle lets queued work finish before the next step sets or reads fields.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editor).setup().get();
        Wait.idle();
        type(edit, R.id.txtEditName, name);
        type(edit, R.id.txtEditLastName, "رضایی");
        ((Spinner) edit.findViewById(R.id.txtEditCity)).setSelection(city);
        Wait.idle();
        type(edit, R.id.txtEditAddress1, address);
        edit.Save(null);
        // The caller never really started the editor, so its result code and intent are delivered
        // by hand, as on return.
        shadowOf(caller).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Text of the first view in the given table row.
     */
    static String cell(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    /** Button 0 edits the row's address, button 1 removes it. */
    static View button(TableLayout table, int row, int button) {
        // The row's second child is a LinearLayout that holds the buttons.
        return ((LinearLayout) ((TableRow) table.getChildAt(row)).getChildAt(1)).getChildAt(button);
    }

    @Test
    public void addressBookAddsEditsAndRemovesAddresses() {
        Gate.logIn("09120000001", "secret1");
        // The customer starts with one stored address, so the table holds one row.
        AddressesActivity book = Robolectric.buildActivity(AddressesActivity.class, new Intent().putExtra("state", "")).setup().get();
        TableLayout table = book.findViewById(R.id.mainTableLayout);
        Wait.until(() -> table.getChildCount() == 1);

        book.goToAddAddress(null);
        Intent add = shadowOf(book).getNextStartedActivity();
        AddressEditActivity empty = Robolectric.buildActivity(AddressEditActivity.class, add).setup().get();
        // Saving an empty editor stops at the first-name check.
        empty.Save(null);
        assertEquals("لطفاً نام را وارد کنید", ShadowToast.getTextOfLatestToast());
        // Index 3 shows as کرج. The row reads city, then address, then the full name in
        // parentheses, and the new address takes row 0.
        saveAddress(book, add, "علی", 3, "میدان آزادی، کوچه ۲");
        Wait.until(() -> table.getChildCount() == 2);
        assertEquals("کرج، میدان آزادی، کوچه ۲ (علی رضایی)", cell(table, 0));

        button(table, 0, 0).performClick();
        Intent editIntent = shadowOf(book).getNextStartedActivity();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        Wait.idle();
        assertEquals("علی", text(edit, R.id.txtEditName));
        assertEquals("کرج", ((Spinner) edit.findViewById(R.id.txtEditCity)).getSelectedItem().toString());
        assertEquals("میدان آزادی، کوچه ۲", text(edit, R.id.txtEditAddress1));
        // The added address opens in the editor with its default switch on.
        assertTrue(((Switch) edit.findViewById(R.id.txtEditIsDefault)).isChecked());

        // Index 1 is تهران; the quotes in the new text must come back intact from the server.
        saveAddress(book, editIntent, "علی", 1, "خیابان انقلاب، کوچه 'بهار'");
        Wait.until(() -> cell(table, 0).startsWith("تهران، خیابان انقلاب، کوچه 'بهار'"));

        // Removing the second row asks for confirmation, and confirming leaves one row.
        button(table, 1, 1).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(book.getString(R.string.AreYouSure), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> table.getChildCount() == 1);

        button(table, 0, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the last row shows noItems and empties the table; adding an address again hides
        // it.
        Wait.until(() -> book.findViewById(R.id.noItems).getVisibility() == View.VISIBLE);
        assertEquals(0, table.getChildCount());
        book.goToAddAddress(null);
        saveAddress(book, shadowOf(book).getNextStartedActivity(), "علی", 2, "خیابان آزادی");
        Wait.until(() -> table.getChildCount() == 1);
        assertEquals(View.GONE, book.findViewById(R.id.noItems).getVisibility());
    }

    @Test
    public void transactionsAreListedWithTheCreditTheySumTo() {
        Gate.logIn("09120000001", "secret1");
        ActivityController<AllTransactionsActivity> controller = Robolectric.buildActivity(AllTransactionsActivity.class).setup();
        AllTransactionsActivity transactions = controller.get();
        Wait.until(() -> transactions.findViewById(R.id.AccountCredit).getVisibility() == View.VISIBLE);
        // The credit line sums the listed transactions: the two rows come to 170000.
        assertEquals("اعتبار شما: 170000 تومان", text(transactions, R.id.AccountCredit));
        assertEquals(2, ((LinearLayout) transactions.findViewById(R.id.alltransactionsLinearLayout)).getChildCount());

        Transaction large = new Transaction();
        // 16777217 is 2^24 + 1, which a float cannot hold exactly. The minimal view must show
        // every digit, grouped in Persian numerals.
        large.Import("{'customer_transaction_id':'9','order_id':'0','customer_id':'1','description':'هدیه','amount':'16777217.0000',"
                + "'date_added':'2026-12-01','tf_id':''}");
        TransactionView row = new TransactionView(transactions);
        row.setIsMinimal(true);
        row.setTransaction(large);
        // The minimal row formats the amount with grouping and the currency name.
        assertTrue(CheckoutTest.shows(ProductTest.texts(row), "۱۶,۷۷۷,۲۱۷ تومان"));
        TransactionView full = new TransactionView(transactions);
        full.setIsMinimal(false);
        full.setTransaction(large);
        // The full view shows the raw amount string after the credit label, unformatted.
        assertEquals("اعتبار شما:16777217.0000", ((TextView) full.findViewById(R.id.AccountCredit)).getText().toString());

        // Left and come back to: fetched again, and listed once.
        controller.pause().resume();
        // A fixed wait, since no view change marks the refetch. The count staying at 2 shows that
        // a refresh replaces rows instead of adding to them.
        Wait.seconds(2);
        assertEquals(2, ((LinearLayout) transactions.findViewById(R.id.alltransactionsLinearLayout)).getChildCount());
    }

    @Test
    public void sendToFriendAsksANewCustomerForAnAddressThenSharesAndCopiesTheCode() {
        Gate.logIn("09120000001", "secret1");
        SendToFriend named = Robolectric.buildActivity(SendToFriend.class).setup().get();
        // A customer who already has a name is not sent to the address editor.
        assertEquals(null, shadowOf(named).getNextStartedActivity());
        assertEquals("1", text(named, R.id.txtReagent));
        named.ShareReagentCode(null);
        Intent share = shadowOf(named).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent is wrapped in a chooser, and its text is the referral link with the
        // customer's code as ref.
        assertEquals("https://localhost:8443/?ref=1", share.getStringExtra(Intent.EXTRA_TEXT));
        named.CopyCodeToClipBoard(null);
        assertEquals("1", ((ClipboardManager) named.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());


        // A new customer is created straight through the server: the SMS request, then signup with
        // the received code passed as address_2.
        Gate.fetch("SendVerificationSMS09125556666");
        Gate.fetch("customer/signup", new KVList().add("data", "{'telephone':'09125556666','password':'p&w+1','address_2':'"
                + lastSms("09125556666") + "'}"));
        Gate.logIn("09125556666", "p&w+1");
        SendToFriend fresh = Robolectric.buildActivity(SendToFriend.class).setup().get();
        // A customer without an address is sent to AddressEditActivity at once, and saving there
        // stores the first name.
        Intent editor = shadowOf(fresh).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), editor.getComponent().getClassName());
        saveAddress(fresh, editor, "نگار", 4, "خیابان چهارباغ");
        Wait.until(() -> saved().getFirstname().equals("نگار"));

        // A login the server refuses keeps the customer stored.
        Gate.fetch("SendVerificationSMS09125557777");
        Gate.fetch("customer/signup", new KVList().add("data", "{'telephone':'09125557777','password':'p1','address_2':'"
                + lastSms("09125557777") + "'}"));
        Gate.logIn("09125557777", "p1");
        // Changing the stored password makes the next server login fail.
        CustomerHelper.SavePassword("changed elsewhere");
        SendToFriend refused = Robolectric.buildActivity(SendToFriend.class).setup().get();
        saveAddress(refused, shadowOf(refused).getNextStartedActivity(), "نگار", 4, "خیابان چهارباغ");
        // Waits for two entries under this log tag, then checks that the stored telephone survived
        // the refused login.
        Wait.until(() -> ShadowLog.getLogsForTag("LoginActivity_mUpdateTimeTask").size() == 2);
        assertEquals("09125557777", saved().getTelephone());
    }

    @Test
    public void contactUsShowsTheShopsDetailsAndDialsItsNumber() {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Details arrive asynchronously; a non-empty phone field shows they have loaded.
        Wait.until(() -> text(contact, R.id.txtContactUsTel).length() > 0);
        assertEquals("فروشگاه آلفا", text(contact, R.id.txtContactUsName));
        contact.CallDial(null);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
    }
}
