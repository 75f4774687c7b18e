/*
 * Wraps one shared Gson instance for turning objects into JSON and back. The Type overload covers
 * generic types such as lists.
 */
package com.xh.common.util

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {

    private val gson = Gson()

    @JvmStatic
    fun toJsonStr(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(cls: Class<T>, json: String?): T = gson.fromJson(json, cls)

    @JvmStatic
    fun <T> fromJson(type: Type, json: String?): T = gson.fromJson(json, type)
}
