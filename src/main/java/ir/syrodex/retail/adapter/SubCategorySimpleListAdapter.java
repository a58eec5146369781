/*
 * Shows a flat category list in a plain ListView by reusing the row drawing of
 * SubCategoryListAdapter. That adapter is built over the same CatList with an empty child map, and
 * each row here is its group view at the same position.
 */
package ir.syrodex.retail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;

import java.util.HashMap;

/**
 * Plain list of categories that have no children: each row is drawn as SubCategoryListAdapter
 * draws a header.
 */
public class SubCategorySimpleListAdapter extends BaseAdapter
{
	private CatList _listData;
	private SubCategoryListAdapter headerAdapter;

	public SubCategorySimpleListAdapter(Context context, CatList catList)
	{
		this._listData = catList;
		// The empty HashMap gives the delegate no children. Both adapters hold the same CatList
		// instance, so a position here names the same category there.
		this.headerAdapter = new SubCategoryListAdapter(context, catList, new HashMap<Cat, CatList>());
	}

    @Override
    public int getCount()
    {
        return this._listData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this._listData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every row is drawn as a collapsed group, and convertView is passed through unchanged.
        return headerAdapter.getGroupView(position, false, convertView, parent);
    }
}
