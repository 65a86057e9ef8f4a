/*
 * Defines the Room database that holds the AppManifest and MppManifest tables, stores map fields
 * through MapTypeConverter and hands out the two DAOs. getInstance builds one shared instance
 * lazily, using double-checked locking over a volatile field, so callers that arrive together on
 * first use all get the same object.
 */
package com.ixmeto.offlinemodule.internal.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixmeto.offlinemodule.applicationContext
import com.ixmeto.offlinemodule.internal.data.convert.MapTypeConverter
import com.ixmeto.offlinemodule.internal.data.dao.AppManifestDao
import com.ixmeto.offlinemodule.internal.data.dao.MppManifestDao
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest

@Database(
    entities = [AppManifest::class, MppManifest::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(MapTypeConverter::class)
internal abstract class AppDatabase : RoomDatabase() {

    abstract fun appManifestDao(): AppManifestDao

    abstract fun mppManifestDao(): MppManifestDao

    companion object {

        fun getInstance(): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase().also { instance = it }
            }

        @Volatile
        private var instance: AppDatabase? = null

        private fun buildDatabase() = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "offline_module.db"
        ).addCallback(
            object : RoomDatabase.Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                }
            }
        ).enableMultiInstanceInvalidation()
            .build()
    }
}
