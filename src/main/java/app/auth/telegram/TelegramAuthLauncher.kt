/*
 * Launches an authorization step for a pending state. It first runs AnimationUpdateListener on the
 * IO dispatcher, then checks that the shared AppConstants.currentAuthState still equals
 * pendingState. If the result is a JsonBuilder, its URL is tried as a deep link; otherwise, or if
 * that fails, it falls back to AppConstants.launchBrowserAuthorization. A successful launch
 * invokes callbackHandler, while an unhandled launch or any thrown exception reaches errorChannel
 * as a TelegramLoginError.
 */
package app.auth.telegram

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.android.control.PhysicalNetworkFunction
import app.welralio.android.WelraLioMainActivity
import app.welralio.ui.AccountStepCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TelegramAuthLauncher(
    private val clientId: String,
    private val redirectUri: String,
    private val scope: String,
    private val nonce: String,
    private val pendingState: String,
    private val targetPackages: Set<String>?,
    private val activity: WelraLioMainActivity,
    private val fallbackUrl: String,
    private val callbackHandler: AccountStepCallback?,
    private val errorChannel: PhysicalNetworkFunction,
) {
    suspend fun launch() {
        runCatching {
            val result =
                withContext(Dispatchers.IO, AnimationUpdateListener(clientId, redirectUri, scope, nonce))
            // If the state changed while the IO work ran, this launch is stale and returns with
            // neither callback nor error; because runCatching is inline, the return leaves launch
            // itself.
            if (AppConstants.currentAuthState != pendingState) return
            val launched =
                when (result) {
                    is JsonBuilder -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(result.url))
                        // First installed package that can open the link, if packages were given.
                        val preferredPackage =
                            targetPackages?.toList()?.firstOrNull {
                                // Each probe overwrites the intent's package, which is why the
                                // package is set again once the search ends.
                                intent.setPackage(it)
                                intent.resolveActivity(activity.packageManager) != null
                            }
                        val deepLinkLaunched =
                            if (targetPackages == null || preferredPackage != null) {
                                intent.setPackage(preferredPackage)
                                try {
                                    if (activity !is Activity) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                    activity.startActivity(intent)
                                    true
                                } catch (_: ActivityNotFoundException) {
                                    // Starting can still fail after resolution succeeded, and
                                    // false here routes to the browser fallback.
                                    false
                                }
                            } else {
                                false
                            }
                        deepLinkLaunched ||
                            AppConstants.launchBrowserAuthorization(
                                activity,
                                clientId,
                                redirectUri,
                                scope,
                                nonce,
                                fallbackUrl,
                            )
                    }

                    else ->
                        AppConstants.launchBrowserAuthorization(
                            activity,
                            clientId,
                            redirectUri,
                            scope,
                            nonce,
                            fallbackUrl,
                        )
                }
            // This runs inside runCatching, so an exception thrown by callbackHandler is also
            // reported through errorChannel.
            if (launched) callbackHandler?.invoke()
            else errorChannel(TelegramLoginError("No Telegram or browser activity can handle authorization"))
        }.onFailure {
            errorChannel(
                TelegramLoginError(it.message ?: "Unable to launch Telegram authorization"),
            )
        }
    }
}
