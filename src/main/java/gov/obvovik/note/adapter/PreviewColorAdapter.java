/*
 * Turns a fixed int array of ARGB colors into swatch views, one per array element, each an image
 * view filled with that color. The array is held by reference, so its length sets getCount and a
 * changed element shows on the next bind.
 */
package gov.obvovik.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import gov.obvovik.note.R;

/**
 * 预览界面颜色选择的adapter，
 * 每一项代表一种颜色
 */

public class PreviewColorAdapter extends BaseAdapter {
    private int[] colors;
    private Context context;
    private LayoutInflater inflater;

    public PreviewColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        // The int comes back autoboxed as an Integer.
        return colors[i];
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
            view = inflater.inflate(R.layout.item_preview_color_choose, null);
            holder.colorView = (ImageView) view.findViewById(R.id.color_item_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind because a reused view still shows the previous row's color.
        holder.colorView.setBackgroundColor(colors[position]);
        return view;
    }

    static class ViewHolder {
        ImageView colorView;
    }
}
