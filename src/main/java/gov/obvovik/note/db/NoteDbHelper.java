/*
 * Creates note.db at schema version 1: one user_note table plus four starter notes, written in one
 * transaction the first time the database is opened. NoteDao triggers this from its constructor.
 */
package gov.obvovik.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建
 */

public class NoteDbHelper extends SQLiteOpenHelper{

    public NoteDbHelper(Context context) {
        super(context, "note.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        System.out.println("oncreate");
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
        System.out.println("onupdate");
    }

    /**
     * 初始化，创建便签表以及保存初始便签
     */
    private void createTable(SQLiteDatabase db) {
        db.beginTransaction();

        // Every column except _id and noteColor is text, so noteSort and remindDate hold numbers
        // as strings; the unique noteId is what the DAO's replace-on-conflict inserts match on.
        String sql_create_noteinit = "create table user_note("
                + "_id integer primary key autoincrement,"
                + "noteId varchar(20) unique,"
                + "noteContent varchar(1500),"
                + "noteColor integer,"
                + "isDel varchar(1),"
                + "isDaily varchar(1),"
                + "remindDate varchar (20),"
                + "noteSort" + " varchar(15))";

        db.execSQL(sql_create_noteinit);
        insertSampleNotes(db);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 创建完表后插入初次使用的便签
     */
    private void insertSampleNotes(SQLiteDatabase db){
        // Values go by column position: _id, noteId, content, color index 0 to 3, isDel "0",
        // isDaily "0", remindDate "0" and noteSort "1". All four notes share one sort value.
        db.execSQL("insert into user_note values ('1','1483783575','1点击下方铅笔添加新便签','0','0','0','0','1')");
        db.execSQL("insert into user_note values ('2','1483783574','按住便签左滑可以进行删除操作','1','0','0','0','1')");
        db.execSQL("insert into user_note values ('3','1483783573','按住便签拖动可以进行排序','2','0','0','0','1')");
        db.execSQL("insert into user_note values ('4','1483783572','点击便签进入编辑页面','3','0','0','0','1')");
    }
}
