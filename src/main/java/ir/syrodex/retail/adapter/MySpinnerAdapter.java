/*
 * Array adapter for spinners that draws both the closed view and the drop-down rows as centred 13
 * sp text in the customfont.ttf asset font, with extra vertical padding on drop-down rows.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter <T> extends ArrayAdapter<T> {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"customfont.ttf");

    public MySpinnerAdapter(Context context, int resource, List<T> list)
    {
        super(context,resource, list);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(typeface);
        textView.setTextSize(13);
        return textView;
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
        // Styling is applied again on every call because super may hand back a recycled view.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10, 20, 10, 20);
        textView.setTypeface(typeface);
        textView.setTextSize(13);
        return textView;
    }
}
