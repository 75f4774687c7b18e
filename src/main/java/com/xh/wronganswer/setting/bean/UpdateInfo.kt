/*
 * Holds a type code and the text entered for it, as one update.
 */
package com.xh.wronganswer.setting.bean

data class UpdateInfo(var updateType: Int, var content: String)
