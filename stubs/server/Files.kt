/*
 * Backend stand-in (see Server.kt): the file store. An upload sends a file's bytes as the body and
 * is answered with the file's URL on this server, where a GET reads the bytes back.
 */
package server

import java.net.URLEncoder

class StoredFile(val name: String, val bytes: ByteArray)

class Files {
    val files = LinkedHashMap<Long, StoredFile>()
}

object FilesArea : Area {
    override fun register(routes: Router, store: Store) {
        // ?fileName=a.png, body: the file's bytes.
        routes.post("/api/v1/files") { req ->
            val name = req.param("fileName").orEmpty().ifBlank { "file" }
            if (req.bytes.isEmpty()) fail(400, "文件为空")
            val id = store.nextId("file")
            store.part { Files() }.files[id] = StoredFile(name, req.bytes)
            "http://${req.host}/api/v1/files/$id/${URLEncoder.encode(name, "UTF-8")}"
        }

        routes.get("/api/v1/files/{id}/{name}") { req ->
            store.part { Files() }.files[req.pathLong("id")]?.bytes ?: fail(404, "文件不存在")
        }
    }
}
