/*
 * Opens the local SQLite file that holds one country table, and rebuilds that table from scratch
 * whenever the stored schema version differs, so any version change discards all saved rows.
 */
package com.ixriza.sdk.user.base.country.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CountryDBHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "com_ixriza_country_info.db"
        const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        val sql = "CREATE TABLE IF NOT EXISTS com_ixriza_country_info " +
                "(sid INTEGER PRIMARY KEY," +
                "regioncode TEXT," +
                "areacode TEXT," +
                "icon TEXT," +
                "hotflag INTEGER," +
                "name TEXT," +
                "regex TEXT)"

        db.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS com_ixriza_country_info")
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A downgrade takes the same drop-and-recreate path as an upgrade, so no older schema is
        // ever kept.
        onUpgrade(db,oldVersion,newVersion)
    }
}
