/*
 * Packs many unrelated one-argument callbacks into one class: kind picks the branch in invoke, and
 * target is the captured object, whose expected type depends on kind. Each branch casts arg and
 * target to the types it needs, so a mismatched pairing throws ClassCastException when called. The
 * branches cover probe filtering, response matching, wake-lock leasing, network-bound DNS lookups
 * and HTTP connections, socket protection, forwarding of login results and screen actions. Any
 * kind without its own branch goes to ScreenModel.handle.
 */
package app.android.control

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import app.devicelink.ConnectState
import app.devicelink.ActivityRunnable2
import app.devicelink.TextResult
import app.auth.telegram.TelegramLoginError
import app.auth.telegram.TelegramLoginResult
import app.billing.PersistentConnectionLock
import app.billing.TunnelTransport
import app.billing.GatewayConfigKt.isPhysicalNetwork
import app.closeables.IllegalEnumException
import app.tunnel.vpn.VpnSessionManager
import app.welralio.android.vpn.WelraLioVpnService
import app.welralio.ui.ResponseParsers
import app.welralio.ui.AuthCancelled
import app.welralio.ui.AuthPending
import app.welralio.ui.AuthResult
import app.welralio.ui.AuthSuccess
import app.welralio.ui.ScreenAction
import app.welralio.ui.ScreenModel
import app.welralio.ui.TelegramLoginData
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// One-argument callback whose behaviour is selected by [kind]; [target] is the captured value.
class PhysicalNetworkFunction(
    val target: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 is true only for an entry whose Pair key starts with the captured
                // RoutingContext and whose ProbeOutcome did not succeed.
                val (key, value) = arg as Map.Entry<*, *>
                val pair = key as Pair<*, *>
                val entry = value as ProbeOutcome
                pair.first == (target as RoutingContext) && !entry.success
            }
            // Kind 1: the target pair supplies two strings that are passed, along with the JSON,
            // to ResponseParsers.matches.
            1 -> {
                val json = arg as JSONObject?
                val pair = target as Pair<*, *>
                ResponseParsers.matches(pair.first as String, pair.second as String, json)
            }
            // Kind 2: a null JSON yields false without calling the captured predicate.
            2 -> {
                val json = arg as JSONObject?
                json != null && (target as (JSONObject) -> Boolean)(json)
            }
            3 -> {
                val lock = target as PersistentConnectionLock
                val timeoutMs = arg as Long
                // A failed acquire is logged and swallowed, so kind 3 always returns Unit.
                if (runCatching { lock.wakeLock.acquire(timeoutMs) }.exceptionOrNull() != null) {
                    Log.w("acmevpn:PersistentConnection", "Could not acquire persistent connection CPU lease")
                }
                Unit
            }
            4 -> {
                // Resolves through a physical (non-VPN) network and fails if that network changes meanwhile.
                val hostname = arg as String
                val cm = (target as Context).getSystemService(ConnectivityManager::class.java)!!
                val active = cm.activeNetwork
                    ?: throw IOException("Android physical network is unavailable")
                val netCaps = cm.getNetworkCapabilities(active)
                // When the active network is a VPN, the first network that isPhysicalNetwork
                // accepts is taken from all networks; otherwise the active network is used only if
                // it is physical itself.
                val physical: Network? = if (netCaps != null && netCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    cm.allNetworks.firstOrNull { isPhysicalNetwork(cm, it) }
                } else if (isPhysicalNetwork(cm, active)) {
                    active
                } else {
                    null
                }
                if (physical == null) {
                    throw IOException("Android physical network is unavailable")
                }
                val addresses = try {
                    physical.getAllByName(hostname)
                } catch (e: Throwable) {
                    // The lookup's own error is rethrown only if the active network and the chosen
                    // physical network are unchanged; otherwise the failure is reported as a
                    // network change.
                    if (cm.activeNetwork == active && isPhysicalNetwork(cm, physical)) {
                        throw e
                    }
                    throw IOException("Android physical network changed during gateway resolution")
                }
                // A successful lookup is still discarded if the active network switched, or the
                // chosen one stopped being physical, while resolution ran.
                if (cm.activeNetwork != active || !isPhysicalNetwork(cm, physical)) {
                    throw IOException("Android physical network changed during gateway resolution")
                }
                addresses
            }
            5 -> {
                val candidates = arg as Set<*>
                // Kind 5 filters the candidate set through
                // ResponseParsers.filterInstalledPackages, using the session manager's context.
                ResponseParsers.filterInstalledPackages((target as VpnSessionManager).context as Context, candidates)
            }
            6 -> {
                // Kind 6 passes a socket descriptor to the service's protect call and returns its
                // result.
                val fd = arg as Int
                (target as TunnelTransport).service.protect(fd)
            }
            7 -> {
                // Opens the connection through the active VPN network.
                val url = arg as URL
                val cm = (target as WelraLioVpnService).getSystemService(ConnectivityManager::class.java)!!
                val active = cm.activeNetwork
                // Only an active network that carries the VPN transport is accepted; there is no
                // fallback to any other network.
                val tunnelNetwork: Network? =
                    if (active != null &&
                        cm.getNetworkCapabilities(active)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                    ) {
                        active
                    } else {
                        null
                    }
                if (tunnelNetwork == null) {
                    throw IllegalStateException("Temporary tunnel network is unavailable")
                }
                tunnelNetwork.openConnection(url) as HttpURLConnection
            }
            8 -> {
                // Kinds 8 and 9 do the same thing for two controller types: each wraps the
                // credential exception in a task and runs it on the controller's executor.
                val e = arg as androidx.credentials.exceptions.GetCredentialException
                val controller = target as J.c
                controller.d().execute(J.a_2(controller, e, 2))
                Unit
            }
            9 -> {
                val e = arg as androidx.credentials.exceptions.GetCredentialException
                val controller = target as L.b_2
                controller.e().execute(L.a_2(controller, e, 2))
                Unit
            }
            // Kind 10 writes a placeholder when the element is the collection itself, so that
            // collection's toString does not recurse.
            10 -> if (arg === (target as kotlin.collections.AbstractCollection<*>)) "(this Collection)" else arg.toString()
            11 -> {
                // Kind 11 opens the URL on the captured Network.
                val url = arg as URL
                (target as Network).openConnection(url) as HttpURLConnection
            }
            12 -> {
                val result = arg as AuthResult
                // Kind 12 maps success to its token in a TextResult, and cancel and pending to
                // singleton states, then passes the result to the captured callback; any other
                // AuthResult throws IllegalEnumException.
                val outcome: Any = when (result) {
                    is AuthSuccess -> TextResult(result.token)
                    AuthCancelled -> ConnectState.INSTANCE
                    AuthPending -> ActivityRunnable2.INSTANCE
                    else -> throw IllegalEnumException()
                }
                (target as (Any?) -> Any?)(outcome)
                Unit
            }
            13 -> {
                // Kind 13 wraps the login payload in TelegramLoginData before forwarding it.
                val loginData = arg as TelegramLoginResult
                val event = TelegramLoginData(loginData.payload)
                (target as (Any?) -> Any?)(event)
                Unit
            }
            14 -> {
                // Kinds 14 and 15 are identical: each forwards only the error's reason to the
                // captured callback.
                val error = arg as TelegramLoginError
                (target as (Any?) -> Any?)(error.reason)
                Unit
            }
            15 -> {
                val error = arg as TelegramLoginError
                (target as (Any?) -> Any?)(error.reason)
                Unit
            }
            else -> (target as ScreenModel).handle(arg as ScreenAction)
        }
    }
}
