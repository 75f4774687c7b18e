/*
 * Mutable holder for a code, a file name, a PDF file string and a source id; only the code is
 * non-null.
 */
package com.xh.wronganswer.errordetail.bean

data class MergePdfInfo(var code: Long, var fileName: String?, var pdfFile: String?, var sourceId: String?)
