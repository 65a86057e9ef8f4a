package com.ixmeto.offlinemodule.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixmeto.offlinemodule.appVersion
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import kotlinx.coroutines.flow.Flow

/**
 * App manifests: the built-in one from assets and the one synced from the module server.
 */
@Dao
internal interface AppManifestDao {

    /**
     * REPLACE: a manifest with the same primary key overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(manifest: AppManifest)

    /**
     * A manifest is valid for the app version it was issued for (see AppManifest.insert).
     */
    @Query("DELETE FROM app_manifest WHERE version != :currentVersion")
    fun deleteInvalid(currentVersion: String = appVersion)

    /**
     * The synced manifest (builtIn = 0) comes before the built-in one.
     */
    @Query("SELECT * FROM app_manifest ORDER BY builtIn")
    fun queryAllFlow(): Flow<List<AppManifest>>

    /**
     * Same order as queryAllFlow: the synced manifest comes first.
     */
    @Query("SELECT * FROM app_manifest ORDER BY builtIn")
    fun queryAll(): List<AppManifest>

    /**
     * Removes only the built-in manifest (builtIn = 1); the synced one stays.
     */
    @Query("DELETE FROM app_manifest WHERE builtIn = 1")
    fun deleteBuiltIn()
}
