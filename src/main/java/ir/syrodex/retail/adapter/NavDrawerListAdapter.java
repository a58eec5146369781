/*
 * Renders navigation drawer entries from a list of NavDrawerItem, each with an optional icon, a
 * title and an optional counter badge. getView inflates drawer_list_item only when no recycled
 * view is offered. It then sets the icon, title and counter visibility again from the item at that
 * position, so a reused row carries nothing over.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.baseview.BaseTextviewWithBg;
import ir.syrodex.retail.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter  extends BaseAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private Typeface typeface ;
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        // Loaded once per adapter rather than once per row.
        typeface = Typeface.createFromAsset(context.getAssets(),"customfont.ttf");

    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        BaseTextviewWithBg txtCount  = convertView.findViewById(R.id.counter);
        txtTitle.setTypeface(typeface);
        txtCount.setTypeface(typeface);

        int icon = navDrawerItems.get(position).getIcon();
        // An icon id of 0 means no icon; INVISIBLE keeps the icon's space, so the title lines up
        // with rows that do show an icon.
        if (icon == 0)
        {
            imgIcon.setVisibility(View.INVISIBLE);
        }
        else {
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        }
        txtTitle.setText(navDrawerItems.get(position).getTitle());

        // displaying count
        // check whether it set visible or not
        if(navDrawerItems.get(position).getCounterVisibility()){
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(navDrawerItems.get(position).getCount());
        }else{
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }

        return convertView;
    }
}
