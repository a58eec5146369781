/*
 * A LinearLayout that shows one order in one of two modes. In the full card it shows the date, the
 * order number, a products-and-totals table, a delivery table and a history table. In the compact
 * summary it shows key/value rows, and tapping it opens the detail screen. Call setIsMinimal
 * before setOrder, since setOrder picks Fill or FillMinimal once. Every table builder shares the
 * tr_head field: it creates a row there, then calls setTd1 or setTd1Minimal, which append cells to
 * that row. The touch handler passes the untouched copy of the order through a static field on
 * AllOrdersActivity.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.AllOrdersActivity;
import ir.syrodex.retail.OrderDetailActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.KeyValueItem;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Order;
import ir.syrodex.retail.model.OrderHistory;
import ir.syrodex.retail.model.OrderProduct;
import ir.syrodex.retail.model.OrderTotal;

import java.util.List;

public class OrderView extends LinearLayout {

    private Context MyContext;
    private Typeface typeface;
    private Typeface typefacefancy;
    /**
     * The row being built right now. setTd1 and setTd1Minimal always append to whatever row this
     * holds, so each table builder must assign a fresh TableRow before adding cells.
     */
    private TableRow tr_head;
    private Order OrderObj;
    /**
     * Only setIsMinimal sets IsMinimal and ClickEnable, and it sets both to the same value. So
     * only compact summaries react to taps.
     */
    private Boolean IsMinimal = false;
    private Boolean ClickEnable = false;
    private Order OrderObjOriginal;

    public OrderView(Context context) {
        this(context, null);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
        typefacefancy = Typeface.createFromAsset(context.getAssets(), "customfontfancy.ttf");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view, and the
        // findViewById calls in the fill methods search them.
        inflater.inflate(R.layout.customcontrol_orderview, this, true);
    }

    public void setLinearView(View inf, ViewGroup ProductListLayout) {
        LayoutInflater inflater = LayoutInflater.from(MyContext);
        View v = inflater.inflate(R.layout.customcontrol_productview, ProductListLayout, false);
    }

    /**
     * Call setIsMinimal first, since the layout is chosen here once and is not redrawn when the
     * flag changes later. OrderObjOriginal is a separate Order built from JsonOriginal, not
     * OrderObj, whose product and history lists the fill methods add header and total rows to.
     */
    public void setOrder(Order order) {
        OrderObj = order;
        OrderObjOriginal = new Order();
        OrderObjOriginal.Import(OrderObj.JsonOriginal);

        if (IsMinimal)
            FillMinimal();
        else
            Fill();
    }

    public void setIsMinimal(Boolean isMinimal) {
        ClickEnable = isMinimal;
        IsMinimal = isMinimal;
    }

    private void Fill() {
        TextView tv0, tv1, history;
        LinearLayout titleLL;
        TableLayout tl, htl, dl;

        tv0 = findViewById(R.id.mainDate);
        tv1 = findViewById(R.id.orderNumber);
        history = findViewById(R.id.historyOrder);


        tl = findViewById(R.id.productsTableLayout);

        htl = findViewById(R.id.historyTableLayout);
        dl = findViewById(R.id.DeliveryDateTimeTableLayout);

        tv0.setTypeface(typeface);
        tv1.setTypeface(typeface);
        history.setTypeface(typefacefancy);

        tv0.setText(OrderObj.getPersianDateAdded());

        // An empty order id hides the whole title layout instead of showing an order-number label.
        // A null id would throw here.
        if (OrderObj.getOrderId().equals("")) {
            titleLL = findViewById(R.id.titleLinearLayout);
            titleLL.setVisibility(View.GONE);
        } else {
            tv1.setText(MyContext.getString(R.string.OrderNumber) + ": " + Lib.S(OrderObj.getOrderId()));
        }

        // Each of the three builders reassigns tr_head, so they can run in any order. Each one
        // clears its own table first.
        FillProductTable(tl, OrderObj.orderProductList, OrderObj.orderTotalList);
        FillDeliveryDateTimeTable(dl, OrderObj.getDeliverySHDate(), OrderObj.getDeliveryTime());
        FillHistoryTable(htl, OrderObj.orderHistoryList);

        // If FillHistoryTable hid this label because the history was empty, setting its text here
        // does not make it visible again.
        history.setText(MyContext.getString(R.string.HistoryOrder) + ":");
    }

    private void FillMinimal() {
        LinearLayout ll;
        TextView tv0, tv1, history;
        TableLayout tl, htl;
        KVList HeaderColumns;
        double TotalPrice;

        ll = findViewById(R.id.titleLinearLayout);
        tv0 = findViewById(R.id.mainDate);
        tv1 = findViewById(R.id.orderNumber);
        history = findViewById(R.id.historyOrder);

        tl = findViewById(R.id.productsTableLayout);
        htl = findViewById(R.id.historyTableLayout);

        tv0.setTypeface(typeface);
        tv1.setTypeface(typeface);
        history.setTypeface(typefacefancy);
        // Compact mode hides the title, the history label and the history table. It reuses the
        // products table for the summary rows.
        ll.setVisibility(View.GONE);
        history.setVisibility(View.GONE);
        htl.setVisibility(View.GONE);

        // FillMinimalTable styles rows by their position, so the order here matters: row 1 is the
        // detail marker and row 3 is the total.
        HeaderColumns = new KVList();
        HeaderColumns.add(MyContext.getString(R.string.OrderNumber), Lib.S(OrderObj.getOrderId()));
        HeaderColumns.add(MyContext.getString(R.string.ShowDetail), ">");
        HeaderColumns.add(MyContext.getString(R.string.Date), Lib.S(OrderObj.getPersianDateAdded()));
        // Truncates the total the same way, e.g. 15999.99 becomes 15999, before formatting it with
        // the currency word. A double keeps every digit of a large sum, where a float would not.
        TotalPrice = Double.valueOf(OrderObj.getTotal());
        HeaderColumns.add(MyContext.getString(R.string.TotalSum), Lib.SG(String.valueOf((long) TotalPrice)) + " " + MyContext.getString(R.string.TOM));
        HeaderColumns.add(MyContext.getString(R.string.Status), Lib.S(OrderObj.getStatus()));

        FillMinimalTable(tl, HeaderColumns);
    }

    /**
     * Turns each KeyValueItem into a two-cell row, with the key as a start-aligned title cell and
     * the value as an end-aligned cell. For example, five items give five rows.
     */
    public void FillMinimalTable(TableLayout tl, KVList HeaderColumns) {
        // Clearing first keeps repeated calls from stacking rows on top of earlier ones.
        tl.removeAllViews();

        for (int i = 0; i < HeaderColumns.size(); i++) {
            KeyValueItem HeaderColumn = HeaderColumns.get(i);
            tr_head = new TableRow(MyContext);
            tr_head.setGravity(Gravity.RIGHT);

            TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 0, 0, 2);

            tr_head.setLayoutParams(layoutParams1);
            tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));


            // An empty colour string makes setTd1Minimal fall back to its default grey text.
            String BgColor = "";
            String FontColor = "";

            // For i == 1, the detail-marker row, both cells take the table-header colour. For i ==
            // 3, the total row, only the value cell takes the action-bar colour. GlobalVariables
            // holds the colours without the leading '#', so it is added here.
            if (i == 1) BgColor = FontColor = "#" + GlobalVariables.Color_TableHeader;
            if (i == 3)
                FontColor = "#" + GlobalVariables.Color_ActionBarBg;


            // The key cell is added before the value cell, which fixes their column order in the
            // row.
            setTd1Minimal(HeaderColumn.Key, BgColor, true);
            setTd1Minimal(HeaderColumn.Value, FontColor, false);

            tl.addView(tr_head, layoutParams1);
        }


    }

    /**
     * Changes both lists it is given. A header product goes in at index 0 and each total goes on
     * the end as a product with an empty quantity. For example, 2 products and 3 totals give 6
     * rows: header, 2 products, 3 totals.
     */
    public void FillProductTable(TableLayout tl, List<OrderProduct> Products, List<OrderTotal> Totals) {
        tl.removeAllViews();
        Products.add(0, new OrderProduct(MyContext.getString(R.string.ProductName), MyContext.getString(R.string.Count), MyContext.getString(R.string.TotalSum)));

        for (int i = 0; i < Totals.size(); i++) {
            OrderTotal PreTotal = Totals.get(i);
            Products.add(new OrderProduct(PreTotal.getTitle(), "", PreTotal.getValue()));
        }

        for (int i = 0; i < Products.size(); i++) {
            OrderProduct PreProduct = Products.get(i);
            tr_head = new TableRow(MyContext);
            tr_head.setGravity(Gravity.RIGHT);

            TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 0, 0, 2);

            tr_head.setLayoutParams(layoutParams1);
            // Only row 0, the inserted header, gets the header background. Product and total rows
            // stay white.
            if (i == 0)
                tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
            else
                tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // Weights of 0.6, 0.2 and 0.2 split the row width. Only the name column uses ShowDot,
            // which adds a leading space and aligns it to the start.
            setTd1(PreProduct.getName(), i == 0, 0.6f, true);
            setTd1(Lib.S(PreProduct.getQuantity()), i == 0, 0.2f, false);
            // Row 0 holds a label, not a number, so it skips parsing. Other totals are truncated
            // toward zero, e.g. "1250.9" shows as 1250, and Double.valueOf throws on text that is
            // not numeric.
            if (i == 0)
                setTd1(PreProduct.getTotal(), i == 0, 0.2f, false);
            else
                setTd1(Lib.SG(String.valueOf((long) Double.valueOf(PreProduct.getTotal()).doubleValue())), i == 0, 0.2f, false);

            tl.addView(tr_head, layoutParams1);
        }

    }

    /**
     * Builds one cell and appends it to the current tr_head. Header cells use size 13 and white
     * text; other cells use size 12 and grey.
     */
    private void setTd1(String Word, Boolean Header, float WidthP, Boolean ShowDot) {
        TextView InnerTextView = new TextView(MyContext);


        if (ShowDot)
            InnerTextView.setText(" " + Word);
        else
            InnerTextView.setText(Word);


        if (Header) {
            InnerTextView.setTextSize(13);
            InnerTextView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            InnerTextView.setTextSize(12);
            InnerTextView.setTextColor(Color.parseColor("#575b61"));
        }

        InnerTextView.setPadding(10, 10, 10, 10);
        InnerTextView.setGravity((ShowDot ? Gravity.START : Gravity.CENTER) | Gravity.CENTER_VERTICAL);

        InnerTextView.setTypeface(typeface);

        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, WidthP);
        // The base width is set to 1 so almost all of a cell's width comes from its weight. For
        // example, weights 0.6, 0.2 and 0.2 split the row about 60/20/20.
        layoutParams1.width = 1;

        InnerTextView.setLayoutParams(layoutParams1);
        tr_head.addView(InnerTextView, layoutParams1);
    }

    /**
     * Title cells get three leading spaces and start gravity. Value cells get three trailing
     * spaces and end gravity. Both take an equal 0.5 weight, so key and value split the row in
     * half.
     */
    private void setTd1Minimal(String Word, String ByColor, Boolean IsTitle) {
        TextView InnerTextView = new TextView(MyContext);

        if (IsTitle)
            InnerTextView.setText("   " + Word);
        else
            InnerTextView.setText(Word + "   ");


        InnerTextView.setTextSize(12);
        if (ByColor != "")
            InnerTextView.setTextColor(Color.parseColor(ByColor));
        else
            InnerTextView.setTextColor(Color.parseColor("#575b61"));


        InnerTextView.setPadding(10, 10, 10, 10);
        InnerTextView.setGravity((IsTitle ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);

        InnerTextView.setTypeface(typeface);

        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
        layoutParams1.width = 1;

        InnerTextView.setLayoutParams(layoutParams1);
        tr_head.addView(InnerTextView, layoutParams1);
    }

    /**
     * Always builds exactly two rows: a header with fixed literal labels, and a value row with the
     * time and date as passed in. In both rows the time column comes first at weight 0.2 and the
     * date column second at 0.3.
     */
    public void FillDeliveryDateTimeTable(TableLayout tl, String deliverySHDate, String deliveryTime) {
        tl.removeAllViews();

        //HEADER ROW
        tr_head = new TableRow(MyContext);
        tr_head.setGravity(Gravity.RIGHT);

        TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 0, 0, 2);

        tr_head.setLayoutParams(layoutParams1);
        tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));

        setTd1("زمان", true, 0.2f, false);
        setTd1("تاریخ", true, 0.3f, false);

        tl.addView(tr_head, layoutParams1);


        //VALUE ROW
        tr_head = new TableRow(MyContext);
        tr_head.setGravity(Gravity.RIGHT);

        // The value row gets its own LayoutParams object instead of sharing the header row's.
        layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 0, 0, 2);

        tr_head.setLayoutParams(layoutParams1);
        tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

        setTd1(deliveryTime, false, 0.2f, false);
        setTd1(deliverySHDate, false, 0.3f, false);

        tl.addView(tr_head, layoutParams1);
    }

    /**
     * Builds a table only when there is history. It inserts a header entry at index 0 of the
     * caller's list, so 2 entries give 3 rows. An empty list leaves the table as it was and only
     * hides the history label.
     */
    public void FillHistoryTable(TableLayout tl, List<OrderHistory> History) {

        if (History.size() > 0) {
            tl.removeAllViews();
            History.add(0, new OrderHistory(MyContext.getString(R.string.AddDate), MyContext.getString(R.string.Status), MyContext.getString(R.string.Description)));
            for (int i = 0; i < History.size(); i++) {
                OrderHistory PreHistory = History.get(i);
                tr_head = new TableRow(MyContext);
                tr_head.setGravity(Gravity.RIGHT);

                TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, 0, 0, 2);

                tr_head.setLayoutParams(layoutParams1);

                if (i == 0)
                    tr_head.setBackgroundColor(Color.parseColor("#" + GlobalVariables.Color_TableHeader));
                else
                    tr_head.setBackgroundColor(Color.parseColor("#FFFFFF"));

                // Columns are date, status and comment, weighted 0.5, 0.2 and 0.3.
                setTd1(PreHistory.getPersianDateAdded(), i == 0, 0.5f, false);
                setTd1(PreHistory.getStatus(), i == 0, 0.2f, false);
                setTd1(PreHistory.getComment(), i == 0, 0.3f, false);

                tl.addView(tr_head, layoutParams1);
            }
        } else {
            TextView history = findViewById(R.id.historyOrder);
            history.setVisibility(View.GONE);
        }

    }

    /**
     * Returns this view itself, not a copy.
     */
    public LinearLayout ExportAsLinearLayout() {
        return this;
    }

    /**
     * Always returns true, so this view claims every gesture starting on it. Claiming ACTION_DOWN
     * is what makes Android deliver the later ACTION_UP. A tap opens the detail screen only when
     * ClickEnable is set. The static selection is assigned before the activity is started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ClickEnable && event.getAction() == MotionEvent.ACTION_UP) {
            AllOrdersActivity.SelectedOrderObj = OrderObjOriginal;
            Intent next = new Intent(MyContext, OrderDetailActivity.class);
            MyContext.startActivity(next);
        }
        return true;
    }

}
