/*
 * Room access to the mpp_manifest table of module records, which can be filtered by module id,
 * environment, version, MD5 and the builtIn flag. Inserts replace any row that has the same
 * primary key. Lookups return lists, and most are sorted by version, highest first. Some queries
 * have both blocking and Flow forms; a Flow emits again whenever the table changes.
 */
package com.ixmeto.offlinemodule.internal.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import kotlinx.coroutines.flow.Flow

/**
 * Module records; the queries are those of the generated MppManifestDao_Impl.java kept beside it.
 */
@Dao
internal interface MppManifestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(manifest: MppManifest)

    /**
     * The bulk insert replaces conflicting rows just as the single insert does.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<MppManifest>)

    /**
     * Room matches the row to delete by its primary key.
     */
    @Delete
    fun delete(manifest: MppManifest)

    /**
     * Removes the rows whose builtIn is 0, that is, the ones not marked as built in.
     */
    @Query("DELETE FROM mpp_manifest WHERE builtIn = 0")
    fun deleteBuiltIn()

    @Query("SELECT * FROM mpp_manifest order by version desc")
    fun getAll(): List<MppManifest>

    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module order by version desc")
    fun getAllSpecifiedModule(module: String): List<MppManifest>

    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env order by version desc")
    fun getSpecifiedModule(module: String, env: String): List<MppManifest>

    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env order by version desc")
    fun getSpecifiedModuleFlow(module: String, env: String): Flow<List<MppManifest>>

    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env and version = :version order by version desc")
    fun getSpecifiedModuleByVersion(module: String, env: String, version: String): List<MppManifest>

    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env and version = :version order by version desc")
    fun getSpecifiedModuleByVersionFlow(module: String, env: String, version: String): Flow<List<MppManifest>>

    /**
     * Room binds the Boolean as 1 or 0 to compare it with the stored column.
     */
    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env and version = :version and builtIn = :builtIn order by version desc")
    fun getSpecifiedModuleByVersionAndBuiltIn(module: String, env: String, version: String, builtIn: Boolean): List<MppManifest>

    /**
     * Finds the records whose package checksum matches; the rows come back in no defined order.
     */
    @Query("SELECT * FROM mpp_manifest WHERE moduleId = :module and env = :env and md5 = :md5")
    fun getSpecifiedModuleByMd5(module: String, env: String, md5: String): List<MppManifest>
}
