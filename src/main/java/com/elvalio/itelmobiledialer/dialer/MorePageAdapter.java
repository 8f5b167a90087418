/*
 * Adapter for the more page. Each entry of the given list is a MorePageItem whose icon and title
 * fill a square cell sized by MorePageActivity.itemSize. getView inflates a cell once, keeps its
 * views in a MorePageItemHolder tag and reuses them when a cell is recycled. Each bind also stores
 * the item's action in the holder and attaches a MorePageIconClickListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter
{
  /**
   * The list is held by reference, and every entry is cast to MorePageItem in getMenuItem.
   */
  private ArrayList items;
  final MorePageActivity activity;

  public MorePageAdapter(MorePageActivity a, ArrayList menuItems)
  {
    super();

    activity = a;
    items = menuItems;
  }

  private MorePageItem getMenuItem(int i)
  {
    return (MorePageItem) items.get(i);
  }

  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final Object getItem(int i)
  {
    return getMenuItem(i);
  }

  @Override
  public final long getItemId(int i)
  {
    // Ids are the positions, so an id names an item only while the list keeps its order.
    return i;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;
    MorePageItemHolder holder;

    if (v == null)
    {
      LayoutInflater inflater = activity.getLayoutInflater();
      v = inflater.inflate(R.layout.morepage_item_layout, null);

      // Cells are square, with both width and height equal to itemSize.
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(activity.itemSize, activity.itemSize);
      v.setLayoutParams(params);

      holder = new MorePageItemHolder();
      holder.label = (TextView) v.findViewById(R.id.menu_icon_text);
      holder.icon = (ImageView) v.findViewById(R.id.menu_icon);

      // The icon takes half of the cell size
      int dim = activity.itemSize - activity.itemSize / 2;
      // Subtracting itemSize / 2 rounds odd sizes up: an itemSize of 101 gives 101 - 50 = 51.
      holder.icon.setLayoutParams(new LinearLayout.LayoutParams(dim, dim));

      v.setTag(holder);
    }
    else
    {
      holder = (MorePageItemHolder) v.getTag();
    }

    // Icon, title and action are set on every call, including for reused cells, so no cell keeps
    // an earlier item's data.
    holder.icon.setImageResource(getMenuItem(position).iconResId);
    holder.label.setText(getMenuItem(position).title);
    holder.action = getMenuItem(position).action;

    holder.icon.setOnClickListener(new MorePageIconClickListener(this));

    return v;
  }
}
