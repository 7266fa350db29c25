/*
 * Shows color swatches from a list of ARGB integers and marks one of them with a check icon. The
 * marked position is fixed when the adapter is built, and no method here changes it. Each row
 * fills its swatch with the color value and keeps its child views in a ViewHolder stored as the
 * view tag, so reused rows skip the lookups.
 */
package gov.obvovik.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import gov.obvovik.note.R;

import java.util.ArrayList;

/**
 * 颜色选择的Adapter
 */

public class MenuColorAdapter extends BaseAdapter {
    private ArrayList<Integer> colors;
    private Context context;
    /**
     * Position whose check icon is shown; a value outside 0 to size-1 leaves every check hidden.
     */
    private int selectedIndex;
    private LayoutInflater inflater;

    public MenuColorAdapter(Context context, ArrayList<Integer> colors, int selectedIndex) {
        this.context = context;
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int i) {
        return colors.get(i);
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
            view = inflater.inflate(R.layout.item_menu_color_choose, null);
            holder.colorView = (ImageView) view.findViewById(R.id.item_color_icon_iv);
            holder.checkedIcon = (ImageView) view.findViewById(R.id.item_checked_icon_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Visibility is set in both branches so a reused row that once held the checked swatch
        // loses its check; with selectedIndex 2, only the third swatch shows it.
        if (this.selectedIndex == position) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        holder.colorView.setBackgroundColor(colors.get(position));
        return view;
    }

    static class ViewHolder {
        ImageView colorView;
        ImageView checkedIcon;
    }
}
