/*
 * Binds the static cart list BaseCartsActivity.CartsProduct to rows that show name, price, option
 * lines, image, a quantity picker and a remove button. The adapter holds no item data of its own:
 * getCount and getItem read that static list directly, so changes made through CartsProduct appear
 * on the next redraw. A remove click deletes an entry by product id and option, then asks the
 * owning BaseCartsActivity to refresh. Quantity changes from the picker or from the selection
 * listener are written through CartsProduct.ChangeCount.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.baseview.BaseCartsActivity;
import ir.syrodex.retail.customcontrol.QtyPicker;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Product;

public class CartsListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    private Context _context;
    private Bitmap MyImg = null;
    private Typeface typeface;
    private BaseCartsActivity _cartsActivity;
    public CartsListAdapter(Context context,BaseCartsActivity cartsActivity) {
        // Kept so remove clicks can trigger the owning activity's refresh.
        this._cartsActivity = cartsActivity;
        this._context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "customfont.ttf");
    }

    @Override
    public int getCount() {
        return BaseCartsActivity.CartsProduct.size();
    }

    @Override
    public Object getItem(int location) {
        return BaseCartsActivity.CartsProduct.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Product record = (Product) getItem(position);
        View row = null;

        // A recycled row is reused as is; every text, tag, image and listener below is set again,
        // so nothing from the previous item carries over.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = mInflater.inflate(R.layout.list_carts_item, null);
        } else row = convertView;

        //Name
        TextView lbCartName = row.findViewById(R.id.lbCartName);
        lbCartName.setTypeface(typeface);
        lbCartName.setText(record.getName());
        //Price
        TextView lbCartPrice = row.findViewById(R.id.lbCartPrice1);
        lbCartPrice.setTypeface(typeface);
        // The price string is parsed as a double and truncated toward zero, so "12500.75" becomes
        // 12500 before Lib.SG formats it. A non-numeric price throws NumberFormatException.
        String price = String.valueOf((long) Double.valueOf(record.getPriceFinal()).doubleValue()); //Drop the fraction
        price = Lib.SG(price);
        String str = _context.getString(R.string.Price) + " : " + price + " " + _context.getString(R.string.TOM);
        lbCartPrice.setText(str);
        //option
        TextView lbCartOptions = row.findViewById(R.id.lbCartOptions);
        lbCartOptions.setTypeface(typeface);
        String sOptionDesc = "";
        // Each option becomes one "Key: Value" line; Color and Red give "Color: Red" plus a
        // newline, and a product with no options leaves the label empty.
        for (int i = 0; i < record.optionDesc.size(); i++)
            sOptionDesc += record.optionDesc.get(i).Key + ": " + record.optionDesc.get(i).Value + "\n";

        lbCartOptions.setText(sOptionDesc);
        //Remove
        Button cartRemoveBt = row.findViewById(R.id.cartRemoveBt);
        cartRemoveBt.setTypeface(typeface);
        // The Product itself is the tag, so the listener acts on the item the row shows now, even
        // after the row is recycled.
        cartRemoveBt.setTag(record);
        cartRemoveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product prod = (Product) v.getTag();
                // The cart entry is identified by product id together with its option, and the
                // activity refresh follows the removal.
                BaseCartsActivity.CartsProduct.Remove(prod.getProduct_id(), prod.getOption());
                _cartsActivity.SodaifRefreshCart();
            }
        });
        //image
        ImageView imgCartIcon = row.findViewById(R.id.imgCartIcon1);
        // The URL joins the base URL, the image prefix, the image path in Base64 and a fixed 240
        // by 240 size request.
        String imageUrl = _context.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(record.getImage()) + "&width=240&height=240";
        imgCartIcon.setImageBitmap(DownloadImg.getImgCache(imageUrl));
        //quantity
        final QtyPicker MyQty = row.findViewById(R.id.Qty);
        MyQty.setTag(record);
        MyQty.setCounter(record.getCount());
        MyQty.setMinValue(record.getminimum());
        MyQty.setMaxValue(record.getmaximum());
        MyQty.setStepValue(record.getstep());
        MyQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product prod = (Product) MyQty.getTag();
                // Only a changed value is written back; a click that leaves the count as it was
                // does nothing.
                if (prod.getCount() != MyQty.getCounter()) {
                    BaseCartsActivity.CartsProduct.ChangeCount(prod.getProduct_id(), prod.getOption(), MyQty.getCounter());
                }
            }
        });
        return row;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The Product comes from the adapter view's tag, which must be set on the view this
        // listener is attached to.
        Product prod = (Product) adapterView.getTag();
        // Position i is zero-based and counts start at 1, so picking the third entry (i = 2) sets
        // the count to 3; nothing is written when that equals the current count.
        if (prod.getCount() != i + 1) {
            BaseCartsActivity.CartsProduct.ChangeCount(prod.getProduct_id(), prod.getOption(), i + 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
