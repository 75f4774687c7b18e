/*
 * Stores and loads a pen size and colour per integer key in one private SharedPreferences file.
 * Each key owns two entries, size_<key> and color_<key>; for example, key 2 writes size_2 and
 * color_2. getInstance hands out one instance that is created eagerly. get returns null until set
 * has run once for that key.
 */
package com.xh.handwritingtool.uils

import android.content.Context
import com.xh.handwritingtool.bean.HandWritingToolConfig

/**
 * Keeps the last pen size and colour per key (the initial pen colour index) in SharedPreferences.
 */
class HandwritingToolConfigUtil private constructor() {

    companion object {
        private const val PREFS = "handwriting_tool_config"
        private val INSTANCE = HandwritingToolConfigUtil()

        @JvmStatic
        fun getInstance(): HandwritingToolConfigUtil = INSTANCE
    }

    /** Null when nothing was saved under the key. */
    fun getHandwritingToolConfig(context: Context, key: Int): HandWritingToolConfig? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Only the colour entry decides presence; a size missing beside it reads as 0f.
        if (!prefs.contains("color_$key")) return null
        return HandWritingToolConfig(prefs.getFloat("size_$key", 0f), prefs.getInt("color_$key", 0))
    }

    fun setHandwritingToolConfig(context: Context, key: Int, config: HandWritingToolConfig) {
        // apply writes to disk in the background, but a get straight afterwards already sees the
        // new values in memory.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putFloat("size_$key", config.penSize)
            .putInt("color_$key", config.penColor)
            .apply()
    }
}
