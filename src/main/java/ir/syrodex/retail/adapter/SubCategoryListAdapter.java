/*
 * Feeds an expandable list with category headers and their subcategories. Groups are read by
 * position from the header CatList. Children are looked up in the map using the header Cat as key,
 * so every header needs a map entry, or getChild and getChildrenCount throw NullPointerException.
 * Both row kinds inflate their layout only when no recycled view is passed in. They then set the
 * Cat name in the shared asset font, shown bold for headers.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ir.syrodex.retail.R;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;

import java.util.HashMap;

public class SubCategoryListAdapter extends BaseExpandableListAdapter
{
	private Context _context;
	private CatList _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<Cat, CatList> _listDataChild;
	private Typeface typeface;
	
	public SubCategoryListAdapter(Context context, CatList catHeaderList, HashMap<Cat, CatList> listDataChild) 
	{
		this._context = context;
		this._listDataHeader = catHeaderList;
		this._listDataChild = listDataChild;
		// Loaded once here and reused by every row, rather than read from assets on each getView
		// call.
		typeface = Typeface.createFromAsset(_context.getAssets(), "customfont.ttf");
	}
	
    @Override
    public Object getChild(int groupPosition, int childPosititon) 
    {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // The child id is the position within its group, so ids repeat across groups. This is
        // consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
    	final Cat childText = (Cat)getChild(groupPosition, childPosition);
 
        // A layout is inflated only when the list has no recycled row to hand over.
        if (convertView == null) 
        {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_subcategory_item, null);
        }
 
        // The typeface and text are reset on every call, since a recycled row may still show
        // another category.
        TextView txtListChild = convertView.findViewById(R.id.lblListItem);
        txtListChild.setTypeface(typeface);
        
        txtListChild.setText(childText.getName());
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) 
    {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() 
    {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) 
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
    	Cat headerTitle = (Cat)getGroup(groupPosition);   	
        if (convertView == null) 
        {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_subcategory_header, null);
        }
 
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        // Headers use the same font as children, in bold style.
        lblListHeader.setTypeface(typeface, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getName());
 
        return convertView;
    }

    @Override
    public boolean hasStableIds() 
    {
        // Ids are plain positions that shift when the data changes, so they cannot be reported as
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        // Returning true lets the expandable list deliver child click events for every
        // subcategory.
        return true;
    }	
}
