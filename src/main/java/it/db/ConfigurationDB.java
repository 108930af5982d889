/*
 * Keeps two SQLite tables through SQLiteOpenHelper: one row per downloaded issue, keyed by
 * newspaper, edition and issue, and one row per favourite page with its own generated id. Readers
 * get plain DownloadedIssue and Favourite objects built from cursors, and writers turn those
 * objects into ContentValues. Each call opens the database through getReadableDatabase or
 * getWritableDatabase, so callers create a ConfigurationDB wherever they need one. Both tables are
 * created together the first time the file is opened.
 */
package it.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: the issues downloaded by the reader and the pages marked as
 * favourites.
 */
public class ConfigurationDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "configuration.db";
    /**
     * Version handed to SQLiteOpenHelper, which compares it with the one stored in the file to
     * choose between onCreate and onUpgrade.
     */
    private static final int DB_VERSION = 1;
    private static final String T_ISSUES = "downloaded_issues";
    private static final String T_FAVOURITES = "favourites";

    /**
     * One row of downloaded_issues; folder is the directory that holds the issue's saved pages,
     * which the archive and the storage screen read from disk.
     */
    public static class DownloadedIssue {
        public String newspaper;
        public String edition;
        public String issue;
        public String description;
        public String folder;
        public long size;
    }

    public static class Favourite {
        public long id;
        public String newspaper;
        public String edition;
        public String issue;
        public String description;
        public int page;
    }

    public ConfigurationDB(Context context) {
        // The application context is kept instead of the caller's, so a helper made from a
        // fragment or activity does not hold on to that fragment or activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per newspaper, edition and issue, and
        // addDownloadedIssue relies on it to replace a row rather than add a second one.
        db.execSQL("CREATE TABLE " + T_ISSUES + " (newspaper TEXT NOT NULL, edition TEXT NOT NULL, issue TEXT NOT NULL,"
                + " description TEXT, folder TEXT, size INTEGER, PRIMARY KEY (newspaper, edition, issue))");
        // Favourites have no uniqueness rule: saving the same page twice gives two rows with
        // different ids.
        db.execSQL("CREATE TABLE " + T_FAVOURITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, newspaper TEXT NOT NULL,"
                + " edition TEXT NOT NULL, issue TEXT NOT NULL, description TEXT, page INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The downloaded issue, or null when that issue has not been downloaded.
     */
    public DownloadedIssue getDownloadedIssue(String newspaper, String issue, String edition) {
        // Arguments follow the placeholders' order: newspaper, issue, edition. The key allows at
        // most one match, so the first element is the only one.
        List<DownloadedIssue> found = queryIssues("newspaper = ? AND issue = ? AND edition = ?",
                new String[]{newspaper, issue, edition});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every downloaded issue, newest first.
     */
    public List<DownloadedIssue> getDownloadedIssues() {
        return queryIssues(null, null);
    }

    /**
     * With CONFLICT_REPLACE, saving an issue whose newspaper, edition and issue match an existing
     * row removes the old row and writes this one, for example with a new folder or size.
     */
    public void addDownloadedIssue(DownloadedIssue issue) {
        ContentValues values = new ContentValues();
        values.put("newspaper", issue.newspaper);
        values.put("edition", issue.edition);
        values.put("issue", issue.issue);
        values.put("description", issue.description);
        values.put("folder", issue.folder);
        values.put("size", issue.size);
        getWritableDatabase().insertWithOnConflict(T_ISSUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDownloadedIssue(String newspaper, String issue, String edition) {
        getWritableDatabase().delete(T_ISSUES, "newspaper = ? AND issue = ? AND edition = ?",
                new String[]{newspaper, issue, edition});
    }

    private List<DownloadedIssue> queryIssues(String selection, String[] args) {
        List<DownloadedIssue> list = new ArrayList<>();
        // A null selection returns every row. The ordering compares issue as text, so "9" comes
        // before "10" in descending order. Try-with-resources closes the cursor even when reading
        // throws.
        try (Cursor c = getReadableDatabase().query(T_ISSUES, null, selection, args, null, null, "issue DESC")) {
            while (c.moveToNext()) {
                DownloadedIssue d = new DownloadedIssue();
                d.newspaper = c.getString(c.getColumnIndexOrThrow("newspaper"));
                d.edition = c.getString(c.getColumnIndexOrThrow("edition"));
                d.issue = c.getString(c.getColumnIndexOrThrow("issue"));
                d.description = c.getString(c.getColumnIndexOrThrow("description"));
                d.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                d.size = c.getLong(c.getColumnIndexOrThrow("size"));
                list.add(d);
            }
        }
        return list;
    }

    public long addFavourite(Favourite favourite) {
        ContentValues values = new ContentValues();
        values.put("newspaper", favourite.newspaper);
        values.put("edition", favourite.edition);
        values.put("issue", favourite.issue);
        values.put("description", favourite.description);
        values.put("page", favourite.page);
        // Returns the row id that SQLiteDatabase assigns to the new favourite, or -1 when the
        // insert fails.
        return getWritableDatabase().insert(T_FAVOURITES, null, values);
    }

    public List<Favourite> getFavourites() {
        List<Favourite> list = new ArrayList<>();
        // Ordered by id, which AUTOINCREMENT makes grow with each insert, so favourites come back
        // in the order they were added.
        try (Cursor c = getReadableDatabase().query(T_FAVOURITES, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                Favourite f = new Favourite();
                f.id = c.getLong(c.getColumnIndexOrThrow("id"));
                f.newspaper = c.getString(c.getColumnIndexOrThrow("newspaper"));
                f.edition = c.getString(c.getColumnIndexOrThrow("edition"));
                f.issue = c.getString(c.getColumnIndexOrThrow("issue"));
                f.description = c.getString(c.getColumnIndexOrThrow("description"));
                f.page = c.getInt(c.getColumnIndexOrThrow("page"));
                list.add(f);
            }
        }
        return list;
    }

    public void deleteFavourite(long id) {
        // The id is bound as a string argument; an id with no matching row deletes nothing.
        getWritableDatabase().delete(T_FAVOURITES, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllFavourites() {
        // A null where clause deletes every favourite row.
        getWritableDatabase().delete(T_FAVOURITES, null, null);
    }
}
