/*
 * Gives access to a SQLite region database that ships as the raw resource city. openDatabase
 * copies it into the app's database path on first use and opens it, getDatabase hands out the open
 * handle, and closeDatabase closes it. Call openDatabase first; until then getDatabase returns
 * null.
 */
package com.cylenor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvolix.wangzuwang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the bundled region database (table aa26). On first use it is copied from res/raw into the
 * app's database folder.
 */
public class DBManager {
    private static final String DB_NAME = "city.db";

    private final Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        try {
            // The copy is made only when the file is missing; an existing copy is opened as it is,
            // even if the raw resource has changed.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = context.getResources().openRawResource(R.raw.city);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
        } catch (Exception e) {
            // A half-written copy is deleted so the next call copies again instead of opening a
            // truncated file.
            file.delete();
            throw new RuntimeException("cannot copy the region database", e);
        }
        // The copy above has made sure the file exists, so this opens the bundled data rather than
        // creating an empty database.
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }
}
