/*
 * Serializes any value to a JSON string with one shared Gson.
 */
package app.core.library.util

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}
