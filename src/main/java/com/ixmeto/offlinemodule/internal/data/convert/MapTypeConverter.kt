package com.ixmeto.offlinemodule.internal.data.convert

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores the manifests' maps (resourceMap, ruleMap, onlineEntries) as JSON text columns.
 */
internal class MapTypeConverter {

    /**
     * A null map stays null in both directions; an empty map is stored as "{}".
     */
    @TypeConverter
    fun fromMap(map: Map<String, String>?): String? = map?.let { Gson().toJson(it) }

    @TypeConverter
    fun toMap(json: String?): Map<String, String>? =
        json?.let { Gson().fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }
}
