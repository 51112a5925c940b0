/*
 * Plain field holder for one autobiography row, with SerializeRecord giving a one-line text form
 * of it.
 */
package dorviro.com.autobiography;

import java.util.Date;

public class AutobiographyRecord {
    public long _id;
    public Date _Date;
    public String Title;
    public String Notes;
    public int IsImagesAdded;
    public Date InsertedAt;
    public Date UpdatedAt;
    public String tempColumn;

    /**
     * Joins the id, date, title and notes with "### " separators; the date prints through
     * toString, and null fields print as null.
     */
    public String SerializeRecord() {
        String record = "";
        record = record + "ID: " + this._id;
        record = record + "### Date: " + this._Date;
        record = record + "### Title: " + this.Title;
        record = record + "### Notes: " + this.Notes;

        return record;
    }
}
