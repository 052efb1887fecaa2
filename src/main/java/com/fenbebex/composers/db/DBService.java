/*
 * Singleton around one writable SQLiteDatabase opened by init; every other method uses it, so init
 * must run before any of them. Rows are written with replace-on-conflict, so saving an item with
 * an existing key overwrites the row instead of failing or duplicating it.
 */
package com.fenbebex.composers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenbebex.models.DocumentModel;
import com.fenbebex.models.FeedModel;
import com.fenbebex.models.StreamModel;
import com.fenbebex.models.UserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's SQLite database: users, streams, feeds and their documents. A stream's tags are kept
 * as one text, one tag a line; dates as sortable "yyyy-MM-dd HH:mm" texts.
 */
public class DBService {

    public static final String DB_NAME = "indx.db";

    private static DBService instance = null;
    private SQLiteDatabase db;

    private DBService() {}

    public static DBService getInstance() {
        if (instance == null) {
            instance = new DBService();
        }
        return instance;
    }

    public void init(Context context) {
        // Version 1 with an empty onUpgrade: the tables come only from onCreate on a fresh
        // database.
        db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE users (uid TEXT PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE streams (name TEXT PRIMARY KEY, tags TEXT)");
                db.execSQL("CREATE TABLE feeds (fid TEXT PRIMARY KEY, type TEXT)");
                // saveDocuments replaces on this unique pair, so the same link under two fids
                // stays as two rows.
                db.execSQL("CREATE TABLE documents (fid TEXT, title TEXT, link TEXT, image TEXT, date TEXT, UNIQUE (fid, link))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public boolean haveRegisteredUsers() {
        // True as soon as users holds any row.
        return getUser() != null;
    }

    public UserModel getUser() {
        // There is no ORDER BY, so with several rows the query does not fix which one is returned.
        try (Cursor c = db.rawQuery("SELECT uid, name FROM users LIMIT 1", null)) {
            return c.moveToFirst() ? new UserModel(c.getString(0), c.getString(1)) : null;
        }
    }

    public void createUser(UserModel userModel) {
        ContentValues values = new ContentValues();
        values.put("uid", userModel.getUid());
        values.put("name", userModel.getName());
        // The uid primary key makes a second save of the same uid replace its name.
        db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteUsers() {
        db.delete("users", null, null);
    }

    public StreamModel getStreamByName(String name) {
        try (Cursor c = db.rawQuery("SELECT name, tags FROM streams WHERE name = ?", new String[]{name})) {
            // Tags come back split on newlines into a fixed-size list; an empty stored text gives
            // one empty tag, and no row gives null.
            return c.moveToFirst() ? new StreamModel(c.getString(0), Arrays.asList(c.getString(1).split("\n"))) : null;
        }
    }

    public List<FeedModel> getFeeds() {
        List<FeedModel> feeds = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT fid, type FROM feeds", null)) {
            while (c.moveToNext()) feeds.add(new FeedModel(c.getString(0), c.getString(1)));
        }
        return feeds;
    }

    public void saveFeed(FeedModel feedModel) {
        ContentValues values = new ContentValues();
        values.put("fid", feedModel.getFid());
        values.put("type", feedModel.getType());
        // A feed saved again with the same fid has its type replaced.
        db.insertWithOnConflict("feeds", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The documents of one feed, or of all feeds when fid is null, newest first.
     */
    public List<DocumentModel> getDocuments(String fid) {
        List<DocumentModel> documents = new ArrayList<>();
        // With a null fid there is no WHERE clause and no bind argument, so the documents of all
        // feeds come back. Text order on date is newest first only because the format puts the
        // largest unit first.
        String sql = "SELECT title, link, image, date FROM documents"
                + (fid == null ? "" : " WHERE fid = ?") + " ORDER BY date DESC";
        try (Cursor c = db.rawQuery(sql, fid == null ? null : new String[]{fid})) {
            while (c.moveToNext()) {
                documents.add(new DocumentModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return documents;
    }

    /**
     * Stores a feed's documents; one already stored (same feed and link) is replaced.
     */
    public void saveDocuments(String fid, List<DocumentModel> documents) {
        // One transaction per call: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch rolls back.
        db.beginTransaction();
        try {
            for (DocumentModel document : documents) {
                ContentValues values = new ContentValues();
                values.put("fid", fid);
                values.put("title", document.getTitle());
                values.put("link", document.getLink());
                values.put("image", document.getImageUrl());
                values.put("date", document.getDate());
                db.insertWithOnConflict("documents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
