package gov.obvovik.note.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 单行横向排列的列表：所有项排在同一行
 */
public class MyHorizontalListView extends GridView {

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        setNumColumns(adapter.getCount());
        super.setAdapter(adapter);
    }
}
