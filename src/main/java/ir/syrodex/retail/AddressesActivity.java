/*
 * Shows the logged-in customer's saved addresses as a table, with one row per address and edit and
 * delete buttons on each row. Each server action (load, delete, edit, add) goes to the same
 * customer/getcustomeraddresses endpoint and is followed by the shared mUpdateTimeTask. That task
 * polls the downloader, redraws the table from whatever address list comes back, and shows any
 * server message. Editing and adding go through AddressEditActivity, with request codes 101 and
 * 102. The edited data comes back in onActivityResult and is posted to the server, and the answer
 * refreshes the table. When the screen was opened after a checkout, leaving it also clears the
 * saved carts.
 */
package ir.syrodex.retail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Address;
import ir.syrodex.retail.model.AddressList;
import ir.syrodex.retail.model.Customer;

import org.json.JSONObject;

/**
 * <p>
 * نمایش آدرس های مشتری
 * </p>
 */
public class AddressesActivity extends BaseActivity {
    //////////////////////////////////
    // Local Objects
    //////////////////////////////////
    private JsonDownloader JDownloader = new JsonDownloader(this);
    /**
     * Recreated for each request, and each one schedules the same mUpdateTimeTask.
     */
    private Handler handler;
    private TableLayout mainTableLayout;
    /**
     * Holds the row being built. setTd1 and setTdBt add their cells to this field, so they must
     * run after FillTable has assigned it.
     */
    private TableRow tr_head;
    private Typeface typeface,typefacefancy;
    private String CustomerId="";
    /**
     * Set only when the launching intent carries state=checkoutsuccess.
     */
    private Boolean isCheckoutSuccess=false;
    private Activity ThisActivity=this;
    /**
     * Stays null until the first non-empty list arrives. findAddressById reads it, which is safe
     * in practice because edit buttons only exist after FillTable has drawn this list.
     */
    private AddressList MyAddressList=null;
    //////////////////////////////////////////////////////////////
    /////////////////////// callbacks ////////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
    	setContentView(R.layout.activity_addresses);
        super.onCreate(savedInstanceState);

