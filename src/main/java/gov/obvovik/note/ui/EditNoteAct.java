package gov.obvovik.note.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import gov.obvovik.note.R;
import gov.obvovik.note.adapter.MenuColorAdapter;
import gov.obvovik.note.adapter.RemindDateAdapter;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.service.AlarmService;
import gov.obvovik.note.util.RandomPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 便签编辑：新建或修改便签，选择颜色、设置提醒、打开分享预览。离开时保存。
 */
public class EditNoteAct extends BaseActivity {

    private EditText contentEt;
    private NoteDao noteDao;
    private int[] colors;
    private int[] textColors;
    /**
     * The note being edited; null for a new note.
     */
    private NoteItem noteItem;
    private int colorIndex;
    private String remindDate = "0";
    private int topSort;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.note_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initNote() {
        noteItem = (NoteItem) getIntent().getSerializableExtra("noteItem");
        if (noteItem != null) {
            colorIndex = noteItem.getColorIndex();
            remindDate = noteItem.getRemindDate();
            contentEt.setText(noteItem.getContent());
            return;
        }
        // 新便签：颜色与列表最上面的便签不同，排序值在它之上
        int topColorIndex = -1;
        List<NoteItem> notes = noteDao.loadNotes(colors);
        if (notes != null && notes.size() > 0) {
            topColorIndex = notes.get(0).getColorIndex();
            topSort = notes.get(0).getSort();
        }
        colorIndex = RandomPicker.pickDifferentIndex(topColorIndex, colors);
    }

    private void showColor() {
        contentEt.setBackgroundColor(colors[colorIndex]);
        contentEt.setTextColor(textColors[colorIndex]);
    }

    private void showColorDialog() {
        ArrayList<Integer> colorList = new ArrayList<>();
        for (int color : colors) {
            colorList.add(color);
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        gridView.setAdapter(new MenuColorAdapter(this, colorList, colorIndex));
        final Dialog dialog = new AlertDialog.Builder(this).setView(gridView).show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorIndex = position;
                showColor();
                dialog.dismiss();
            }
        });
    }

    private void showRemindDialog() {
        ArrayList<String> options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.remind_options)));
        new AlertDialog.Builder(this)
                .setAdapter(new RemindDateAdapter(this, options), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setReminder(which);
                    }
                })
                .show();
    }

    /**
     * @param option 0:不提醒 1:10分钟后 2:1小时后 3:明天此时
     */
    private void setReminder(int option) {
        Calendar calendar = Calendar.getInstance();
        if (option == 1) {
            calendar.add(Calendar.MINUTE, 10);
        } else if (option == 2) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else if (option == 3) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        remindDate = option == 0 ? "0" : String.valueOf(calendar.getTimeInMillis());
        // 新便签在离开时才保存，提醒随之登记
        if (noteItem != null) {
            noteDao.updateRemindDate(noteItem.getNoteId(), remindDate);
            startService(new Intent(this, AlarmService.class));
        }
    }

    private void saveNote() {
        String content = contentEt.getText().toString();
        if (noteItem != null) {
            noteDao.updateNote(noteItem.getNoteId(), content, colorIndex, remindDate);
        } else if (content.length() > 0) {
            NoteItem item = new NoteItem();
            item.setNoteId(String.valueOf(System.currentTimeMillis()));
            item.setContent(content);
            item.setColorIndex(colorIndex);
            item.setDelFlag("0");
            item.setDaily("0");
            item.setRemindDate(remindDate);
            item.setSort(topSort + 1);
            noteDao.insertNote(item);
            if (!"0".equals(remindDate)) {
                startService(new Intent(this, AlarmService.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        noteDao = new NoteDao(this);
        colors = getResources().getIntArray(R.array.note_colors);
        textColors = getResources().getIntArray(R.array.note_text_colors);
        contentEt = (EditText) findViewById(R.id.note_content_et);
        initToolbar();
        initNote();
        showColor();
    }

    @Override
    public void onBackPressed() {
        saveNote();
        super.onBackPressed();
        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_color) {
            showColorDialog();
        } else if (id == R.id.menu_remind) {
            showRemindDialog();
        } else if (id == R.id.menu_share) {
            Intent intent = new Intent(this, SharePreviewAct.class);
            intent.putExtra("content", contentEt.getText().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
