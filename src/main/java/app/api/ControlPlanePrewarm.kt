/*
 * Warms a control-plane endpoint with one GET under five-second connect, read and exchange limits,
 * requiring a 2xx status and draining the body without keeping it. Each read is bracketed by
 * deadline checks, and the total is capped, so a slow or long response fails instead of blocking.
 */
package app.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal object ControlPlanePrewarm {
    @JvmStatic
    fun prewarm(url: URL) {
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 5_000
        connection.readTimeout = 5_000
        connection.requestMethod = "GET"
        connection.instanceFollowRedirects = false
        var transferred = 0
        // use closes the deadline on every path.
        ExchangeDeadline(connection, 5_000).use { deadline ->
            try {
                try {
                    deadline.ensureActive()
                    if (connection.responseCode !in 200..299) throw IOException("Control-plane prewarm unavailable")
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            deadline.ensureActive()
                            val count = input.read(buffer)
                            deadline.ensureActive()
                            if (count < 0) break
                            transferred += count
                            // 16 full reads of 4096 bytes reach 65536 and pass; one more byte
                            // throws IllegalStateException, which the catch below also handles.
                            check(transferred <= 65_536) {
                                "Control-plane prewarm response exceeded its bounded size"
                            }
                        }
                    }
                    deadline.complete()
                } catch (error: Exception) {
                    // Any failure checks the deadline first, so an expired exchange is reported
                    // that way.
                    deadline.ensureActive()
                    throw error
                }
            } catch (error: Throwable) {
                // Only a failed prewarm drops the connection.
                connection.disconnect()
                throw error
            }
        }
    }
}
