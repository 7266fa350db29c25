/*
 * Reads and writes rows of the user_note table and maps each row to a NoteItem. Each method opens
 * the file by path, runs its query, insert, update or delete, and closes it, so no connection is
 * shared between calls. Errors are caught and printed, and the method returns whatever result it
 * had reached, which is its starting null or 0 when opening fails. Colors are stored as an index,
 * and only loadNotes turns the index into a color value, using the array passed in. Deletion is
 * either a soft flag in isDel or a hard row delete.
 */
package gov.obvovik.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gov.obvovik.note.model.NoteItem;
import gov.obvovik.note.util.DeviceUtil;
import gov.obvovik.note.util.NoteTextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *数据库操作对象
 */

public class NoteDao {
    /**
     * Every method opens its own connection by file path and closes it before returning; the
     * helper is only used here, to create the file and its sample notes when it does not exist yet.
     */
    private NoteDbHelper dbHelper;
    private String dbPath;

    /**
     * The helper must create the file before dbPath is used, because the later openDatabase calls
     * pass OPEN_READWRITE without a create flag and would fail on a missing file.
     */
    public NoteDao(Context context) {
        this.dbHelper = new NoteDbHelper(context);
        dbHelper.getWritableDatabase().close();
        dbPath = context.getDatabasePath("note.db").toString();                 //获取数据库文件的路径
    }

    /**
     * 删除便签
     */
    public void deleteNote(NoteItem noteItem) {
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // Removes the row outright, unlike updateDelFlag, which only flags it; an id that
            // matches no row is not an error.
            sqLiteDatabase.delete("user_note", "noteId=?", new String[]{noteItem.getNoteId()});
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 插入便签
     */
    public long insertNote(NoteItem noteItem) {
        // Stays 0 if an exception comes before the insert; insertWithOnConflict itself returns -1
        // when the insert fails.
        long rowId = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("noteId", noteItem.getNoteId());                     //便签id
            values.put("noteContent", noteItem.getContent());               //便签具体内容
            values.put("noteColor", noteItem.getColorIndex());              //颜色
            values.put("isDel", noteItem.getDelFlag());                     //便签删除标记
            values.put("isDaily", noteItem.getDaily());                     //此便签是否设为每天提醒
            values.put("remindDate", noteItem.getRemindDate());             //便签提醒时间
            values.put("noteSort", noteItem.getSort());             //便签排序
            // noteId is unique, so inserting an existing id deletes the old row and inserts a new
            // one with a fresh _id.
            rowId = sqLiteDatabase.insertWithOnConflict("user_note", "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * 加载便签数据
     * @param colors    颜色值数组，数据库保存颜色索引值，从颜色索引查得颜色值
     */
    public List<NoteItem> loadNotes(int[] colors) {
        // Stays null only if the open or the query fails; an error while reading rows returns the
        // notes read so far.
        List<NoteItem> noteItems = null;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            // noteSort is varchar, so this orders it as text ("9" above "10"); the rows are sorted
            // again below by value, highest first, which is the order the list shows.
            Cursor cursor = sqLiteDatabase.query("user_note", null, null, null,
                    null, null, "noteSort desc");
            noteItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                NoteItem item = new NoteItem();

                item.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                String content = cursor.getString(cursor.getColumnIndex("noteContent"));
                item.setContent(content);
                int colorIndex = cursor.getInt(cursor.getColumnIndex("noteColor"));
                item.setColorIndex(colorIndex);                                             ///颜色索引值
                // colors needs an entry for every stored index; the starter notes use indexes 0 to
                // 3, so the array needs at least four colors.
                item.setColor(colors[colorIndex]);                                          ///颜色值
                item.setDelFlag(cursor.getString(cursor.getColumnIndex("isDel")));
                item.setDaily(cursor.getString(cursor.getColumnIndex("isDaily")));
                String remindDate = cursor.getString(cursor.getColumnIndex("remindDate"));
                item.setRemindDate(remindDate);
                // remindDate keeps the stored string, and remindTime gets DeviceUtil's formatted
                // form for the list row.
                item.setRemindTime(DeviceUtil.formatMillisStringHourMinute(remindDate));
                item.setSort(cursor.getInt(cursor.getColumnIndex("noteSort")));
                item.setDisplayText(NoteTextUtil.toDisplayText(content));                   //便签显示的文本
                noteItems.add(item);
            }
            // Stable, so notes with the same sort value keep the query's order.
            Collections.sort(noteItems, (a, b) -> Integer.compare(b.getSort(), a.getSort()));

            cursor.close();
            sqLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return noteItems;
    }

    /**
     * 加载所有数据
     */
    public List<NoteItem> loadAllNotes() {
        // Unlike loadNotes, this takes no color array, so color stays 0 and only colorIndex is
        // filled, and the rows keep the text order of noteSort without the numeric re-sort.
        List<NoteItem> noteItems = null;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = sqLiteDatabase.query("user_note", null, null,
                    null, null, null, "noteSort desc");
            noteItems = new ArrayList<>();
            while (cursor.moveToNext()) {
                NoteItem item = new NoteItem();
                item.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                String content = cursor.getString(cursor.getColumnIndex("noteContent"));
                item.setContent(content);
                item.setColorIndex(cursor.getInt(cursor.getColumnIndex("noteColor")));
                item.setDelFlag(cursor.getString(cursor.getColumnIndex("isDel")));
                item.setDaily(cursor.getString(cursor.getColumnIndex("isDaily")));
                String remindDate = cursor.getString(cursor.getColumnIndex("remindDate"));
                item.setRemindDate(remindDate);
                item.setRemindTime(DeviceUtil.formatMillisStringHourMinute(remindDate));
                item.setSort(cursor.getInt(cursor.getColumnIndex("noteSort")));
                item.setDisplayText(NoteTextUtil.toDisplayText(content));
                noteItems.add(item);
            }

            cursor.close();
            sqLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return noteItems;

    }
    
    /**
     * Column and table names used only by findNextReminder; the other methods spell the same names
     * inline.
     */
    private final String REMINDER_COLUMN = "remindDate";
    private final String ID_COLUMN = "noteId";
    private final String ID = "_id";
    private final String TABLE_NAME = "user_note";

    /**
     * 查询下一个待提醒的便签
     */
    public NoteItem findNextReminder() {
        NoteItem item = null;

        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // remindDate is text, so ascending order compares characters; for digit strings of
            // equal length that matches numeric order, and "0" sorts before every other digit
            // string.
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null,
                    null, null, null, REMINDER_COLUMN +" asc");      //时间从小到大排序，此处是查询最近提醒时间的便签

            while(cursor.moveToNext()){
                String longTime = cursor.getString(cursor.getColumnIndex(REMINDER_COLUMN));
                String dateTime = DeviceUtil.formatMillisStringDateTime(longTime);  //日期格式
                // Rows whose time is not after now are skipped, so a table with only past times
                // gives null.
                if(DeviceUtil.dateStringToMillis(dateTime)>System.currentTimeMillis()){                    //最小的一个大于现在时间才进行提醒
                    item = new NoteItem();
                    item.setNoteId(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));
                    // Unlike loadNotes, remindDate here holds the formatted date-time, and only
                    // noteId, remindDate and rowId are filled.
                    item.setRemindDate(dateTime);
                    item.setRowId(cursor.getInt(cursor.getColumnIndex(ID)));
                    break;
                }
            }

            cursor.close();
            sqLiteDatabase.close();
            return item;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;

    }

