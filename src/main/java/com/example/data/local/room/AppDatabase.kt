/*
 * Room database with one table of download records, opened as a single process-wide instance: the
 * volatile field is read without a lock, then read again inside synchronized before building, so
 * concurrent first calls build it only once.
 */
package com.example.data.local.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DownloadEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "seven_movie.db")
                .build()
                .also { instance = it }
        }
    }
}
