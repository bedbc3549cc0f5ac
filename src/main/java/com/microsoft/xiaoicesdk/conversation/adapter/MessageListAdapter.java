/*
 * Shows a fixed array of strings in a list view, one text row per entry, with each row id equal to
 * its position.
 */
package com.microsoft.xiaoicesdk.conversation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.microsoft.xiaoicesdk.conversation.R;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private String[] items;


    public MessageListAdapter(Context mContext, String[] items){
        this.context = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ListItemViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder stored as the
        // view's tag lets later reuse skip the findViewById lookup.
        if(convertView==null){
            holder = new ListItemViewHolder();
            // Inflated with a null parent, so the layout attributes on the row's root in the XML
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.xiconversation_mess_iv_listitem, null);
            holder.title = (TextView) view.findViewById(R.id.xiconversation_mess_listitem_title);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ListItemViewHolder) view.getTag();
        }
        holder.title.setText(items[position]);
        return view;
    }

    class ListItemViewHolder {
        TextView title;
    }
}