    /**
     * 根据id取出便签内容
     */
    public String findContentById(String noteId) {
        String noteContent = null;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = sqLiteDatabase.query("user_note", null, "noteId=?", new String[]{noteId},
                    null, null, null);
            // noteId is unique, so at most one row matches; null comes back when none does or the
            // read fails.
            if (cursor.moveToNext()) {
                noteContent = cursor.getString(cursor.getColumnIndex("noteContent"));
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noteContent;
    }

    /**
     * 插入一组便签
     */
    public long insertAll(List<NoteItem> items) {
        long rowId = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            sqLiteDatabase.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                NoteItem item = items.get(i);

                ContentValues values = new ContentValues();
                values.put("noteId", item.getNoteId());
                values.put("noteContent", item.getContent());
                values.put("noteColor", item.getColorIndex());
                values.put("isDel", item.getDelFlag());
                values.put("isDaily", item.getDaily());
                values.put("remindDate", item.getRemindDate());
                // Ranks count down from the list size, so the first item ranks highest: a list of
                // three gets "3", "2", "1". Each item's own sort field is not used.
                values.put("noteSort", String.valueOf(items.size()-i));     //从大到小顺序值
                // Notes whose noteId already exists are replaced, so saving a reordered list
                // rewrites every row with its new rank; the result is the row id of the last
                // insert, or 0 for an empty list.
                rowId = sqLiteDatabase.insertWithOnConflict("user_note", "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // All the inserts commit together; unless the transaction is marked successful before
            // endTransaction, every insert is rolled back.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    public int updateNote(String noteId, String content, int color, String remindDate) {
        int effectNum = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("noteContent", content);
            values.put("remindDate", remindDate);
            // Content and remindDate are always overwritten; noteColor, which holds a color index,
            // is written only when one is given.
            if (color != -1) {
                values.put("noteColor", color);
            }      //传入-1表示颜色不变
            // At most 1 because noteId is unique; 0 means no note has that id.
            effectNum = sqLiteDatabase.update("user_note", values, "noteId=?", new String[]{noteId});
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectNum;
    }

    /**
     * Sets isDel to "0" on every row whose isDel equals delFlag and returns how many rows changed;
     * passing "1" restores all soft-deleted notes at once.
     */
    public int restoreByDelFlag(String delFlag) {
        int effectNum = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("isDel", "0");
            effectNum = sqLiteDatabase.update("user_note", values, "isDel=?", new String[]{delFlag});
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectNum;
    }

    /**
     * Soft delete or undo by id, keeping the row: "1" marks the note deleted, which
     * Note_List_Adapter draws greyed and struck through.
     */
    public int updateDelFlag(String noteId, String delFlag) {
        int effectNum = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("isDel", delFlag);
            effectNum = sqLiteDatabase.update("user_note", values, "noteId=?", new String[]{noteId});
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectNum;
    }

    /**
     * Writes the string unchanged into remindDate; returns 1 when the note exists and 0 otherwise.
     */
    public int updateRemindDate(String noteId, String remindTime) {
        int effectNum = 0;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("remindDate", remindTime);
            effectNum = sqLiteDatabase.update("user_note", values, "noteId=?", new String[]{noteId});
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectNum;
    }
}
