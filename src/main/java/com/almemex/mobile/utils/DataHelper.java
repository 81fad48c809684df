/*
 * Keeps favourite news rows and cached page text in a local SQLite database that the constructor
 * opens for writing and keeps open. Cache rows are keyed by MD5 hashes of a page id and an issue
 * id. The one-argument overloads pass "all" as the issue id, so they share rows with two-argument
 * calls that also use "all". cachePage deletes the existing row for its key before inserting, so
 * caching a page again replaces its data instead of adding a row. Favourites are read back as News
 * objects and are checked or removed by their _id.
 */
package com.almemex.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.almemex.mobile.model.News;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
    public SQLiteDatabase db;
    private static final String DATABASE_NAME = "data.db";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables, so every favourite and
     * cached page is lost on upgrade.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String CACHE_TABLE = "cache";
    private static final String FAV_TABLE = "fav";

    private final Context context;

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE fav (_id INTEGER,title VARCHAR,content TEXT,url VARCHAR,date VARCHAR,image VARCHAR,cat_title VARCHAR,cid INTEGER,PRIMARY KEY (_id));");
            // pid and issueid hold MD5 hex strings rather than raw ids, and ctime holds
            // milliseconds from System.currentTimeMillis.
            db.execSQL("CREATE TABLE cache(id INTEGER PRIMARY KEY AUTOINCREMENT,pid TEXT,data TEXT,issueid TEXT,ctime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS fav");
            db.execSQL("DROP TABLE IF EXISTS cache");
            onCreate(db);
        }
    }

    private SQLiteStatement insertCacheStmt;
    /**
     * Compiled once in the constructor and reused by every cachePage call; bindings are cleared
     * before each reuse so no value from an earlier insert carries over.
     */
    private static final String INSERT_CACHE = "INSERT INTO " + CACHE_TABLE + " ('pid', 'data', 'issueid', 'ctime') VALUES (?, ?, ?, ?)";

    public DataHelper(Context context) {
        this.context = context;
        OpenHelper openHelper = new OpenHelper(this.context);
        // Opening may run onCreate or onUpgrade first, so the cache table exists before the
        // statement below is compiled against it.
        this.db = openHelper.getWritableDatabase();
        this.insertCacheStmt = this.db.compileStatement(INSERT_CACHE);
    }

    public List<News> getFavList() {
        List<News> rows = new ArrayList<News>();
        News row;
        // Reads every column but maps only _id, title, content and url; date, image, cat_title and
        // cid are not copied into News.
        Cursor c = db.query(FAV_TABLE, new String[]{"*"}, null, new String[]{}, null, null, null);
        while (c.moveToNext()) {
            row = new News();
            row.id = c.getInt(c.getColumnIndex("_id"));
            row.title = c.getString(c.getColumnIndex("title"));
            row.body = c.getString(c.getColumnIndex("content"));
            row.url = c.getString(c.getColumnIndex("url"));
            rows.add(row);
        }
        c.close();
        return rows;
    }

    public void addToFav(News news) {
        db.beginTransaction();
        try {

            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    public boolean isInFav(String id) {
        boolean found;
        Cursor c = db.query(FAV_TABLE, new String[]{"_id"}, "_id = ?", new String[]{id}, null, null, null);
        // _id is the primary key, so the count is 0 or 1 and true means the id is stored.
        found = c.getCount() == 1;
        c.close();
        return found;
    }

    public void deleteFromFav(String id) {
        try {
            // A failing delete is swallowed, so callers get no signal that nothing was removed.
            db.execSQL("DELETE FROM fav WHERE _id=?", new Object[]{id});
        } catch (SQLException e) {
        }
    }
    public String getCache(String pid, String issueId) {
        // Keys are hashed the same way as in cachePage; getCache("home") looks for pid md5("home")
        // with issueid md5("all").
        String hashedPid = Utils.md5(pid);
        String hashedIssueId = Utils.md5(issueId);
        String data = "";
        Cursor cursor = db.query(CACHE_TABLE, new String[]{"data"}, "pid=? AND issueid=? ", new String[]{hashedPid, hashedIssueId}, null, null, "issueid desc");
        // With no matching row, the initial empty string is returned.
        if (cursor.moveToFirst()) {
            data = cursor.getString(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return data;
    }

    public void cachePage(String page, String data, String issueId) {
        // Removing the old row first keeps one row per hashed page and issue pair, which getCache
        // reads with moveToFirst.
        cleanCache(page, issueId);
        String hashedPage = Utils.md5(page);
        String hashedIssueId = Utils.md5(issueId);
        db.beginTransaction();
        try {
            this.insertCacheStmt.clearBindings();
            this.insertCacheStmt.bindString(1, hashedPage);
            this.insertCacheStmt.bindString(2, data);
            this.insertCacheStmt.bindString(3, hashedIssueId);
            this.insertCacheStmt.bindLong(4, System.currentTimeMillis());
            this.insertCacheStmt.execute();
            // If the insert throws SQLException this line is skipped, so endTransaction rolls the
            // insert back and the exception is swallowed; the cleanCache delete above ran outside
            // this transaction and stays done.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    public boolean isCached(String pid, String issueId) {
        String hashedPid = Utils.md5(pid);
        String hashedIssueId = Utils.md5(issueId);
        boolean cached = false;
        Cursor cursor = db.query(CACHE_TABLE, new String[]{"pid"}, "pid=? AND issueid=? ", new String[]{hashedPid, hashedIssueId}, null, null, "issueid desc");
        // Any number of matching rows counts as cached.
        if (cursor.getCount() != 0) {
            cached = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return cached;
    }

    public void cleanCache(String pid, String issueId) {
        String hashedPid = Utils.md5(pid);
        String hashedIssueId = Utils.md5(issueId);
        // Deletes every row whose stored hashes match both arguments, outside any transaction.
        db.execSQL("DELETE FROM " + CACHE_TABLE + " WHERE pid='" + hashedPid + "' AND issueid='" + hashedIssueId + "'");
    }

    /**
     * Uses "all" as the issue id, matching the getCache, cachePage and isCached overloads below.
     */
    public void cleanCache(String pid) {
        cleanCache(pid, "all");
    }

    public String getCache(String pid) {
        return getCache(pid, "all");
    }

    public void cachePage(String page, String data) {
        cachePage(page, data, "all");
    }

    public boolean isCached(String pid) {
        return isCached(pid, "all");
    }

    public void clearUserData() {
        db.beginTransaction();
        try {
            // Only the cache table is emptied; favourites stay in place.
            db.delete(CACHE_TABLE, "", new String[]{});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    public boolean close() {
        return true;
    }

}
