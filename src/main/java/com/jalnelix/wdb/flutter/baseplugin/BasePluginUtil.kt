/*
 * Converts org.json trees into plain Kotlin maps and lists. jsonToMap and jsonToList call each
 * other on every nested JSONObject or JSONArray, so no org.json container is left at any depth.
 * For example, {"a":[1,{"b":2}]} becomes a map whose key a holds the list [1, {b=2}]. A null input
 * gives an empty collection. JSON null values stay as JSONObject.NULL, because only arrays and
 * objects are converted.
 */
package com.jalnelix.wdb.flutter.baseplugin

import org.json.JSONArray
import org.json.JSONObject

class BasePluginUtil {
    companion object {
        fun jsonToMap(jsonObject: JSONObject?): Map<String, Any> {
            val ret = HashMap<String, Any>()
            if (jsonObject != null) {
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Values other than arrays and objects, such as numbers, strings and booleans,
                    // are stored unchanged.
                    var value: Any = jsonObject.get(key)
                    if (value is JSONArray) {
                        value = jsonToList(value)
                    } else if (value is JSONObject) {
                        value = jsonToMap(value)
                    }
                    ret[key] = value
                }
            }
            return ret
        }

        fun jsonToList(jsonArray: JSONArray?): List<Any> {
            val ret = ArrayList<Any>()
            if (jsonArray != null) {
                val length = jsonArray.length()
                for (i in 0 until length) {
                    // Element order is kept, because index i is read and appended in sequence.
                    var value: Any = jsonArray.get(i)
                    if (value is JSONArray) {
                        value = jsonToList(value)
                    } else if (value is JSONObject) {
                        value = jsonToMap(value)
                    }
                    ret.add(value)
                }
            }
            return ret
        }
    }
}
