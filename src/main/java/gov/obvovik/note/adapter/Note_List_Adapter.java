/*
 * Binds NoteItem objects to note rows and picks a style from each note's delete flag and reminder
 * date. Notes flagged "1" get grey text, a dark grey background, a grey clock icon and a
 * strike-through drawn by the text paint. Other notes use their own background color, with a text
 * color looked up from colorMap by that background color. Rows are reused through a ViewHolder
 * held in the view tag, so each style one branch sets is set again by the other. The list can be
 * replaced through setNotes, and a null list counts as empty.
 */
package gov.obvovik.note.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.obvovik.note.R;
import gov.obvovik.note.model.NoteItem;

import java.util.List;
import java.util.Map;

/**
 * 便签列表的BaseAdapter
 */

public class Note_List_Adapter extends BaseAdapter {
    private List<NoteItem> notes;
    private Context context;
    private LayoutInflater inflater;         //初始化布局用的LayoutInflater

    /**
     * Maps a note's background color value to the text color drawn on it; it needs an entry for
     * every color a live note carries, because the lookup result is unboxed into setTextColor.
     */
    private Map<Integer,Integer> colorMap;

    public Note_List_Adapter(Context context, List<NoteItem> notes, Map<Integer, Integer> colorMap) {
        this.notes = notes;
        this.context = context;

        this.colorMap = colorMap;
        this.inflater = LayoutInflater.from(context);
    }

    public void setNotes(List<NoteItem> notes) {
        this.notes = notes;
    }

    @Override
    public int getCount() {
        // Null counts as an empty list, so the adapter can be attached before any notes are
        // loaded.
        return notes==null?0:notes.size();
    }

    @Override
    public Object getItem(int i) {
        return notes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_note_list, null);
            holder.contentView = (TextView) view.findViewById(R.id.note_content_tv);
            holder.timeView = (TextView)view.findViewById(R.id.clock_time_tv);
            holder.background = (LinearLayout) view.findViewById(R.id.note_bg_ll);
            holder.clockIcon = (ImageView) view.findViewById(R.id.clock_iv);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        NoteItem noteItem = notes.get(position);
        if("1".equals(noteItem.getDelFlag())){
            //被删除的数据需要另外显示样式
            holder.contentView.setTextColor(0xffafafaf);
            holder.timeView.setTextColor(0xffafafaf);
            holder.clockIcon.setBackgroundResource(R.mipmap.clock_af_icon);
            holder.background.setBackgroundColor(0xff666666);
            holder.contentView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);  //设置删除线
            holder.contentView.setText(noteItem.getDisplayText());
        }else{
            // The key is the color value from loadNotes, not colorIndex.
            holder.contentView.setTextColor(colorMap.get(noteItem.getColor()));
            holder.timeView.setTextColor(colorMap.get(noteItem.getColor()));
            holder.background.setBackgroundColor(noteItem.getColor());
            holder.clockIcon.setBackgroundResource(R.mipmap.clock_icon);

            //去除文本的删除线
            SpannableString spannableString = new SpannableString(noteItem.getDisplayText());
            spannableString.setSpan(new StrikethroughSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setStrikeThruText(false);
                }
            },0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(spannableString);
        }
        // 先判断有没有设置提醒时间，没有设置就不需要显示闹钟图标
        if("0".equals(noteItem.getRemindDate())){
            holder.timeView.setVisibility(View.GONE);
            holder.clockIcon.setVisibility(View.GONE);
        }else {
            holder.timeView.setText(noteItem.getRemindTime());
            holder.timeView.setVisibility(View.VISIBLE);
            holder.clockIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * 便签显示项的控件缓存
     */
    private class ViewHolder{
        public TextView contentView;
        public TextView timeView;
        public LinearLayout background;
        public ImageView clockIcon;
    }
}
