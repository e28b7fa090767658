/*
 * Runs one timed egress DNS attempt and returns its latency in milliseconds with a completion
 * timestamp. Attempts are staggered by index. The index equal to the plain server count takes the
 * HTTPS path, and the others each query a plain server chosen by rotation. When
 * config.egressEnabled is set, every attempt measures one fixed gateway resolver instead. The
 * session's started flag is shared by sibling attempts: the first success sets it, and any attempt
 * that checks it afterwards gives up with CancellationException.
 */
package app.billing;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

import app.api.DispatchTask;
import kotlin.random.Random;
import kotlin.Unit;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.ResultKt;

public final class EgressAttempt implements Callable {
    public final ServiceHealthTransport config;
    /**
     * Rotation start for choosing a plain server; it is unboxed in the plain branch, so it must be
     * non-null there.
     */
    public final Integer offset;
    public final ServiceHealthSample session;
    public final int index;

    public EgressAttempt(int i, ServiceHealthSample serviceHealthSample, ServiceHealthTransport probeConfig, Integer num) {
        this.index = i;
        this.session = serviceHealthSample;
        this.config = probeConfig;
        this.offset = num;
    }

    @Override
    public final Object call() throws IOException, InterruptedException, NoSuchAlgorithmException {
        long latencyMillis;
        // The attempt one past the last plain DNS server goes over HTTPS
        boolean isHttpsAttempt = this.index == DnsLatencyProbe.dnsServers.size();
        // Index 0 starts at once and index 2 after 300 ms, while the HTTPS attempt always waits
        // 150 ms and so starts alongside index 1.
        long delayMillis = isHttpsAttempt ? 150L : this.index * 150L;
        if (delayMillis > 0) {
            Thread.sleep(delayMillis);
        }
        ServiceHealthSample serviceHealthSample = this.session;
        serviceHealthSample.throttle.throwIfCancelled();
        AtomicBoolean atomicBoolean = serviceHealthSample.started;
        if (atomicBoolean.get()) {
            throw new CancellationException("Egress already qualified");
        }
        if (this.config.egressEnabled) {
            ServiceProbe attempt = serviceHealthSample.throttle;
            latencyMillis = DnsLatencyProbe.measureDnsLatency(attempt, "resolver.gateway.vpn.example", true);
        } else if (isHttpsAttempt) {
            ServiceProbe attempt = serviceHealthSample.throttle;
            long nanoTime = System.nanoTime();
            // A random ID in 0..65535, passed again to verifyProbeResponse so the answer is
            // matched to this query.
            int queryId = Random.Default.nextInt(65536);
            byte[] dnsQuery = DnsLatencyProbe.buildDnsQuery(queryId);
            PooledConnection connection = attempt.open(443, "1.1.1.1");
            ProbeTlsChannel tlsChannel;
            OutputStream outputStream;
            try {
                SSLContext context = SSLContext.getDefault();
                // If building the TLS channel fails, the raw connection is still open, so the
                // catch below closes it.
                tlsChannel = new ProbeTlsChannel(connection, "cloudflare-dns.com", context, new DispatchTask(0, attempt, ServiceProbe.class, "check", "check()V", 0, 6));
                outputStream = tlsChannel.outputStream;
            } catch (Throwable e) {
                // Close the raw connection, keeping a failure to close as suppressed
                Object closeResult;
                try {
                    connection.close();
                    closeResult = Unit.INSTANCE;
                } catch (Throwable closeError) {
                    closeResult = ResultKt.createFailure(closeError);
                }
                Throwable suppressed = t2.f_2.a(closeResult);
                if (suppressed != null) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            try {
                // An HTTP/1.1 POST with a binary DNS message body; Content-Length is the query
                // size, and Connection: close asks the server to end the stream after one reply.
                byte[] bytes = ("POST /dns-query HTTP/1.1\r\nHost: cloudflare-dns.com\r\nAccept: application/dns-message\r\nContent-Type: application/dns-message\r\nAccept-Encoding: identity\r\nConnection: close\r\nContent-Length: " + dnsQuery.length + "\r\n\r\n").getBytes(Charsets.US_ASCII);
                outputStream.write(bytes);
                outputStream.write(dnsQuery);
                outputStream.flush();
                ServiceHttpResponse response = GatewayConfigKt.readProbeResponse(tlsChannel.inputStream, 4097, new DispatchTask(0, attempt, ServiceProbe.class, "check", "check()V", 0, 7));
                String contentType;
                // Only the media type before any ';' is compared, trimmed and case-insensitively,
                // so "Application/DNS-Message; x=1" passes, while a missing header or a non-200
                // status fails.
                if (response.status != 200 || (contentType = (String) response.headers.get("content-type")) == null || !StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString().equalsIgnoreCase("application/dns-message")) {
                    throw new IllegalStateException("Gateway HTTPS DNS response is invalid");
                }
                DnsLatencyProbe.verifyProbeResponse(queryId, response.body);
                attempt.throwIfCancelled();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // closeFinally closes the channel, and if closing also fails, it adds that
                    // error as suppressed to the one rethrown.
                    CloseableKt.closeFinally(tlsChannel, e);
                }
            }
            tlsChannel.close();
            // Whole milliseconds with a floor of 1: a 0.4 ms round trip divides to 0 and is
            // reported as 1.
            latencyMillis = Math.max(1L, (System.nanoTime() - nanoTime) / 1000000);
        } else {
            // floorMod keeps the index in range even when the sum is negative; for example, offset
            // 4, index 1 and 3 servers pick server 2.
            int serverIndex = Math.floorMod(this.offset.intValue() + this.index, DnsLatencyProbe.dnsServers.size());
            ServiceProbe attempt = serviceHealthSample.throttle;
            latencyMillis = DnsLatencyProbe.measureDnsLatency(attempt, (String) DnsLatencyProbe.dnsServers.get(serverIndex), false);
        }
        EgressResult egressResult = new EgressResult(latencyMillis, System.nanoTime());
        // Set only after a full success, so siblings that reach the check above later quit.
        atomicBoolean.set(true);
        return egressResult;
    }
}
