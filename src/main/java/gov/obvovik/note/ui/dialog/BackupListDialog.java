/*
 * Lists backup file names and lets the user restore or delete one. initList runs from onCreate,
 * sorts the list it was given newest first, binds it to a DataRecoveryAdapter and wires two
 * gestures. A tap reads the decrypted file from the backup folder on external storage and passes
 * its JSON text to restoreFromJson. That method inserts each note through a NoteDao made on first
 * use, then broadcasts and closes the dialog when notes came in. A long press asks for
 * confirmation in a ConfirmDialog; once the file is deleted, the same position is removed from the
 * shared list so the rows stay aligned with the folder.
 */
package gov.obvovik.note.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import gov.obvovik.note.R;
import gov.obvovik.note.adapter.DataRecoveryAdapter;
import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.db.NoteDao;
import gov.obvovik.note.util.FileUtil;
import gov.obvovik.note.util.StorageManager;
import gov.obvovik.note.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据恢复对话框
 */

public class BackupListDialog extends Dialog implements View.OnClickListener {

    private ListView listView;
    private List<String> backupFiles;
    private Context context;
    private NoteDao noteDao;
    private DataRecoveryAdapter adapter;
    /**
     * Created on the first restore and reused for every later insert while this dialog lives.
     */
    private NoteDao getNoteDao() {
        if (this.noteDao == null) {

            this.noteDao = new NoteDao(this.context);
        }

        return this.noteDao;
    }

    private void initList() {

        this.listView = (ListView) this.findViewById(R.id.data_lv);

        // Sorts and reverses the caller's list in place, so the newest timestamp name comes first.
        // Click positions, deletions and the adapter all index this order.
        Collections.sort(this.backupFiles);
        Collections.reverse(this.backupFiles);

        this.adapter = new DataRecoveryAdapter(this.context, this.backupFiles);

        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The folder path is rebuilt from the external storage root on each tap; the
                // long-press handler builds the same string, so both must change together.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuillNote/backup";

                // position indexes backupFiles directly, which holds because the adapter was built
                // on this same list in this same order.
                BackupListDialog.this.restoreBackup(path, BackupListDialog.this.backupFiles.get(position));
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Runs only after the user answers; a negative answer does nothing.
                ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean isOk) {

                        if (isOk) {

                            StorageManager sm = StorageManager.getInstance();

                            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QuillNote/backup";

                            // The entry is removed only when deleteFile reports success, so a
                            // failed delete keeps the row and shows the second toast. Example:
                            // with entries [c, b, a] and position 1, file b is deleted and the
                            // list becomes [c, a].
                            if (sm.deleteFile(path + "/" + BackupListDialog.this.backupFiles.get(position))) {

                                BackupListDialog.this.backupFiles.remove(position);

                                if (BackupListDialog.this.adapter != null) {
                                    // Hands the same list object back to the adapter and redraws,
                                    // so row positions stay in step with backupFiles.
                                    BackupListDialog.this.adapter.setNames(BackupListDialog.this.backupFiles);
                                    BackupListDialog.this.adapter.notifyDataSetChanged();
                                } else {

                                    BackupListDialog.this.adapter = new DataRecoveryAdapter(BackupListDialog.this.context, BackupListDialog.this.backupFiles);

                                    BackupListDialog.this.listView.setAdapter(BackupListDialog.this.adapter);
                                }

                                ToastUtil.showToast(BackupListDialog.this.context, "删除成功", Toast.LENGTH_SHORT);
                            } else {

                                ToastUtil.showToast(BackupListDialog.this.context, "文件可能已被删除!", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                };


                ConfirmDialog confirmDialog =

                        new ConfirmDialog(
                                BackupListDialog.this.context,
                                R.style.Dialog,
                                BackupListDialog.this.context.getResources().getString(R.string.setting_warning_msg),
                                BackupListDialog.this.context.getResources().getString(R.string.edit_cancel),
                                BackupListDialog.this.context.getResources().getString(R.string.setting_sure),
                                listener);

                // The layout must be set before show, because ConfirmDialog's onCreate looks up
                // its buttons and text view in it.
                confirmDialog.setContentView(R.layout.dialog_common);
                confirmDialog.show();

                // Returning true consumes the long press, so the item click does not also fire and
                // start a restore.
                return true;
            }
        });
    }

    /**
     * The notes are inserted only once every array element has parsed, so a bad element inserts
     * none of them.
     */
    private void restoreFromJson(String jsonAllInfo) {

        try {

            // Bad JSON syntax, a missing key, or a non-numeric noteColor or noteSort throws here
            // or in the loop. Each of these lands in the catch below, which reports the data as
            // damaged.
            JSONArray noteList = new JSONArray(jsonAllInfo);

            if (noteList.length() > 0) {

                List<NoteItem> noteItems = new ArrayList<>();

                for (int i = 0; i < noteList.length(); i++) {

                    JSONObject object = noteList.getJSONObject(i);

                    NoteItem noteItem = new NoteItem();
                    noteItem.setNoteId(object.getString("noteId"));
                    noteItem.setContent(object.getString("noteContent"));
                    // Colour and sort are stored as strings in the backup and converted with
                    // Integer.parseInt; for example "3" becomes 3.
                    noteItem.setColorIndex(Integer.parseInt(object.getString("noteColor")));
                    noteItem.setDelFlag(object.getString("isDel"));
                    noteItem.setDaily(object.getString("isDaily"));
                    noteItem.setRemindDate(object.getString("remindDate"));
                    noteItem.setSort(Integer.parseInt(object.getString("noteSort")));

                    noteItems.add(noteItem);
                }

                for (NoteItem noteItem : noteItems) {
                    this.getNoteDao().insertNote(noteItem);
                }

                if (noteItems.size() > 0) {

                    ToastUtil.showToast(this.context, "数据恢复完毕", Toast.LENGTH_SHORT);

                    // 通知数据已恢复
                    Intent intent = new Intent("gov.xiaoyulab.backup");
                    this.context.sendBroadcast(intent);

                    this.dismiss();
                }
            } else {

                // An empty array such as [] inserts nothing, sends no broadcast and leaves the
                // dialog open after this toast.
                ToastUtil.showToast(this.context, "数据为空,恢复操作完毕", Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {

            ToastUtil.showToast(this.context, "数据已被破坏，无法进行恢复!", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    private void restoreBackup(String backupRootPath, String backupFileName) {

        try {

            // Reading and decrypting happen here. A failure in either shows the same damaged-data
            // toast as a parse failure, and nothing is inserted.
            String jsonAllInfo = FileUtil.readDecryptedText(backupRootPath, backupFileName);

            this.restoreFromJson(jsonAllInfo);

        } catch (Exception e) {

            ToastUtil.showToast(this.context, "数据已被破坏，无法进行恢复!", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs after the caller's setContentView, since initList finds the list view by id.
        this.initList();
    }

    public BackupListDialog(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * names is kept by reference and sorted newest first in initList.
     */
    public BackupListDialog(Context context, int theme, List<String> names) {
        super(context, theme);

        this.context = context;
        this.backupFiles = names;
    }
}
