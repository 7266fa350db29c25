/*
 * Carries one note between the database layer and the list views: the stored columns, values
 * derived for display, and the table row id. It implements Serializable, so a whole note can go
 * through Java serialization. NoteDao fills it field by field, and which fields are set depends on
 * the loader; for example, only loadNotes sets color.
 */
package gov.obvovik.note.model;

import java.io.Serializable;

/**
 * 便签实体类
 */

public class NoteItem implements Serializable{
    private String noteId;          //便签id
    private String content;         //便签具体内容
    /**
     * An ARGB value taken from the colors array by colorIndex; it stays 0 for notes from
     * loadAllNotes.
     */
    private int color;              //便签背景颜色
    private int colorIndex;         //便签颜色索引，保存到数据库时使用
    private String delFlag;         //便签删除标志，1为已删除，0为未删除
    private String daily;           //此便签是否设为每天提醒
    /**
     * The stored string, with "0" for no reminder; notes from findNextReminder hold a formatted
     * date-time here instead.
     */
    private String remindDate;      //便签提醒时间
    /**
     * Read from a text column; insertAll ignores this field and writes ranks from list position.
     */
    private int sort;               //便签排序，值大的排在前面

    private String label;
    private String remindTime;      //便签列表显示的提醒时间

    /**
     * Built from content by NoteTextUtil when a note is loaded; list rows show this rather than
     * content.
     */
    private String displayText;     //便签显示的文本

    /**
     * Only findNextReminder sets it; the other loaders leave it 0.
     */
    private int rowId;              //数据库表主键_id

    public int getColorIndex() {
        return colorIndex;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDaily() {
        return daily;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public int getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getSort() {
        return sort;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public int getRowId() {
        return rowId;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setRemindDate(String remindDate) {
        this.remindDate = remindDate;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
