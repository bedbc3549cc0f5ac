/*
 * Database helper that defines a fixed SQLite schema of seven sys_ tables for users, chat
 * messages, friends, drafts, likes, comments and notices. It passes a directory name, the file
 * name zawa.db and schema version 3 to its SQLiteOpenHelper superclass. onUpgrade discards all
 * data by dropping the seven tables and rebuilding them through onCreate. The extra helpers clear
 * or rebuild a single named table.
 */
package cn.torvenia.app.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBase extends SQLiteOpenHelper {

    /**
     * Passed to the superclass as the schema version. onUpgrade ignores the old and new values and
     * always rebuilds everything.
     */
    private static final int VERSION = 3;
    private static final String DBNAME = "zawa.db";
    /**
     * Directory argument for the superclass constructor, placed before the file name.
     */
    private static final String DIR = "喳哇";

    public DataBase(Context context) {
        super(context, DIR, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite an INTEGER PRIMARY KEY aliases the rowid, so userid is assigned automatically
        // when omitted. The text columns default to ''.
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_user (userid integer primary key " +
                ", loginname varchar(100) default(''), " +
                "password varchar(100) default('')," +
                "deviceID varchar(100) default(''),state varchar(100) default(''),msg varchar(100) default(''))");

        // flag defaults to '1'. In SQLite CURRENT_TIME is only the UTC time of day, so a row
        // inserted at 14:05:09 UTC gets msgtime "14:05:09" with no date.
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_userfriend (friendid integer primary key, messageid varchar(100) default(''), sendid varchar(100) default(''), sendname varchar(100) default(''),sendhead varchar(100) default('')," +
                "receiveid varchar(100) default(''),receievename varchar(100) default(''),receievehead varchar(100) default(''),info text default(''),flag varchar(100) default('1'),memberid varchar(100) default(''),uhead text default(''),uname text default(''),uid varchar(100) default(''),rid varchar(100) default('')," +
                "msgtime TIME DEFAULT CURRENT_TIME)");

        db.execSQL("CREATE TABLE IF NOT EXISTS sys_friend (friendid integer primary key ,uid varchar(100) default(''),id varchar(100) default(''),num varchar(100) default('')," +
                "headpic text default(''),login_name text default(''),info text default(''))");

        // drafttime, like every time column here, holds the UTC time of day only.
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_draft (draftid integer primary key ,userid varchar(100) default(''),picpath varchar(100) default('')," +
                "info varchar(100) default(''),drafttime TIME DEFAULT CURRENT_TIME)");

        db.execSQL("CREATE TABLE IF NOT EXISTS sys_good (goodid integer primary key,id varchar(100) default(''),memberid varchar(100) default('')," +
                "pic_id varchar(100) default(''),login_name varchar(100) default(''),head varchar(100) default('')," +
                "picpath varchar(100) default(''),goodtime TIME DEFAULT CURRENT_TIME)");

        db.execSQL("CREATE TABLE IF NOT EXISTS sys_speak (speakid integer primary key,id varchar(100) default(''),memberid varchar(100) default('')," +
                "reply_info text default(''),pic_id varchar(100) default(''),login_name varchar(100) default('')," +
                "head varchar(100) default('')," +
                "picpath varchar(100) default(''),speaktime TIME DEFAULT CURRENT_TIME)");

        // All statements use IF NOT EXISTS, so running onCreate again only adds tables that are
        // missing. dropTable relies on this.
        db.execSQL("CREATE TABLE IF NOT EXISTS sys_notic (noticid integer primary key,id varchar(100) default(''),msg text default(''),notictime TIME DEFAULT CURRENT_TIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables have no foreign keys, so the drop order does not matter. Only these seven
        // tables are touched.
        db.execSQL("DROP TABLE IF EXISTS sys_user");
        db.execSQL("DROP TABLE IF EXISTS sys_userfriend");
        db.execSQL("DROP TABLE IF EXISTS sys_draft");
        db.execSQL("DROP TABLE IF EXISTS sys_friend");
        db.execSQL("DROP TABLE IF EXISTS sys_good");
        db.execSQL("DROP TABLE IF EXISTS sys_speak");
        db.execSQL("DROP TABLE IF EXISTS sys_notic");

        // Recreates the seven tables empty.
        onCreate(db);
    }

    public void deleteAll(SQLiteDatabase db, String tablename) {
        // Deletes rows but keeps the table. tablename is placed into the statement as-is, so it
        // must be an exact table name, or execSQL throws.
        db.execSQL("delete from " + tablename);
    }

    public void dropTable(SQLiteDatabase db, String tablename) {
        // Drops just the named table, then onCreate recreates it empty. A name outside the seven
        // sys_ tables is dropped and not recreated.
        db.execSQL("DROP TABLE IF EXISTS " + tablename);
        onCreate(db);
    }
}
