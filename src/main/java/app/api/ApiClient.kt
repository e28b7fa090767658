/*
 * Sends JSON requests over HttpURLConnection under a per-exchange deadline, following redirects by
 * hand and refreshing a session at most once per call. The session comes from the explicit
 * argument, then the thread-local set by runWithSession, then the provider. An expired session is
 * refreshed before sending, and a 401 triggers one refresh and retry. Refreshes are serialized by
 * a lock and adopt only a session with the same tenant and user. Success bodies are unwrapped or
 * wrapped into a JSONObject, and other outcomes throw.
 */
package app.api

import app.android.control.AuthSession
import app.android.control.CorrelationContext
import app.android.control.EntitlementSupport
import app.android.control.Platform
import app.database.CursorColumnFormatter
import util.AndroidUpdateUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.locks.ReentrantLock

/**
 * With every default, requests carry no Authorization or X-Device-ID header and no refresh can
 * succeed, because refreshSession returns null when the provider gives no session.
 */
class ApiClient(
    private val sessionProvider: () -> AuthSession? = { null },
    private val deviceIdProvider: () -> String? = { null },
    private val sessionCache: ((AuthSession) -> AuthSession?)? = null,
    private val sessionValidator: (AuthSession, AuthSession) -> Boolean = { _, _ -> true },
) {
    // Sent as X-App-Version on every hop; @JvmField exposes it to Java as a plain field.
    @JvmField val appVersion = "1.4.25"
    // Serializes refreshSession across threads sharing this client, so concurrent 401s consult the
    // provider and cache one at a time.
    private val refreshLock = ReentrantLock()

    /** The constructor Java callers use: a set bit of [defaults] (1, 2, 4, 8) leaves that argument at its default. */
    constructor(
        sessionProvider: (() -> AuthSession?)?,
        deviceIdProvider: (() -> String?)?,
        sessionCache: ((AuthSession) -> AuthSession?)?,
        sessionValidator: ((AuthSession, AuthSession) -> Boolean)?,
        defaults: Int,
    ) : this(
        if (defaults and 1 != 0) { { null } } else sessionProvider!!,
        if (defaults and 2 != 0) { { null } } else deviceIdProvider!!,
        if (defaults and 4 != 0) null else sessionCache,
        if (defaults and 8 != 0) { _, _ -> true } else sessionValidator!!,
    )
    // request rewrites this only when it is already set, so a thread outside runWithSession never
    // gets a session stored here.
    private val sessionHolder = ThreadLocal<AuthSession?>()

    // Returns the parsed 2xx body; a non-2xx response that is neither redirected nor retried
    // throws ApiException, and I/O errors are rethrown after a deadline check.
    fun request(
        method: String,
        baseURL: String,
        path: String,
        body: Any? = null,
        correlation: CorrelationContext = CorrelationContext(7, null, null),
        platform: Platform = Platform.ANDROID,
        session: AuthSession? = null,
        deviceId: String? = null,
        allowRefresh: Boolean = true,
    ): JSONObject {
        // An explicit session wins over a scoped one, and the provider is used only when both are
        // null.
        var authentication = session ?: sessionHolder.get() ?: sessionProvider()
        // An expired session is refreshed up front only if refresh is allowed, the path is not an
        // auth endpoint and the refresh token passes isPlainText.
        val refreshed = allowRefresh && requiresSession(path) && authentication != null && authentication.isExpired &&
            authentication.refreshToken.let { it != null && EntitlementSupport.isPlainText(it) }
        if (refreshed) {
            // Failing here stops the call before any request goes out with the expired token.
            authentication = refreshSession(requireNotNull(authentication))
                ?: throw IOException("Android session refresh could not adopt current authority")
            if (sessionHolder.get() != null) sessionHolder.set(authentication)
        }
        val cleanBase = baseURL.trimEnd('/')
        val originalURL = URL(cleanBase)
        var url = URL("$cleanBase/${path.trimStart('/')}")
        var redirectCount = 0
        // Each pass is one exchange on a fresh connection; a redirect continues the loop, and
        // redirectCount tells resolveRedirect how many hops were followed.
        while (true) {
            // Re-read on each hop: with 30000 ms the connect timeout becomes 10000, the read
            // timeout 20000, and the deadline keeps the full 30000.
            val timeoutMillis = EntitlementSupport.currentTimeoutMillis()
            val connection = url.openConnection() as HttpURLConnection
            // Automatic redirects are off so every hop goes through resolveRedirect with the
            // original URL and method.
            connection.instanceFollowRedirects = false
            connection.requestMethod = method
            connection.connectTimeout = timeoutMillis.coerceAtMost(10_000L).toInt()
            connection.readTimeout = timeoutMillis.coerceAtMost(20_000L).toInt()
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("X-Client-Platform", "android")
            connection.setRequestProperty("X-App-Version", appVersion)
            connection.setRequestProperty("X-Correlation-ID", correlation.correlationID)
            connection.setRequestProperty("X-Request-ID", correlation.requestID)
            correlation.idempotencyKey?.let { connection.setRequestProperty("Idempotency-Key", it) }
            authentication?.let {
                connection.setRequestProperty("Authorization", "Bearer ${it.accessToken}")
            }
            val effectiveDeviceId = deviceId ?: deviceIdProvider()
            effectiveDeviceId?.let { connection.setRequestProperty("X-Device-ID", it) }
            // Output must be enabled before the stream is opened, and only requests with a body
            // open it.
            if (body != null) connection.doOutput = true
            val deadline = ExchangeDeadline(connection, timeoutMillis)
            try {
                try {
                    deadline.ensureActive()
                    if (body != null) {
                        connection.outputStream.use {
                            // The body is sent as its toString text in UTF-8, so a JSONObject or a
                            // String both work.
                            it.write(body.toString().toByteArray(Charsets.UTF_8))
                        }
                    }
                    val status = connection.responseCode
                    // Non-2xx responses are read from errorStream so their text can become the
                    // ApiException message.
                    val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                    val text = AndroidUpdateUtils.readStreamAsString(stream, deadline::ensureActive)
                    deadline.complete()
                    // The body is fully read before the redirect check, so a redirect response is
                    // drained before the next hop.
                    val redirected = CursorColumnFormatter.resolveRedirect(
                        originalURL,
                        url,
                        method,
                        status,
                        connection.getHeaderField("Location"),
                        redirectCount,
                    )
                    if (redirected != null) {
                        url = redirected
                        redirectCount += 1
                        // continue still runs the finally block, closing this connection before
                        // the next hop opens.
                        continue
                    }
                    if (status in 200..299) {
                        return parseBody(text)
                    }
                    // The reactive refresh runs only if no refresh happened before sending; the
                    // retry passes allowRefresh = false, so a second 401 throws.
                    if (status == 401 && allowRefresh && !refreshed && authentication != null && requiresSession(path)) {
                        val replacement = refreshSession(authentication)
                        if (replacement != null) {
                            if (sessionHolder.get() != null) sessionHolder.set(replacement)
                            // The original deviceId argument is passed on, so the provider is
                            // asked again on the retry.
                            return request(
                                method,
                                baseURL,
                                path,
                                body,
                                correlation,
                                platform,
                                replacement,
                                deviceId,
                                allowRefresh = false,
                            )
                        }
                    }
                    // An empty body gives a message such as "HTTP 503"; the path is reported
                    // without its query; Retry-After is parsed only for 429.
                    throw ApiException(
                        status,
                        text.ifBlank { "HTTP $status" },
                        path.substringBefore('?'),
                        if (status == 429) AndroidUpdateUtils.parseRetryAfterSeconds(
                            connection.getHeaderField("Retry-After"),
                        ) else null,
                    )
                } catch (error: IOException) {
                    // Lets the deadline throw first if it has fired, before the raw I/O error is
                    // rethrown.
                    deadline.ensureActive()
                    throw error
                }
            } finally {
                // Runs on return, throw and redirect alike, so no connection outlives its
                // exchange.
                deadline.close()
                connection.disconnect()
            }
        }
    }


    // Returns null when the provider has no session or one for another tenant or user; returns the
    // provider's session when another caller already replaced the token; otherwise asks the cache.
    private fun refreshSession(expired: AuthSession): AuthSession? {
        val waited = try {
            // Waits at most the current timeout; an interrupt restores the thread's flag and
            // becomes InterruptedIOException, and a timeout becomes SocketTimeoutException.
            refreshLock.tryLock(
                EntitlementSupport.currentTimeoutMillis(),
                java.util.concurrent.TimeUnit.MILLISECONDS,
            )
        } catch (error: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("Android HTTP refresh wait was cancelled").apply { initCause(error) }
        }
        if (!waited) throw SocketTimeoutException("Android HTTP refresh wait deadline exceeded")
        try {
            EntitlementSupport.currentTimeoutMillis()
            val current = sessionProvider()
            if (current == null || !isSameSession(current, expired)) {
                return null
            }
            // Another caller already replaced the expired token.
            if (current.accessToken != expired.accessToken && !current.isExpired) {
                return current
            }
            val refreshToken = expired.refreshToken
            if (refreshToken == null || !EntitlementSupport.isPlainText(refreshToken) || sessionCache == null) {
                return null
            }
            // A cached session is accepted only if it has the same tenant and user and
            // sessionValidator approves it.
            val adopted = sessionCache(expired)
            return adopted?.takeIf { isSameSession(it, expired) }
                ?.takeIf { sessionValidator(expired, it) }
        } finally {
            refreshLock.unlock()
        }
    }

    // Restores the previous session, or clears the slot if there was none, so nested calls unwind
    // correctly.
    fun <T> runWithSession(session: AuthSession, block: () -> T): T {
        val previous = sessionHolder.get()
        sessionHolder.set(session)
        return try {
            block()
        } finally {
            if (previous == null) sessionHolder.remove() else sessionHolder.set(previous)
        }
    }

    // "" gives {}; "[1,2]" gives {"items":[1,2]}; {"data":{"a":1}} gives {"a":1}; {"data":5}
    // returns the whole object, since optJSONObject yields null for a non-object.
    private fun parseBody(text: String): JSONObject {
        if (text.isBlank()) return JSONObject()
        if (text.trimStart().startsWith("[")) return JSONObject().put("items", JSONArray(text))
        val value = JSONObject(text)
        return value.optJSONObject("data") ?: value
    }

    companion object {
        /**
         * The static form of [request] that Java callers use: a set bit of [defaults] leaves that
         * argument at its default (8 body, 16 correlation, 64 session, 128 device id); with bit 256
         * clear no refresh is tried.
         */
        @JvmStatic
        fun requestWithDefaults(
            client: ApiClient,
            method: String,
            baseUrl: String,
            path: String,
            body: Any?,
            correlation: CorrelationContext?,
            session: AuthSession?,
            deviceId: String?,
            defaults: Int,
        ): JSONObject = client.request(
            method,
            baseUrl,
            path,
            if (defaults and 8 != 0) null else body,
            if (defaults and 16 != 0) CorrelationContext(7, null, null) else correlation!!,
            Platform.ANDROID,
            if (defaults and 64 != 0) null else session,
            if (defaults and 128 != 0) null else deviceId,
            defaults and 256 != 0,
        )

        /** [requestWithDefaults] under the name most Java callers use. */
        @JvmStatic
        @JvmName("requestWithDefaults\$default")
        fun requestWithDefaultsAlias(
            client: ApiClient,
            method: String,
            baseUrl: String,
            path: String,
            body: Any?,
            correlation: CorrelationContext?,
            session: AuthSession?,
            deviceId: String?,
            defaults: Int,
        ): JSONObject = requestWithDefaults(client, method, baseUrl, path, body, correlation, session, deviceId, defaults)

        /**
         * The path is compared without its query: "/auth/login?x=1" needs no session, but
         * "auth/login" without a leading slash does.
         */
        private fun requiresSession(path: String): Boolean = path.substringBefore('?') !in setOf(
            "/auth/refresh",
            "/auth/login",
            "/auth/signup",
            "/auth/logout",
        )

        /**
         * Only left's ids are checked with isPlainText; right's need only equal them.
         */
        private fun isSameSession(left: AuthSession, right: AuthSession): Boolean {
            val leftTenant = left.tenant
            return EntitlementSupport.isPlainText(leftTenant.tenantId) &&
                EntitlementSupport.isPlainText(leftTenant.userId) &&
                leftTenant.tenantId == right.tenant.tenantId &&
                leftTenant.userId == right.tenant.userId
        }
    }
}
