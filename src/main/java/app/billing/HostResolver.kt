/*
 * Resolves a host name on one Android network and, for a direct transport with a usable port,
 * returns only the address that connects first. transform resolves the name, removes duplicate
 * addresses and moves the first address of the other IP family into second place. It then hands
 * the list to race, which starts non-blocking TCP connects at staggered times on one Selector. On
 * failure, timeout or an I/O error, the full resolved array comes back unchanged.
 */
package app.billing

import android.net.Network
import app.functions.Transformer
import app.billing.GatewayConfigKt.isDirectTransport
import org.json.JSONObject
import java.io.IOException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.util.concurrent.TimeUnit

/**
 * Resolves a host on [network]. For a direct transport, races TCP connections
 * to the resolved addresses and returns the first one that connects, falling
 * back to all resolved addresses.
 */
class HostResolver(
    private val network: Network,
    private val options: JSONObject,
    private val port: Int,
) : Transformer {
    override fun transform(value: Any?): Any? {
        // The cast throws ClassCastException when value is not a String.
        val host = value as String
        val originalAddresses = network.getAllByName(host)

        if (!isDirectTransport(options.optJSONObject("transport"))) {
            return originalAddresses
        }

        // LinkedHashSet drops repeated addresses and keeps the order in which they were resolved.
        val addresses = originalAddresses
            .toCollection(LinkedHashSet())
            .toMutableList()
        // With only one unique address there is nothing to race, and a port outside 1..65535
        // cannot form a socket address.
        if (addresses.size < 2 || port !in 1..65535) {
            return originalAddresses
        }
        // Move the first address of the other family to the second slot.
        val familyChange = (0 until addresses.size).firstOrNull { index ->
            (addresses[index] is Inet6Address) != (addresses.first() is Inet6Address)
        }
        // Index 0 never matches and index 1 is already in place, so only later hits move; for
        // [v6a, v6b, v4a] the hit is index 2 and the list becomes [v6a, v4a, v6b].
        if (familyChange != null && familyChange > 1) {
            addresses.add(1, addresses.removeAt(familyChange))
        }
        return race(addresses, originalAddresses)
    }

    private fun race(
        addresses: List<InetAddress>,
        originalAddresses: Array<InetAddress>,
    ): Array<InetAddress> {
        // Three seconds bounds the whole race, not each attempt.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(3)
        val channels = mutableListOf<SocketChannel>()
        try {
            Selector.open().use { selector ->
                val candidates = addresses.iterator()
                var pending = 0
                var nextAttempt = System.nanoTime()
                while (System.nanoTime() < deadline) {
                    // A new attempt starts when none is in flight, or when 250 ms have passed
                    // since the last one started.
                    if (candidates.hasNext() &&
                        (pending == 0 || System.nanoTime() >= nextAttempt)
                    ) {
                        val address = candidates.next()
                        val channel = SocketChannel.open()
                        channels += channel
                        try {
                            network.bindSocket(channel.socket())
                            channel.configureBlocking(false)
                            if (channel.connect(InetSocketAddress(address, port))) {
                                return arrayOf(address)
                            }
                            // The address is stored as the key attachment so the winner can be
                            // read back from its key.
                            channel.register(
                                selector,
                                SelectionKey.OP_CONNECT,
                                address,
                            )
                            pending++
                            nextAttempt = System.nanoTime() +
                                TimeUnit.MILLISECONDS.toNanos(250)
                        } catch (socketException: IOException) {
                            // A socket that fails to bind or start is dropped without being
                            // counted as pending.
                            channel.close()
                            continue
                        }
                    }
                    // With nothing in flight after the start step, every candidate has failed, so
                    // the loop exits to the fallback.
                    if (pending == 0) break
                    // Wake for the next staggered start while candidates remain, otherwise only at
                    // the deadline.
                    val wakeAt = if (candidates.hasNext()) {
                        minOf(nextAttempt, deadline)
                    } else {
                        deadline
                    }
                    // The timeout is at least 1 ms because select(0) would block with no timeout.
                    val timeout = TimeUnit.NANOSECONDS.toMillis(
                        wakeAt - System.nanoTime(),
                    ).coerceAtLeast(1)
                    selector.select(timeout)
                    val keys = selector.selectedKeys().iterator()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // The selector never clears its selected-key set, so each key is removed
                        // before it is handled.
                        keys.remove()
                        val channel = key.channel() as SocketChannel
                        try {
                            // A false result means the connect is still in progress, and the
                            // channel stays pending.
                            if (channel.finishConnect()) {
                                return arrayOf(
                                    key.attachment() as InetAddress,
                                )
                            }
                        } catch (connectError: IOException) {
                            channel.close()
                            // A failed connect frees its slot and resets the delay, so the next
                            // candidate starts on the next pass.
                            pending--
                            nextAttempt = System.nanoTime()
                        }
                    }
                }
            }
        } catch (raceError: IOException) {
            // Fall back to the resolved addresses.
        } finally {
            // Every opened channel is closed, including the winner, because only its address is
            // returned; errors from close are ignored.
            channels.forEach { channel -> runCatching<Unit> { channel.close() } }
        }
        return originalAddresses
    }
}
