package app.common.library.util

import com.google.gson.Gson
import org.json.JSONObject

object JsonUtil {
    private val gson = Gson()

    /**
     * Uses default Gson settings, so null fields are left out and a null value gives the string
     * "null".
     */
    fun toJson(value: Any?): String = gson.toJson(value)

    /** The object's members as a map, nested objects as maps too. */
    fun jsonToMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { key ->
            json.get(key).let { if (it is JSONObject) jsonToMap(it) else if (it == JSONObject.NULL) null else it }
        }.toMap(HashMap())
}
