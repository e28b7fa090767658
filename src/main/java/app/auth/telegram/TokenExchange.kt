/*
 * Exchanges an authorization code for a token by running ReverseInterpolator on the IO dispatcher,
 * turning any thrown exception into a TokenExchangeFailure with a fixed message. The outcome is
 * delivered only while AppConstants.currentAuthState still equals state, and that shared state is
 * cleared before dispatching to successChannel or failureChannel.
 */
package app.auth.telegram

import app.android.control.PhysicalNetworkFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenExchange(
    private val state: String,
    private val successChannel: PhysicalNetworkFunction,
    private val failureChannel: PhysicalNetworkFunction,
    private val verifier: String,
    private val code: String?,
    private val redirectUri: String,
) {
    suspend fun exchange() {
        val result = runCatching {
            withContext(Dispatchers.IO, ReverseInterpolator(code, verifier, redirectUri, state))
        }

        val response =
            when {
                // The exception's own message is dropped, so callers always see this fixed text.
                result.isFailure -> TokenExchangeFailure("Token exchange failed")
                else -> result.getOrThrow() as TokenExchangeResult
            }

        // Only the authorization that is still pending may report its outcome.
        if (AppConstants.currentAuthState == state) when (response) {
            is TokenExchangeSuccess -> {
                // Clearing before dispatch means any later report checked against this state is
                // dropped.
                AppConstants.currentAuthState = null
                successChannel(TelegramLoginResult(response.token))
            }

            is TokenExchangeFailure -> {
                AppConstants.currentAuthState = null
                failureChannel(TelegramLoginError(response.message))
            }
        }
    }
}
