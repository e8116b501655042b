/*
 * Backs an Android list with a snapshot of model items and builds each row through a view-holder
 * class chosen by name at runtime. The caller-owned list in itemList is copied into
 * adapterItemList only when one of the notifyDataSetChanged methods runs, and getCount, getItem
 * and getView read that copy alone. For a new row, getView instantiates the holder reflectively,
 * wires in listener, context and tag, inflates the holder's layout and stores the holder on the
 * view; recycled rows reuse that holder and only receive the new model item.
 */
package com.fo.export.listviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DLog;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {
    private static final String TAG = "ListViewAdapter";

    /**
     * itemList is the list handed in by the caller, while adapterItemList is the copy the list
     * view actually reads, so edits to itemList stay invisible until a notify call.
     */
    protected ArrayList<ModelItem> itemList;
    protected ArrayList<ModelItem> adapterItemList = new ArrayList<ModelItem>();

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected String listItemViewHolderClassName;
    protected ListItemViewListener listener;
    protected Object viewHolderTag;

    /**
     * The context must be non-null here, since it is used at once to obtain the layout inflater
     * service.
     */
    public ListViewAdapter(Context context, ArrayList<ModelItem> itemList, String listItemViewHolderClassName, Object viewHolderTag, ListItemViewListener listener) {
        super();
        this.context = context;
        this.itemList = itemList;
        this.listener = listener;
        this.listItemViewHolderClassName = listItemViewHolderClassName;
        this.viewHolderTag = viewHolderTag;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemList(ArrayList<ModelItem> itemList) {
        // Passing the same list object must return early: clearing it and then adding all of its
        // (now empty) contents would leave the adapter with no items.
        if (itemList == this.itemList) {
            return;
        }
        // The list given to the constructor is emptied and refilled in place, so the caller's list
        // object changes too.
        this.itemList.clear();
        this.itemList.addAll(itemList);
    }

    public void setListItemViewHolderClassName(String listItemViewHolderClassName) {
        this.listItemViewHolderClassName = listItemViewHolderClassName;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the snapshot from itemList before telling observers, so getCount and getView
        // match the new data.
        adapterItemList.clear();
        adapterItemList.addAll(itemList);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the items and refreshes the snapshot in one call.
     */
    public void notifyDataSetChanged(ArrayList<ModelItem> itemlist) {
        setItemList(itemlist);
        adapterItemList.clear();
        adapterItemList.addAll(itemList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adapterItemList == null ? 0 : adapterItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterItemList == null ? null : adapterItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items ahead of it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ModelItem modelItem = (ModelItem) getItem(position);
        if (modelItem != null) {
            if (view == null) {
                try {
                    // The named class must implement ListItemViewHolder and have a public
                    // no-argument constructor.
                    ListItemViewHolder listItemViewHolder = (ListItemViewHolder) Class.forName(listItemViewHolderClassName).newInstance();
                    listItemViewHolder.setListener(listener);
                    listItemViewHolder.setContext(context);
                    listItemViewHolder.setTag(viewHolderTag);
                    view = layoutInflater.inflate(listItemViewHolder.getResId(), null);
                    // The holder is attached as the view's tag before init, so the row can be
                    // found through the tag later when it is recycled.
                    view.setTag(listItemViewHolder);
                    listItemViewHolder.init(view);
                } catch (InstantiationException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            // On a recycled view the holder comes from the tag set when the row was first built,
            // and only the model item is swapped.
            final ListItemViewHolder listItemViewHolder = (ListItemViewHolder) view.getTag();
            if (listItemViewHolder != null) {
                listItemViewHolder.setModelItem(modelItem);
            }
        }
        return view;
    }
}
