/*
 * Backend stand-in (see Server.kt): file uploads (UploadFileManager). The bytes are kept in memory
 * under the path answered, which the client puts after the server's base URL.
 */
package server

import java.util.Base64

/** Uploaded files by path. */
class Files : LinkedHashMap<String, ByteArray>()

object FilesArea : Area {
    override fun register(routes: Router, store: Store) {
        // {fileName, content: the bytes in Base64}
        routes.post("/api/v1/files") { req ->
            val name = req.param("fileName")?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: fail(400, "缺少参数: fileName")
            val bytes = Base64.getDecoder().decode(req.param("content") ?: fail(400, "缺少参数: content"))
            "/api/v1/files/${store.nextId("file")}/$name".also { store.part { Files() }[it] = bytes }
        }
    }
}
