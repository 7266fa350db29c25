/*
 * Shows a list of text choices, one string per row, in the item_remind_date_pop layout. The list
 * is held by reference and never replaced here, so getCount and getView read the caller's list as
 * it stands at each call. Child views are cached in a ViewHolder kept in the view tag, so only
 * newly inflated rows do the lookup.
 */
package gov.obvovik.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gov.obvovik.note.R;

import java.util.ArrayList;

/**
 * 提醒便签时间选择
 */

public class RemindDateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;
    private LayoutInflater inflater;

    public RemindDateAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_remind_date_pop,null);
            holder.textView = (TextView)view.findViewById(R.id.tv_group_item);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        // Text is set on every bind because a reused row still shows its previous string.
        holder.textView.setText(items.get(position));
        return view;
    }

    static class ViewHolder {
        TextView textView;
    }
}
