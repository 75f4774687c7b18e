/*
 * An in-memory ContentProvider registered under the MediaStore authority holds picture rows.
 * picture() writes a real PNG to external storage and inserts its row, so app code that queries
 * MediaStore finds files that exist. install() must run before picture(), because the insert goes
 * through the application's ContentResolver to this provider. query filters the rows through the
 * recursive-descent Where evaluator and then sorts them numerically on one column.
 */
package com.xh.wronganswer.errordetail

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

/**
 * The device's picture store (MediaStore) for the tests: rows as a media scan inserts them. A
 * query honours the WHERE clause (comparisons "column op ?" joined by and / or, with brackets)
 * and the ORDER BY column.
 */
class MediaStoreHost : ContentProvider() {
    /**
     * Rows are kept in insertion order. A row's id is its 1-based index, returned in insert's Uri
     * but never stored in the row itself.
     */
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        // The id is the row count after the add, so the first picture gets id 1.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // "date_modified DESC" splits into a column and a direction. The appended "ASC" supplies
        // the direction when only a column is given. With no order at all, the default "_id"
        // column is missing from every row, so all keys are null and the stable sort keeps
        // insertion order.
        val (column, order) = (sortOrder ?: "_id").split(" ").plus("ASC")
        // A fresh Where is built for each row, because the evaluator consumes its token list as it
        // goes.
        val sorted = rows.filter { selection == null || Where(selection, args, it).or() }
            .sortedBy { it.getAsLong(column) }
        val cursor = MatrixCursor(projection)
        (if (order.equals("DESC", true)) sorted.reversed() else sorted).forEach { row -> cursor.addRow(projection!!.map { row.get(it) }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /**
     * "or" binds looser than "and", a bracket recurses into "or", and each comparison takes the
     * next argument. Example: "a = ? and (b > ? or c < ?)" with args [1, 5, 9] tests a=1 and then
     * (b>5 or c<9).
     */
    private class Where(sql: String, private val args: Array<String>?, private val row: ContentValues) {
        /**
         * Tokens are brackets, placeholders, the operators =, <=, >= and != (matched before the
         * single < and >), and words. Anything else, such as spaces or quoted literals, is
         * dropped.
         */
        private val tokens = Regex("""[()?]|[<>!]?=|[<>]|\w+""").findAll(sql).map { it.value }.toMutableList()
        /**
         * Position in args, advanced once per comparison from left to right, so arguments line up
         * with their placeholders in text order.
         */
        private var arg = 0

        /**
         * Consumes the head token only if it matches, ignoring case. On an empty list the head is
         * null and the match fails.
         */
        private fun next(token: String): Boolean {
            if (!tokens.firstOrNull().equals(token, true)) return false
            tokens.removeAt(0)
            return true
        }

        fun or(): Boolean {
            var value = and()
            // The non-short-circuit or makes sure every comparison is evaluated, so each one
            // consumes its tokens and its argument.
            while (next("or")) value = value or and()
            return value
        }

        private fun and(): Boolean {
            var value = atom()
            while (next("and")) value = value and atom()
            return value
        }

        private fun atom(): Boolean {
            // After the nested expression, its closing bracket is consumed.
            if (next("(")) return or().also { next(")") }
            val column = tokens.removeAt(0)
            val op = tokens.removeAt(0)
            tokens.removeAt(0) // ?
            val expected = args!![arg++]
            // A row without the column fails any comparison, but only after its tokens and
            // argument have been consumed.
            val actual = row.getAsString(column) ?: return false
            // Compares as numbers when both sides parse, so 9 is less than 10; otherwise compares
            // as strings.
            val c = actual.toDoubleOrNull()?.let { a -> expected.toDoubleOrNull()?.let { a.compareTo(it) } } ?: actual.compareTo(expected)
            return when (op) {
                "=" -> c == 0
                "<" -> c < 0
                ">" -> c > 0
                "<=" -> c <= 0
                ">=" -> c >= 0
                else -> c != 0
            }
        }
    }

    companion object {
        /**
         * Routes MediaStore URIs from the application's resolver to this provider.
         */
        fun install(): MediaStoreHost = Robolectric.setupContentProvider(MediaStoreHost::class.java, MediaStore.AUTHORITY)

        /** A noisy PNG of w x h pixels at <external storage>/[folder]/[name], scanned into the store with [modified] (seconds). */
        fun picture(folder: String, name: String, modified: Long, w: Int = 60, h: Int = 80): String {
            val file = File(Environment.getExternalStorageDirectory(), "$folder/$name").apply { parentFile!!.mkdirs() }
            // Seeded with modified, so the same timestamp always produces the same pixels.
            val random = Random(modified)
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, random.nextInt())
            ImageIO.write(image, "png", file)
            // Goes through the resolver, so install() must have run first. The row holds what a
            // media scan records: path, name, modification seconds, byte size and MIME type.
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DATA, file.path)
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.DATE_MODIFIED, modified)
                put(MediaStore.Images.Media.SIZE, file.length())
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            })
            return file.path
        }
    }
}
