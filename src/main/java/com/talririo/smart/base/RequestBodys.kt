/*
 * Builds OkHttp JSON request bodies from key/value pairs with Gson.
 */
package com.talririo.smart.base

import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A JSON object body built from the pairs, keys in the given order; a null value is sent as null.
 */
fun getRequestBodyByPair(vararg pairs: Pair<String, Any?>): RequestBody {
    // LinkedHashMap keeps the argument order; a repeated key keeps its first position but takes
    // the last value.
    val map = LinkedHashMap<String, Any?>()
    for ((key, value) in pairs) {
        map[key] = value
    }
    // serializeNulls makes Gson write "key":null instead of dropping the key.
    val json = GsonBuilder().serializeNulls().create().toJson(map)
    return json.toRequestBody("application/json; charset=utf-8".toMediaType())
}
