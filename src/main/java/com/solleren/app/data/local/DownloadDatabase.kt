/*
 * Defines the Room database that holds download tasks at schema version 2, with status stored as
 * text through DownloadConverters. Callers get one process-wide instance from getDatabase, which
 * builds it on first use. The build registers the v1-to-v2 migration, so databases created by
 * version 1 keep their rows.
 */
package com.solleren.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solleren.app.data.model.DownloadTask

/**
 * 下载数据库
 */
@Database(
    entities = [DownloadTask::class],
    version = 2,
    exportSchema = false
)
@TypeConverters(DownloadConverters::class)
abstract class DownloadDatabase : RoomDatabase() {
    
    abstract fun downloadTaskDao(): DownloadTaskDao
    
    companion object {
        @Volatile
        private var INSTANCE: DownloadDatabase? = null

        // Migration from v1 to v2: add episode column
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing row gets episode 1, and SQLite needs a default before it can add
                // a NOT NULL column to a table that already has rows.
                db.execSQL("ALTER TABLE download_tasks ADD COLUMN episode INTEGER NOT NULL DEFAULT 1")
            }
        }

        fun getDatabase(context: Context): DownloadDatabase {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside the lock stops two threads from each building their own database.
            return INSTANCE ?: synchronized(this) {
                // Using applicationContext means the singleton does not keep a reference to
                // whatever Activity or Service called it.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    DownloadDatabase::class.java,
                    "download_database"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
