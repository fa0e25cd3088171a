/*
 * Opens a fixed-name SQLite database whose create and upgrade hooks change nothing.
 */
package app.storage

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * SQLiteOpenHelper calls onUpgrade when dbVersion exceeds the stored version.
 */
class DatabaseHelper(context: Application, dbVersion: Int) : SQLiteOpenHelper(context, "raltatia-database", null, dbVersion) {

    override fun onCreate(database: SQLiteDatabase) {
        // no-op
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // no-op
    }
}