        // If extras are passed, they must contain "state"; otherwise state is null and equals
        // throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String state = extras.getString("state");
            if (state.equals("checkoutsuccess"))
                isCheckoutSuccess=true;
        }

        // Authentication is checked before the stored customer info is read for the customer id.
        Lib.CheckAuthentication(this);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");

        mainTableLayout = findViewById(R.id.mainTableLayout);
        // The table background uses the header color. Rows are white with a 2-pixel bottom margin,
        // so this color shows between rows as a divider.
        mainTableLayout.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));

        Lib.setTitle(this, getString(R.string.Addresses));

        Customer logininfo = CustomerHelper.LoadCustomerInfo();
        CustomerId = logininfo.getCustomer_id();

        JDownloader = new JsonDownloader(this);
        // The first request has no action type and only loads the list.
        JDownloader.FetchJson("customer/getcustomeraddresses&cid="+CustomerId);
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 1000);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    /**
     * Any menu item leaves the screen. After a successful checkout, it first clears and saves the
     * customer's carts and then returns to MainActivity.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (isCheckoutSuccess) {
            Customer info = CustomerHelper.LoadCustomerInfo();
            info.clearCarts();
            CustomerHelper.SaveCustomerInfo(info);
            Intent intent = new Intent(AddressesActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            finish();
        }

        return super.onMenuItemSelected(featureId, item);
    }

    //////////////////////////////////
    // mUpdateTimeTask
    //////////////////////////////////
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // The list is parsed whatever the response was. The message is parsed separately, so a
            // response without "message" only logs an error and the table is still updated.
            if (JDownloader.readyForDisplay()) {
                AddressList list = new AddressList();
                list.Import(JDownloader.getJsonResult());

                try {
                    JSONObject o = new JSONObject(JDownloader.getJsonResult());

                    String msg = o.getString("message");

                    if(!msg.equals("")) {
                        Toast.makeText(ThisActivity, msg, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception err) {
                    Log.d("addresses_error", err.getMessage());
                }

                // MyAddressList is replaced only when the new list is not empty; the table and the
                // empty-list text show whichever list came.
                TextView noItems = findViewById(R.id.noItems);
                if (list.size() > 0) {
                    noItems.setVisibility(View.GONE);
                	MyAddressList=list;
                    FillTable(MyAddressList);
                }
                else {
                    // An empty reply clears every row and shows the empty-list text instead.
                    mainTableLayout.removeAllViews();
                    noItems.setVisibility(View.VISIBLE);
                    noItems.setTypeface(typeface);
                }

                // Stops this runnable after one handled result.
                handler.removeCallbacks(mUpdateTimeTask);
            } else if (!isDestroyed()) {
                // Polling stops after the activity has been destroyed, so a late response does not
                // touch views that are gone.
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Rebuilds the table from scratch; each address gets one row holding its full-address text and
     * its button column.
     */
    public void FillTable(AddressList list) {
    	mainTableLayout.removeAllViews();

    	for (int i = 0; i < list.size(); i++) {
    		Address item = list.get(i);

    		tr_head = new TableRow(this);
    		tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

            tr_head.setGravity(Gravity.RIGHT);

    		TableLayout.LayoutParams params = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		// The 2-pixel bottom margin is what exposes the table's background color between rows.
    		params.setMargins(0, 0, 0, 2);
    		
    		tr_head.setLayoutParams(params);
    		// The numeric address id becomes the row's view id; parseInt throws
    		// NumberFormatException if the id is not an integer.
    		tr_head.setId(Integer.parseInt(item.getAddress_id()));
    		
    		setTd1(item.getFulladdress());

    		setTdBt(item.getAddress_id());
    		mainTableLayout.addView(tr_head, params);
    	}

    }
    private void setTd1(String msg) {

        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#0D0D0D"));
        tv.setPadding(0, 0, 0, 0);
        tv.setGravity(Gravity.START | Gravity.TOP);

        tv.setTypeface(typeface);

        // Width 0 with weight 0.85 gives the text 85% of the row; the button column in setTdBt
        // takes the remaining 0.15.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT,0.85f);
        params.setMargins(10,20,20,0);

        tv.setLayoutParams(params);


        tr_head.addView(tv, params);
    }
    /**
     * The address id is stored as each button's tag, so the click handlers read it from the
     * clicked view rather than from a loop variable.
     */
    private void setTdBt(String AddressId) {
        LinearLayout LinearbuttonContainer = new LinearLayout(this);
        LinearbuttonContainer.setOrientation(LinearLayout.VERTICAL);
        LinearbuttonContainer.setGravity(Gravity.END);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT,0.15f);
        params.setMargins(0, 0, 0, 0);
        LinearbuttonContainer.setLayoutParams(params);


        ImageButton btedit = new ImageButton(this);
        btedit.setTag(AddressId);
        btedit.setImageResource(R.drawable.ic_edit);
        btedit.setBackgroundColor(Color.TRANSPARENT);
        btedit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        editParams.setMargins(20, 20, 0, 0);

        btedit.setLayoutParams(editParams);

        btedit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ThisActivity,AddressEditActivity.class);
                // The static SelectedAddress passes the matching Address object to the editor, and
                // the id also goes along as an extra. If no address matches, null is passed.
                AddressEditActivity.SelectedAddress = findAddressById(String.valueOf(v.getTag()));
                intent.putExtra("AddressId", String.valueOf(v.getTag()));
                // Request code 101 means edit; onActivityResult posts the result with type=edit.
                startActivityForResult(intent, 101);
            }
        });

        LinearbuttonContainer.addView(btedit, editParams);


        // Reuses the same variable for a second button, the delete button.
        btedit = new ImageButton(this);
        btedit.setTag(AddressId);
        btedit.setImageResource(R.drawable.ic_delete);
        btedit.setBackgroundColor(Color.TRANSPARENT);
        btedit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        deleteParams.setMargins(20, 20, 0, 20);

        btedit.setLayoutParams(deleteParams);

        btedit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Captured as final so the dialog listener can use it later.
                final String MyAddressId=String.valueOf(v.getTag());

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // Only the Yes answer sends a request; No just closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                String updatedjson="{\n" +
                                        "\t\t\t'address_id': '"+MyAddressId+"',\n" +
                                        "\t\t\t\t\t'customer_id': '"+CustomerId+"'\n" +
                                        "\t\t}";

                                // The JSON is written with single quotes for readability and
                                // switched to double quotes before sending. For example, id 7 and
                                // customer 3 give {"address_id": "7", "customer_id": "3"} along
                                // with its whitespace.
                                updatedjson=updatedjson.replace("'","\"");

                                JDownloader = new JsonDownloader(ThisActivity);
                                // The server's reply is handled by mUpdateTimeTask, so the table
                                // is redrawn from the list the server returns after the removal.
                                JDownloader.FetchJson("customer/getcustomeraddresses&cid="+CustomerId+"&type=remove",new KVList().add("data",updatedjson));
                                handler = new Handler();
                                handler.postDelayed(mUpdateTimeTask, 1000);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ThisActivity);
                builder.setMessage(getString(R.string.AreYouSure)).setPositiveButton(getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.No), dialogClickListener).show();

            }
        });

        LinearbuttonContainer.addView(btedit, deleteParams);

        tr_head.addView(LinearbuttonContainer, params);
    }
    /**
     * Linear scan by string id; returns the first match or null when none matches.
     */
    private Address findAddressById(String AddressId) {
        for(int i=0;i<MyAddressList.size();i++){
            Address address=MyAddressList.get(i);
            if(address.getAddress_id().equals(AddressId))
                return address;
        }

        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read the editor's "AddressEditData" extra and post it as "data"; only
        // the type parameter differs (edit for 101, add for 102). Results other than RESULT_OK are
        // ignored.
        if (requestCode == 101) {
            if(resultCode == RESULT_OK){

                String result=data.getStringExtra("AddressEditData");

                JDownloader = new JsonDownloader(ThisActivity);
                JDownloader.FetchJson("customer/getcustomeraddresses&cid=" + CustomerId +"&type=edit",new KVList().add("data",result));
                handler = new Handler();
                handler.postDelayed(mUpdateTimeTask, 1000);

            }
        }
        else if (requestCode == 102) {
            if(resultCode == RESULT_OK){

                String result=data.getStringExtra("AddressEditData");

                JDownloader = new JsonDownloader(ThisActivity);
                JDownloader.FetchJson("customer/getcustomeraddresses&cid=" + CustomerId +"&type=add",new KVList().add("data",result));
                handler = new Handler();
                handler.postDelayed(mUpdateTimeTask, 1000);

            }
        }
    }//onActivityResult
    /**
     * Handler for the add button. It clears the shared SelectedAddress and passes an empty id so
     * the editor opens blank, using request code 102.
     */
    public void goToAddAddress(View view) {

        Intent intent = new Intent(ThisActivity,AddressEditActivity.class);
        AddressEditActivity.SelectedAddress = null;
        intent.putExtra("AddressId", "");
        startActivityForResult(intent, 102);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported()
	{
		// Layout direction is only available from API 17, so older devices keep the default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
