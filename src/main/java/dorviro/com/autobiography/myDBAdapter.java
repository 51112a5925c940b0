/*
 * Keeps dated records with a title and notes, plus the image file names attached to them, in a
 * local SQLite database, and reads them back as AutobiographyRecord and AutobiographyImages
 * objects. The nested DBHelper owns the schema, the column-name constants and the check on files
 * offered for import. Each adapter method gets a database from DBHelper, runs one query or change,
 * and closes the database before returning, so no connection is held between calls. Record dates
 * are stored as text in myDateFormat and turned back into Date objects by the two getDateTime
 * methods. importDB and backup copy the whole database file from and to external storage.
 */
package dorviro.com.autobiography;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class myDBAdapter
{
    /**
     * Layout of the record date as stored in the DateOfRecord column, e.g. "05-Mar-2024 14:30".
     * The substr offsets in SortableDate assume exactly this layout, and its month CASE assumes
     * the English abbreviations that Locale.US produces, so changing the pattern or the locale
     * breaks sorting and date searches.
     */
    private String myDateFormat="dd-MMM-yyyy HH:mm";

    /**
     * The stored date rearranged as "yyyyMMdd HH:mm", e.g. "20240305 14:30", so that its text order
     * is date order. Sorting and the search filter compare this, not the day-first text.
     */
    private static final String SortableDate = "substr(" + DBHelper.Date + ",8,4)||case substr(" + DBHelper.Date + ",4,3)"
            + " when 'Jan' then '01' when 'Feb' then '02' when 'Mar' then '03' when 'Apr' then '04' when 'May' then '05' when 'Jun' then '06'"
            + " when 'Jul' then '07' when 'Aug' then '08' when 'Sep' then '09' when 'Oct' then '10' when 'Nov' then '11' when 'Dec' then '12' end"
            + "||substr(" + DBHelper.Date + ",1,2)||substr(" + DBHelper.Date + ",12)";

/**
 * Each method below asks this helper for a database and closes that database itself before
 * returning.
 */
DBHelper dBHelper;
    public myDBAdapter(Context context) {
        dBHelper =  new DBHelper(context);
    }

    /**
     * Turns a Date into the stored text form, with a new formatter made on each call.
     */
    private String getDateTime(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                myDateFormat, Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Parses stored date text back into a Date. Text that does not match myDateFormat is logged
     * and yields null, and callers keep that null as the record's _Date.
     */
    private Date getDateTime(String date){
        Date date1 = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myDateFormat, Locale.US);
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date1;
    }

    /**
     * Adds one record and returns its new row id, or -1 if SQLite rejects the insert. The record
     * date is written as myDateFormat text, and InsertedAt and UpdatedAt are written as their
     * toString text.
     */
    public long insertAutobiography(AutobiographyRecord ObjAutobiographyRecord)    {
        SQLiteDatabase dbb = dBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.Date,  getDateTime(ObjAutobiographyRecord._Date));
        contentValues.put(DBHelper.Title, ObjAutobiographyRecord.Title);
        contentValues.put(DBHelper.Notes, ObjAutobiographyRecord.Notes);
        contentValues.put(DBHelper.InsertedAt, ObjAutobiographyRecord.InsertedAt.toString());
        contentValues.put(DBHelper.UpdatedAt, ObjAutobiographyRecord.UpdatedAt.toString());
        long id = dbb.insert(DBHelper.TABLE_AUTOBIOGRAPHY_NAME, null, contentValues);
        dbb.close();
        return id;
    }

    /**
     * Links one image file name to a record id and returns the new image row id. The record id is
     * stored as given and is not checked against the Autobiography table.
     */
    public long insertImagesData(AutobiographyImages ObjAutobiographyImages)    {
        SQLiteDatabase dbb = dBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.AutobiographyID, ObjAutobiographyImages.AutobiographyID);
        contentValues.put(DBHelper.FileName, ObjAutobiographyImages.FileName);
        long id = dbb.insert(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME, null, contentValues);
        dbb.close();
        return id;
    }

    public ArrayList<AutobiographyRecord> getAutobiographyRecords() {
        SQLiteDatabase db = dBHelper.getWritableDatabase();



        String[] columns = {
                DBHelper.UID,
                DBHelper.Title,
                DBHelper.Notes,
                DBHelper.Date};

        // The correlated subquery counts the image rows whose AutobiographyID equals this record's
        // _id and returns that count under the IsImagesAdded alias, e.g. 3 for three images and 0
        // for none. Rows come newest date first through SortableDate.
        String sql = "select " +
                DBHelper.UID+", tb."+DBHelper.Date+", tb."+DBHelper.Title+", tb."+DBHelper.Notes+", (select count(*) from "+DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME+" tbi where tbi."+DBHelper.AutobiographyID+" = tb."+DBHelper.UID+") "+DBHelper.IsImagesAdded+" from "+DBHelper.TABLE_AUTOBIOGRAPHY_NAME + " tb " +" ORDER BY "+SortableDate +" DESC";

        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<AutobiographyRecord> allItems = new ArrayList<AutobiographyRecord>();
        while (cursor.moveToNext()) {
            AutobiographyRecord obj = new AutobiographyRecord();
            obj._id = cursor.getInt(cursor.getColumnIndex(DBHelper.UID));
            String _Date = cursor.getString(cursor.getColumnIndex(DBHelper.Date));
            obj.Title = cursor.getString(cursor.getColumnIndex(DBHelper.Title));
            obj.Notes = cursor.getString(cursor.getColumnIndex(DBHelper.Notes));
            // Date text that does not parse leaves _Date null, and screen_adapter then shows an
            // empty date.
            obj._Date = getDateTime(_Date);
            obj.IsImagesAdded = cursor.getInt(cursor.getColumnIndex(DBHelper.IsImagesAdded));

            allItems.add(obj);
        }
        cursor.close();
        db.close();
        return allItems;
    }

    /**
     * Looks up one record by id, with the same image count as the list query. When no row matches,
     * the fresh AutobiographyRecord comes back with its default field values instead of null, so a
     * null check cannot detect a missing id.
     */
    public AutobiographyRecord getAutobiographyRecordByID(long AutobiographyRecordID) {
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        String[] columns = {
                DBHelper.UID,
                DBHelper.Title,
                DBHelper.Notes,
                DBHelper.Date};

        String sql = "select " +
                DBHelper.UID+", tb."+DBHelper.Date+", tb."+DBHelper.Title+", tb."+DBHelper.Notes+", (select count(*) from "+DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME+" tbi where tbi."+DBHelper.AutobiographyID+" = tb."+DBHelper.UID+") "+DBHelper.IsImagesAdded+" from "+DBHelper.TABLE_AUTOBIOGRAPHY_NAME + " tb where tb." +DBHelper.UID+" = "+AutobiographyRecordID;

        Cursor cursor = db.rawQuery(sql, null);

        AutobiographyRecord obj = new AutobiographyRecord();
        while (cursor.moveToNext()) {

            obj._id = cursor.getInt(cursor.getColumnIndex(DBHelper.UID));
            String _Date = cursor.getString(cursor.getColumnIndex(DBHelper.Date));
            obj.Title = cursor.getString(cursor.getColumnIndex(DBHelper.Title));
            obj.Notes = cursor.getString(cursor.getColumnIndex(DBHelper.Notes));
            obj._Date = getDateTime(_Date);
            obj.IsImagesAdded = cursor.getInt(cursor.getColumnIndex(DBHelper.IsImagesAdded));

        }
        cursor.close();
        db.close();
        return obj;
    }

    /**
     * startDate and endDate use spaces, e.g. "05 Mar 2024". Appending 00:00 and 23:59 widens them
     * to whole days, and they are then reformatted to the SortableDate pattern, e.g. "20240305
     * 00:00".
     */
    public ArrayList<AutobiographyRecord> getAutobiographyRecordsBySearch(String text,String startDate, String endDate) {
        // Parses the day-first dates written with spaces, e.g. "05 Mar 2024" plus " 00:00". A null
        // argument becomes the text "null 00:00", which fails to parse like an empty one and
        // leaves its bound null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
        Date stDate=null, enDate=null;
        // Each date is parsed on its own, so a missing or bad one leaves the other in force.
        try {
           stDate  =  simpleDateFormat.parse(startDate + " 00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            enDate =  simpleDateFormat.parse(endDate + " 23:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sortableFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        String DateFilter="";
        // The bounds that parsed pick the filter. With "05 Mar 2024" and "07 Mar 2024" it is
        // between '20240305 00:00' and '20240307 23:59', inclusive at both ends. With only a start
        // date it is >= '20240305 00:00'. With neither, DateFilter stays empty and only the title
        // match applies.
        if(stDate!=null && enDate != null)
        {
            DateFilter  = " AND "+SortableDate+" between '"+sortableFormat.format(stDate)+"' and '"+sortableFormat.format(enDate)+"'";
        }else if(stDate!=null && enDate == null)
        {
            DateFilter  = " AND "+SortableDate+" >= '"+sortableFormat.format(stDate)+"'";
        } else if(stDate==null && enDate != null)
        {
            DateFilter  = " AND "+SortableDate +" <= '"+sortableFormat.format(enDate)+"'";
        }
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        String[] columns = {
                DBHelper.UID,
                DBHelper.Title,
                DBHelper.Notes,
                DBHelper.Date};

        // The search text is bound as an argument of the LIKE pattern
        String sql = "select " +
                DBHelper.UID+", tb."+DBHelper.Date+", tb."+DBHelper.Title+", tb."+DBHelper.Notes+", (select count(*) from "+DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME+" tbi where tbi."+DBHelper.AutobiographyID+" = tb."+DBHelper.UID+") "+DBHelper.IsImagesAdded+" from "+DBHelper.TABLE_AUTOBIOGRAPHY_NAME + " tb where tb." +DBHelper.Title+ " LIKE ?"+DateFilter+" ORDER BY "+SortableDate +" DESC";

        // Wrapping text in % matches it anywhere in the title, so "trip" matches "Summer trip
        // notes". An empty text gives "%%", which matches every non-null title. A % or _ inside
        // text also acts as a wildcard, and SQLite's LIKE ignores case for ASCII letters.
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + text + "%"});

        ArrayList<AutobiographyRecord> allItems = new ArrayList<AutobiographyRecord>();
        while (cursor.moveToNext()) {
            AutobiographyRecord obj = new AutobiographyRecord();
            obj._id = cursor.getInt(cursor.getColumnIndex(DBHelper.UID));
            String _Date = cursor.getString(cursor.getColumnIndex(DBHelper.Date));
            obj.Title = cursor.getString(cursor.getColumnIndex(DBHelper.Title));
            obj.Notes = cursor.getString(cursor.getColumnIndex(DBHelper.Notes));
            obj._Date = getDateTime(_Date);
            obj.IsImagesAdded = cursor.getInt(cursor.getColumnIndex(DBHelper.IsImagesAdded));

            allItems.add(obj);
        }
        cursor.close();
        db.close();
        return allItems;
    }

	/**
	 * Lists the images of one record, matched on AutobiographyID. An id with no images gives an
	 * empty list.
	 */
	public ArrayList<AutobiographyImages> getAutobiographyImagesRecords(long AutobiographyID) {
		SQLiteDatabase db = dBHelper.getWritableDatabase();

		String[] columns = {
                        DBHelper.AutobiographyID,
                        DBHelper.AutobiographyImageID,
						DBHelper.FileName };


		String selection =  DBHelper.AutobiographyID + " = " + AutobiographyID ;
		Cursor cursor = db.query(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME, columns, selection, null, null, null, null);

		ArrayList<AutobiographyImages> allItems = new ArrayList<AutobiographyImages>();
		while (cursor.moveToNext()) {
			AutobiographyImages obj_AutobiographyImages = new AutobiographyImages();

            // This is the image row's own _id, separate from the owning record's id in
            // AutobiographyID.
            obj_AutobiographyImages.AutobiographyImageID = cursor.getInt(cursor.getColumnIndex(DBHelper.AutobiographyImageID));
            obj_AutobiographyImages.AutobiographyID = cursor.getInt(cursor.getColumnIndex(DBHelper.AutobiographyID));

			obj_AutobiographyImages.FileName = cursor.getString(cursor.getColumnIndex(DBHelper.FileName));
			allItems.add(obj_AutobiographyImages);

		}
		cursor.close();
		db.close();
		return allItems;
	}

    /**
     * Lists every image row of every record, with no ordering requested.
     */
    public ArrayList<AutobiographyImages> getAutobiographyImages() {
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        String[] columns = {
                DBHelper.AutobiographyID,
                DBHelper.AutobiographyImageID,
                DBHelper.FileName };


        Cursor cursor = db.query(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME, columns, null, null, null, null, null);

        ArrayList<AutobiographyImages> allItems = new ArrayList<AutobiographyImages>();
        while (cursor.moveToNext()) {
            AutobiographyImages obj_AutobiographyImages = new AutobiographyImages();

            obj_AutobiographyImages.AutobiographyImageID = cursor.getInt(cursor.getColumnIndex(DBHelper.AutobiographyImageID));
            obj_AutobiographyImages.AutobiographyID = cursor.getInt(cursor.getColumnIndex(DBHelper.AutobiographyID));

            obj_AutobiographyImages.FileName = cursor.getString(cursor.getColumnIndex(DBHelper.FileName));
            allItems.add(obj_AutobiographyImages);

        }
        cursor.close();
        db.close();
        return allItems;
    }

    public ArrayList<AutobiographyRecord> getAutobiographyRecordsByDate(String selectedDate) {
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        String[] columns = {
                DBHelper.UID,
                DBHelper.Title,
                DBHelper.Notes,
                DBHelper.Date};
        String selection =  "Date("+ DBHelper.Date + ") = Date(2017-08-26)";
        Cursor cursor = db.query(DBHelper.TABLE_AUTOBIOGRAPHY_NAME, columns, selection, null, null, null,null, null);

        ArrayList<AutobiographyRecord> allItems = new ArrayList<AutobiographyRecord>();
        while (cursor.moveToNext()) {
            // Only _id, Title and the parsed date are filled in here, so Notes and IsImagesAdded
            // keep their default values.
            AutobiographyRecord obj = new AutobiographyRecord();
            obj._id = cursor.getInt(cursor.getColumnIndex(DBHelper.UID));
            String _Date = cursor.getString(cursor.getColumnIndex(DBHelper.Date));
            obj.Title = cursor.getString(cursor.getColumnIndex(DBHelper.Title));
            obj._Date = getDateTime(_Date);
            allItems.add(obj);
        }
        cursor.close();
        db.close();
        return allItems;
    }

    //Delete
    public int deleteAutobiography(long _id) {
        // Removes only the record row and returns how many rows were deleted, which is 0 for an
        // unknown id. Its image rows stay in AutobiographyImages until
        // deleteImagesOfAutobiographyRecord is called with the same id.
        SQLiteDatabase db = dBHelper.getWritableDatabase();
        String selectArgs[] = {Long.toString(_id)};
        String selection = DBHelper.UID+" = ?";
        int count =	db.delete(DBHelper.TABLE_AUTOBIOGRAPHY_NAME,
                selection,selectArgs);
        db.close();
        return count;
    }

	public int deleteAutobiographyImage(long _id) {
		// Deletes one image row by its own _id, not by record id. Because _id is the primary key,
		// the result is 1 or 0.
		SQLiteDatabase db = dBHelper.getWritableDatabase();
		String selectArgs[] = {Long.toString(_id)};
        String selection = DBHelper.AutobiographyImageID+" = ?";
		int count =	db.delete(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME,
				selection,selectArgs);
		db.close();
		return count;
	}

    public int deleteAllAutobiographyImages() {
        // Empties the images table by dropping it and creating it again. The drop has to come
        // first, because the CREATE statement has no IF NOT EXISTS and would fail while the table
        // exists. The method always returns 1, and a failing statement throws instead.
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        db.execSQL(DBHelper.DROP_TABLE_AUTOBIOGRAPHY_IMAGES);
        db.execSQL(DBHelper.CREATE_AUTOBIOGRAPHY_IMAGES_TABLE);

        db.close();
        return 1;
    }

    public int deleteAutobiographyImage(String FileName) {
        // Matches on the stored file name, so every row with that name is removed, possibly under
        // several records. Returns the number of rows removed.
        SQLiteDatabase db = dBHelper.getWritableDatabase();
        String selectArgs[] = {FileName};
        String selection = DBHelper.FileName+" = ?";
        int count =	db.delete(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME,
                selection,selectArgs);
        db.close();
        return count;
    }

    public int deleteImagesOfAutobiographyRecord(Long AutobiographyID) {
        // Long.toString unboxes the Long, so a null id throws NullPointerException. Removes all
        // image rows of one record and returns how many were removed.
        SQLiteDatabase db = dBHelper.getWritableDatabase();
        String selectArgs[] = {Long.toString(AutobiographyID)};
        String selection = DBHelper.AutobiographyID+" = ?";
        int count =	db.delete(DBHelper.TABLE_AUTOBIOGRAPHY_IMAGES_NAME,
                selection,selectArgs);
        db.close();
        return count;

    }

    //Update
    public int updateAutobiography(AutobiographyRecord ObjAutobiographyRecord) {
        // Rewrites the title, notes, date and UpdatedAt of the row with the record's _id and
        // leaves InsertedAt unchanged. Returns the number of rows changed, which is 0 when the id
        // no longer exists.
        SQLiteDatabase db = dBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.Title, ObjAutobiographyRecord.Title);
        contentValues.put(DBHelper.Notes, ObjAutobiographyRecord.Notes);
        contentValues.put(DBHelper.Date, getDateTime(ObjAutobiographyRecord._Date));
        contentValues.put(DBHelper.UpdatedAt, ObjAutobiographyRecord.UpdatedAt.toString());
        String[] whereArgs= {Long.toString(ObjAutobiographyRecord._id)};
        String selection = DBHelper.UID+" = ?";
        int count =db.update(DBHelper.TABLE_AUTOBIOGRAPHY_NAME,contentValues,
                selection, whereArgs );
        db.close();
        return count;
    }

    public ArrayList<String> getDatesOfRecordsByMonth(String Year, String Month) {
        // Returns the stored date text of every record, unparsed and in myDateFormat, in whatever
        // order the query yields.
        SQLiteDatabase db = dBHelper.getWritableDatabase();

        String[] columns = { DBHelper.Date };
        Cursor cursor = db.query(DBHelper.TABLE_AUTOBIOGRAPHY_NAME, columns, null, null, null, null, null);

        ArrayList<String> allItems = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String _Date = cursor.getString(cursor.getColumnIndex(DBHelper.Date));
            allItems.add(_Date);
        }
        cursor.close();
        db.close();
        return allItems;
    }


    public int updateAllDates(Date _date) {
        // With no where clause, this sets every record's date to the single given value and
        // returns how many rows changed.
        SQLiteDatabase db = dBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.Date,  getDateTime(_date));
        int count =db.update(DBHelper.TABLE_AUTOBIOGRAPHY_NAME,contentValues,
                null, null );
        db.close();
        return count;
    }
    
    public int importDB(final Context context, String backupDBPath) {
        // Copies over the live database file only when external storage is writable and
        // checkDbIsValid gives a positive code. Returns 1 after a copy, the negative code from the
        // check, or 0 when storage is not writable or any exception occurs.
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                File currentDB = context.getDatabasePath(DBHelper.DATABASE_NAME);
                File backupDB = new File(backupDBPath);

                int checkDbIsValid = DBHelper.checkDbIsValid(backupDB);
                
                if(checkDbIsValid>0)
                {
                // Overwrites the current database file byte for byte, so all existing records and
                // images are replaced by those in the backup.
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return 1;
                }
                // Non-positive validity codes are passed on to the caller
                return checkDbIsValid;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    public static boolean backup(Context context) {
        // Copies the live database file to "autobiographyDB.bak" in the external storage root and
        // overwrites any earlier copy at that path. Returns true after the copy, and false when
        // storage is not writable or the copy throws.
        try {
            File sd = Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();

            if (sd.canWrite()) {
                String backupDBPath = String.format("%s.bak", DBHelper.DATABASE_NAME);

                File currentDB = context.getDatabasePath(DBHelper.DATABASE_NAME);
                File backupDB = new File(sd, backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * Defines the two tables and their column names, creates them on first open, and checks files
     * offered for import. The enclosing adapter can read these private constants because DBHelper
     * is nested in it.
     */
    public static class DBHelper extends SQLiteOpenHelper
{
    private Context context;

    private static final String DATABASE_NAME = "autobiographyDB";
    private static final String TABLE_AUTOBIOGRAPHY_NAME = "Autobiography";
    private static final String TABLE_AUTOBIOGRAPHY_IMAGES_NAME = "AutobiographyImages";

	/**
	 * Both tables use _id as their key, so UID and AutobiographyImageID hold the same column name.
	 * IsImagesAdded is not a table column; it is only the alias of the image count in the record
	 * queries.
	 */
	private static final String UID="_id";
	private static final String AutobiographyImageID="_id";
	private static final String AutobiographyID="AutobiographyID";
    private static final String IsImagesAdded="IsImagesAdded";

	private static final String Title="Title";
	/**
	 * The adapter writes this column as myDateFormat text, not as a native SQLite date value.
	 */
	private static final String Date="DateOfRecord";
    private static final String Notes="Notes";
    private static final String FileName="FileName";
    private static final String InsertedAt ="InsertedAt";
    private static final String UpdatedAt ="UpdatedAt";
/**
 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is opened.
 */
private static  final int DATABASE_Version =4 ;
    private static final String DROP_TABLE_AUTOBIOGRAPHY = "DROP TABLE IF EXISTS " + TABLE_AUTOBIOGRAPHY_NAME;
    private static final String DROP_TABLE_AUTOBIOGRAPHY_IMAGES = "DROP TABLE IF EXISTS " + TABLE_AUTOBIOGRAPHY_IMAGES_NAME;

    /**
     * The key of the record table is declared through AutobiographyImageID, whose value "_id" is
     * the same as UID.
     */
    private static final String CREATE_AUTOBIOGRAPHY_TABLE = "CREATE TABLE "+TABLE_AUTOBIOGRAPHY_NAME+" ("+ AutobiographyImageID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+Title+" VARCHAR(255) ,"+Date+" DATETIME DEFAULT CURRENT_TIMESTAMP, "+Notes+" VARCHAR(1000), "+InsertedAt+" Text, "+UpdatedAt+" Text);";
    private static final String CREATE_AUTOBIOGRAPHY_IMAGES_TABLE = "CREATE TABLE "+TABLE_AUTOBIOGRAPHY_IMAGES_NAME+" ("+ AutobiographyImageID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+FileName+" VARCHAR(500) ,"+AutobiographyID+" INTEGER );";

        public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_Version);
        this.context=context;
    }

        /**
         * The columns that the Autobiography table of an imported file must have for
         * checkDbIsValid to accept it.
         */
        private static final String[] TABLE_AUTOBIOGRAPHY_NAME_ALL_COLUMNS_KEYS() {
            String[] ALL_KEYS = new String[]{
                UID,
                Date,
                Title,
                Notes,
                InsertedAt,
                UpdatedAt
        };
            return ALL_KEYS;
        }


        @Override
    public void onCreate(SQLiteDatabase db) {

            try {
                db.execSQL(CREATE_AUTOBIOGRAPHY_TABLE);
                db.execSQL(CREATE_AUTOBIOGRAPHY_IMAGES_TABLE);

            }catch (Exception ex)
            {
                Helpers.showMessage(context ,""+ex);
            }
    }
    
   


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
			Helpers.showMessage(context ,"OnUpgrade");
            onCreate(db);
        }catch (Exception ex){
			Helpers.showMessage(context ,""+ex);
		}
    }
    /**
     * Drops both tables without creating them again, so onCreate must run on the same database
     * before any adapter method uses it.
     */
    public void NewDatabase(SQLiteDatabase db) {
        try {
			Helpers.showMessage(context ,"NewDatabase");
            db.execSQL(DROP_TABLE_AUTOBIOGRAPHY);
            db.execSQL(DROP_TABLE_AUTOBIOGRAPHY_IMAGES);

        }catch (Exception ex){
			Helpers.showMessage(context ,""+ex);
		}
    }


    /**
     * Returns 1 when the file opens as SQLite and its Autobiography table has every column in
     * TABLE_AUTOBIOGRAPHY_NAME_ALL_COLUMNS_KEYS, even if the table has no rows. Returns -1 when a
     * column is missing, -2 when SQLite cannot open or query the file (for example no such table),
     * and -3 for any other exception.
     */
    protected static int checkDbIsValid(File path) {

        // ensure database file can be read
        try {
            String db_path = path.getPath();
            // Opened read-only, so checking a file never changes it.
            SQLiteDatabase importedDb = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            // Query all known table columns to ensure required fields are present
            Cursor cursor = importedDb.query(true, TABLE_AUTOBIOGRAPHY_NAME, null, null, null, null, null, null, null);
            try {
                for (String col : DBHelper.TABLE_AUTOBIOGRAPHY_NAME_ALL_COLUMNS_KEYS()) {
                    // A missing column throws IllegalArgumentException here, which the catch below
                    // turns into -1.
                    cursor.getColumnIndexOrThrow(col);
                }
            } finally {
                importedDb.close();
                cursor.close();
            }
            return 1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }
}
}
