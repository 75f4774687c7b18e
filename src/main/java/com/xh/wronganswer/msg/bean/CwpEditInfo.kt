/*
 * Holds a local file path together with an online URL.
 */
package com.xh.wronganswer.msg.bean

data class CwpEditInfo(var localPath: String, var onlineUrl: String)
