/*
 * Backend stand-in (see Server.kt): material for a live lesson — pictures of the file store merged
 * into one PDF (also the material a micro-course is recorded over), and a task's live material (the
 * "air task" a teacher sends to the live lesson).
 */
package server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A PDF sent to a task's live lesson; teaWidth/teaHeight: the sender's screen. */
class AirTask(
    val id: Long, val taskId: Int, val userId: Long, val fileName: String, val fileUrl: String, val sourceId: String,
    val teaWidth: Int, val teaHeight: Int
)

class Live {
    val airTasks = ArrayList<AirTask>()
}

fun Store.live(): Live = part { Live() }

object LiveArea : Area {
    private val FILE_ID = Regex("/api/v1/files/(\\d+)/")

    override fun register(routes: Router, store: Store) {
        // ?userId&uploadType (0 for a recording, 1 for a live lesson)&fileName, body: a JSON list of the
        // pictures' URLs; answers MergePdfInfo {code, fileName, pdfFile, sourceId}.
        routes.post("/api/v1/task/image2Pdf") { req ->
            store.user(req.long("userId")) ?: fail(403, "用户不存在")
            val urls = req.json?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: fail(400, "参数错误")
            if (urls.isEmpty()) fail(400, "请选择图片")
            val files = store.part { Files() }.files
            val pictures = urls.map { url ->
                val bytes = FILE_ID.find(url)?.groupValues?.get(1)?.toLongOrNull()?.let { files[it]?.bytes } ?: fail(404, "图片不存在")
                ImageIO.read(bytes.inputStream()) ?: fail(400, "无法读取图片")
            }
            val id = store.nextId("file")
            files[id] = StoredFile("$id.pdf", pdfOf(pictures))
            linkedMapOf("code" to 200, "fileName" to req.param("fileName").orEmpty(),
                "pdfFile" to "http://${req.host}/api/v1/files/$id/$id.pdf", "sourceId" to id.toString())
        }

        // Body CreatePrepareTaskBean {fileName, fileUrl, sourceId, teaHeight, teaWidth}; the task must have its live lesson set.
        routes.post("/api/v1/task/users/{uid}/room/{roomId}/task/{taskId}/air_task") { req ->
            val (_, uid, task) = TopicsArea.context(store, req, teacher = true)
            if (task.live != 1) fail(400, "请先设置直播时间")
            val fileUrl = req.param("fileUrl")?.takeIf { it.isNotBlank() } ?: fail(400, "文件地址为空")
            val air = AirTask(store.nextId("airTask"), task.taskId, uid, req.param("fileName").orEmpty(), fileUrl,
                req.param("sourceId").orEmpty(), req.int("teaWidth") ?: 0, req.int("teaHeight") ?: 0)
            store.live().airTasks.add(air)
            air.id.toString()
        }
    }

    /** A PDF of one page per picture, each page the picture's size, the picture embedded as JPEG. */
    fun pdfOf(pictures: List<BufferedImage>): ByteArray {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        fun obj(dictionary: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n$dictionary\n".toByteArray())
            if (stream != null) {
                out.write("stream\n".toByteArray())
                out.write(stream)
                out.write("\nendstream\n".toByteArray())
            }
            out.write("endobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 the catalog, 2 the page tree, then for picture i its page (3+3i), image and contents.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pictures.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${pictures.size} >>")
        pictures.forEachIndexed { i, picture ->
            val (w, h) = picture.width to picture.height
            val rgb = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            rgb.createGraphics().apply { drawImage(picture, 0, 0, Color.WHITE, null); dispose() }
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
            val contents = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${4 + 3 * i} 0 R >> >> /Contents ${5 + 3 * i} 0 R >>")
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            obj("<< /Length ${contents.size} >>", contents)
        }
        val xref = out.size()
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray())
        return out.toByteArray()
    }
}
