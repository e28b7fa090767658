package app.auth.telegram

// The Telegram login SDK's own parts that its launch block (TelegramAuthLauncher) and its
// token-exchange block (TokenExchange) use: the sign-in state, the two blocks' I/O steps and their
// results. The SDK is not published on Maven Central, so they are written here beside the blocks
// that came with the app. Its configuration is Z2.m_2 (client id, redirect URI, scopes, nonce, PKCE
// verifier).

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64

/** A finished sign-in: the ID token that Telegram issued. */
class TelegramLoginResult(@JvmField val payload: String)

/** A failed sign-in, with the reason as text. */
class TelegramLoginError(@JvmField val reason: String)

/** The token exchange's answer. */
interface TokenExchangeResult

class TokenExchangeSuccess(val token: String) : TokenExchangeResult

class TokenExchangeFailure(val message: String) : TokenExchangeResult

/** The authorization link that the launch opens, in the Telegram app when one takes it. */
class JsonBuilder(val url: String)

object AppConstants {
    /** The state of the authorization that waits for its answer; null when none does. */
    @Volatile
    @JvmStatic
    var currentAuthState: String? = null

    /**
     * The OAuth authorization link (code flow, PKCE S256 over the stored verifier, the pending
     * state); null while no verifier or state is set.
     */
    fun authorizationUrl(clientId: String, redirectUri: String, scope: String, nonce: String): String? {
        val verifier = Z2.m_2.e ?: return null
        val state = currentAuthState ?: return null
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        return Uri.parse("https://oauth.telegram.org/auth").buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("nonce", nonce)
            .appendQueryParameter("state", state)
            .build().toString()
    }

    /** Opens the authorization link (else fallbackUrl) in a browser; false when none can. */
    fun launchBrowserAuthorization(
        context: Context,
        clientId: String,
        redirectUri: String,
        scope: String,
        nonce: String,
        fallbackUrl: String,
    ): Boolean {
        val url = authorizationUrl(clientId, redirectUri, scope, nonce) ?: fallbackUrl
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        return try {
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }
}

/** The launch's I/O step: the authorization link, or Unit when it can't be made (the launch then uses the browser). */
class AnimationUpdateListener(
    private val clientId: String,
    private val redirectUri: String,
    private val scope: String,
    private val nonce: String,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(coroutineScope: CoroutineScope): Any =
        AppConstants.authorizationUrl(clientId, redirectUri, scope, nonce)?.let { JsonBuilder(it) } ?: Unit
}

/**
 * The exchange's I/O step: trades the authorization code and the PKCE verifier for the ID token
 * (state is the authorization's, which TokenExchange checks).
 */
class ReverseInterpolator(
    private val code: String?,
    private val verifier: String,
    private val redirectUri: String,
    val state: String,
) : suspend (CoroutineScope) -> TokenExchangeResult {
    override suspend fun invoke(coroutineScope: CoroutineScope): TokenExchangeResult {
        if (code.isNullOrEmpty()) return TokenExchangeFailure("No authorization code")
        val clientId = Z2.m_2.a ?: return TokenExchangeFailure("No active login session")
        val body = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8") +
            "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8") +
            "&client_id=" + URLEncoder.encode(clientId, "UTF-8") +
            "&code_verifier=" + URLEncoder.encode(verifier, "UTF-8")
        // The token endpoint's origin: Telegram's, unless the app's one service-origin setting points it elsewhere.
        val origin = app.android.control.EntitlementSupport.serviceOrigin("https://oauth.telegram.org")
        val connection = URL("$origin/token").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.setRequestProperty("Accept", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            if (status !in 200..299) return TokenExchangeFailure("HTTP $status ${connection.responseMessage ?: ""}".trim())
            val bytes = ByteArrayOutputStream()
            connection.inputStream.use { it.copyTo(bytes) }
            val idToken = JSONObject(bytes.toString("UTF-8")).optString("id_token", "")
            return if (idToken.isEmpty()) TokenExchangeFailure("No id_token") else TokenExchangeSuccess(idToken)
        } finally {
            connection.disconnect()
        }
    }
}
