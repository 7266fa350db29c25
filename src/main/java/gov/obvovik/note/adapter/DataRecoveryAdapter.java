/*
 * Feeds an adapter view with one row per name string, using the item_data_recovery layout. Rows
 * are reused through a ViewHolder kept in each view's tag, so only a newly inflated row looks up
 * its child views. Only the row at position 0 shows the extra icon: a three-name list shows it on
 * the first row and hides it on the other two.
 */
package gov.obvovik.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.obvovik.note.R;

import java.util.List;

public class DataRecoveryAdapter extends BaseAdapter {
    private List<String> names;
    private Context context;
    private LayoutInflater inflater;

    public DataRecoveryAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list that getCount and getView read; nothing here asks the adapter view to
     * redraw.
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_data_recovery, null);
            holder.nameView = (TextView) view.findViewById(R.id.file_name_tv);
            holder.newIcon = (ImageView) view.findViewById(R.id.new_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(names.get(position));
        // Both branches set the visibility because a reused view may last have been bound at the
        // other kind of position.
        if (position == 0) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView newIcon;
    }
}
