/*
 * Checks whether a fixed sample video can be fetched and starts with real media data, and reports
 * a HealthOutcome with a short reason string. The first request posts a JSON player request
 * through the caller's EgressProbeAction and reads the playability status, video details and
 * stream list from the reply. From the video streams it takes the first URL, in BitrateComparator
 * order, that passes strict URL and expiry checks. It then fetches that URL and checks the
 * returned bytes by walking MP4 boxes or WebM EBML elements. Network or provider problems give
 * UNCONFIRMED; a reply that cannot be parsed or media that fails the check gives FAILED.
 */
package app.billing;

import app.android.control.HealthOutcome;
import app.welralio.ui.LayoutHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CanaryTargets {
    /**
     * The only video ids probeSample accepts; any other id is rejected before any request is made.
     */
    public static final List SAMPLE_VIDEO_IDS;

    static {
        SAMPLE_VIDEO_IDS = CollectionsKt.listOf("M7lc1UVf-VE", "aqz-KE-bpKQ");
    }

    /**
     * Every exit returns a Pair of a HealthOutcome and a reason code. Only the two fetch calls can
     * throw IOException here; JSON and URI errors met while parsing are caught and turned into
     * outcomes.
     */
    public static Pair probeSample(String videoId, EgressProbeAction action) throws IOException, URISyntaxException, JSONException {
        // The caller must pass one of SAMPLE_VIDEO_IDS, or this throws IllegalArgumentException.
        if (!SAMPLE_VIDEO_IDS.contains(videoId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // Builds the request body from the video id plus a context.client object naming a fixed
        // client and device, sent as UTF-8 bytes.
        String playerBody = LayoutHelper.jsonOf("videoId", videoId).put("context", new JSONObject()
                .put("client", LayoutHelper.jsonOfPair("clientName", "VISIONOS", "clientVersion", "1.02").put("hl", "en").put("deviceMake", "Apple").put("deviceModel", "RealityDevice17,1").put("osName", "visionOS").put("osVersion", "26.5.23O471")))
                .toString();
        Charset charset = Charsets.UTF_8;
        byte[] bodyBytes = playerBody.getBytes(charset);
        ServiceHttpResponse playerResponse = (ServiceHttpResponse) action.fetch(new URI("https://www.youtube.com/youtubei/v1/player?prettyPrint=false"), bodyBytes, 524288);
        HealthOutcome unconfirmed = HealthOutcome.UNCONFIRMED;
        // Any status other than exactly 200 counts as unconfirmed, not failed, because the network
        // path itself may be at fault.
        if (playerResponse.status != 200) {
            return new Pair(unconfirmed, "network_unconfirmed");
        }
        Object parsed;
        try {
            // A body that is not a JSON object is caught here, becomes null below, and is the only
            // case on this path that reports FAILED.
            parsed = new JSONObject(new String(playerResponse.body, charset));
        } catch (Throwable th) {
            parsed = ResultKt.createFailure(th);
        }
        JSONObject jsonObject = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
        HealthOutcome failed = HealthOutcome.FAILED;
        if (jsonObject == null) {
            return new Pair(failed, "invalid_response");
        }

        JSONObject playabilityStatus = jsonObject.optJSONObject("playabilityStatus");
        // A missing playabilityStatus object or status field gives null or an empty string,
        // neither of which matches the checks below.
        String statusString = playabilityStatus != null ? playabilityStatus.optString("status") : null;
        // A sign-in demand is told apart from other non-OK statuses so callers can see the
        // provider, not the tunnel, refused the sample.
        if (Intrinsics.areEqual(statusString, "LOGIN_REQUIRED")) {
            return new Pair(unconfirmed, "provider_unconfirmed");
        }
        if (!Intrinsics.areEqual(statusString, "OK")) {
            return new Pair(unconfirmed, "canary_unavailable");
        }

        JSONObject videoDetails = jsonObject.optJSONObject("videoDetails");
        // The reply must describe the same video that was asked for; a missing videoDetails
        // compares null against the id and fails.
        if (!Intrinsics.areEqual(videoDetails != null ? videoDetails.optString("videoId") : null, videoId)) {
            return new Pair(unconfirmed, "canary_unavailable");
        }

        JSONObject streamingData = jsonObject.optJSONObject("streamingData");
        if (streamingData == null) {
            return new Pair(unconfirmed, "canary_unavailable");
        }

        ArrayList streamCandidates = new ArrayList();
        // Merges both stream arrays into one list in order: all of formats, then all of
        // adaptiveFormats. A missing array adds nothing, and entries that are not objects are
        // skipped.
        for (String key : CollectionsKt.listOf("formats", "adaptiveFormats")) {
            JSONArray formatArray = streamingData.optJSONArray(key);
            IntRange indices = RangesKt.until(0, formatArray != null ? formatArray.length() : 0);
            ArrayList formatObjects = new ArrayList();
            IntIterator indexIterator = indices.iterator();
            while (indexIterator.hasNext()) {
                int index = indexIterator.nextInt();
                JSONObject format = formatArray != null ? formatArray.optJSONObject(index) : null;
                if (format != null) {
                    formatObjects.add(format);
                }
            }
            CollectionsKt.toCollection(formatObjects, streamCandidates);
        }

        ArrayList streamsFilteredByVideoMime = new ArrayList();
        for (Object candidate : streamCandidates) {
            String mimeType = ((JSONObject) candidate).optString("mimeType");
            // Keeps only video streams; the mime type is cut at the first ';', so "video/webm;
            // codecs=..." matches as "video/webm", while audio or other types are dropped.
            if (SetsKt.setOf("video/mp4", "video/webm").contains(StringsKt.substringBefore(mimeType, ';', mimeType))) {
                streamsFilteredByVideoMime.add(candidate);
            }
        }

        // Candidates are tried in BitrateComparator order, and the loop stops at the first one
        // whose URL passes every check.
        java.util.List sortedStreams = CollectionsKt.sortedWith(streamsFilteredByVideoMime, new BitrateComparator());
        URI mediaUri = null;
        for (Object stream : sortedStreams) {
            String urlString = ((JSONObject) stream).optString("url");
            // The clock is read again for each candidate, so the expiry check below always uses
            // the current second.
            long epochSeconds = System.currentTimeMillis() / 1000;

            Object elementResult;
            try {
                URI uri = new URI(urlString);
                // The length limit is checked only after parsing, so a malformed URL is rejected
                // by the URI constructor before it.
                if (urlString.length() > 8192) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!Intrinsics.areEqual(uri.getScheme(), "https")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (uri.getRawUserInfo() != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (uri.getFragment() != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // getPort returns -1 when no port is written, so only the default port or an
                // explicit 443 is allowed.
                if (!SetsKt.setOf(-1, 443).contains(uri.getPort())) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                String host = uri.getHost();
                // The host must end with the fixed suffix (case-sensitive) and the raw path must
                // be exactly /videoplayback; any other URL is rejected.
                if (host != null && StringsKt.endsWith(host, ".googlevideo.com", false) && Intrinsics.areEqual(uri.getRawPath(), "/videoplayback")) {
                    String rawQuery = uri.getRawQuery();
                    if (rawQuery == null) {
                        rawQuery = "";
                    }

                    // Exactly one expire parameter is accepted
                    String expireParam = null;
                    boolean found = false;
                    for (String part : StringsKt.split(rawQuery, new char[]{'&'}, false, 0)) {
                        if (!StringsKt.startsWith(part, "expire=", false)) {
                            continue;
                        }
                        // A second expire= part clears the earlier match, so a query with
                        // duplicate expire parameters is rejected just like one with none.
                        if (found) {
                            expireParam = null;
                            break;
                        }
                        expireParam = part;
                        found = true;
                    }

                    // Takes the text after the first '='; a non-numeric value gives null and is
                    // rejected.
                    Long expiresAt = expireParam != null ? StringsKt.toLongOrNull(StringsKt.substringAfter(expireParam, '=', expireParam)) : null;
                    // The link must stay valid for more than 30 more seconds: with the clock at
                    // 1000, expire=1031 passes and expire=1030 fails.
                    if (expiresAt == null || expiresAt.longValue() <= epochSeconds + 30) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    elementResult = uri;
                } else {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            } catch (Throwable th) {
                elementResult = ResultKt.createFailure(th);
            }

            // Any failed check above became a Result.Failure, which turns into null here, so the
            // loop moves on to the next candidate.
            URI uriResult = (URI) (elementResult instanceof Result.Failure ? null : elementResult);
            if (uriResult == null) {
                continue;
            }

            mediaUri = uriResult;
            break;
        }

        // Reached when no candidate URL passed, including when the filtered list was empty.
        if (mediaUri == null) {
            return new Pair(unconfirmed, "canary_unavailable");
        }

        ServiceHttpResponse mediaResponse = (ServiceHttpResponse) action.fetch(mediaUri, null, 32768);
        // 206 is accepted as well, since the server may answer with partial content.
        if (!SetsKt.setOf(200, 206).contains(mediaResponse.status)) {
            return new Pair(unconfirmed, "media_unconfirmed");
        }

        byte[] data = mediaResponse.body;
        boolean valid;
        // A body under 16384 bytes fails without being parsed. Otherwise the trimmed Content-Type,
        // without parameters, picks the parser, and any other type fails.
        if (data.length >= 16384) {
            String contentTypeHeader = (String) mediaResponse.headers.get("content-type");
            String mimeType = contentTypeHeader != null ? StringsKt.trim(StringsKt.substringBefore(contentTypeHeader, ';', contentTypeHeader)).toString() : null;
            if (Intrinsics.areEqual(mimeType, "video/mp4")) {
                Object mp4Result;
                try {
                    boolean mp4Valid = false;
                    int offset = 0;
                    boolean seenFileType = false;
                    // Walks the top-level boxes: an ftyp box first, then an mdat box with non-zero payload
                    boxes:
                    while (offset + 8 <= data.length) {
                        // Box size is the first four bytes read big-endian and masked to an
                        // unsigned 32-bit value.
                        long boxSize = ByteBuffer.wrap(data, offset, data.length - offset).getInt() & 0xffffffffL;
                        String boxType = new String(data, offset + 4, 4, Charsets.US_ASCII);
                        // Size 1 means a 64-bit size follows the type, so the header is 16 bytes
                        // instead of 8.
                        int headerSize = boxSize == 1L ? 16 : 8;
                        int bodyStart = offset + headerSize;
                        // This stops the walk before the 64-bit size is read when the header would
                        // run past the downloaded bytes.
                        if (bodyStart > data.length) {
                            break;
                        }
                        // Size 0 means the box runs to the end of the data.
                        if (boxSize == 0L) {
                            boxSize = data.length - offset;
                        } else if (boxSize == 1L) {
                            boxSize = ByteBuffer.wrap(data, offset + 8, 8).getLong();
                        }
                        // A size smaller than its own header would never move the offset forward,
                        // so the walk stops.
                        if (boxSize < headerSize) {
                            break;
                        }
                        // This guard keeps offset + boxSize from overflowing a long.
                        if (boxSize > Long.MAX_VALUE - offset) {
                            break;
                        }
                        long boxEnd = offset + boxSize;
                        // The first box must be ftyp with at least the major brand and minor
                        // version (headerSize + 8 bytes). Its size must be a multiple of 4 and it
                        // must end inside the data. For example, an ftyp of size 24 at offset 0
                        // moves the walk to offset 24.
                        if (!seenFileType) {
                            if (!boxType.equals("ftyp")) {
                                break;
                            }
                            if (boxSize < headerSize + 8) {
                                break;
                            }
                            if (boxSize % 4 != 0L) {
                                break;
                            }
                            if (boxEnd > data.length) {
                                break;
                            }

                            // The major brand must be printable ASCII
                            IntRange brand = RangesKt.until(bodyStart, bodyStart + 4);
                            if (!((Object) brand instanceof Collection) || !((Collection) (Object) brand).isEmpty()) {
                                IntIterator brandIterator = brand.iterator();
                                while (brandIterator.hasNext()) {
                                    byte b = data[brandIterator.nextInt()];
                                    if (32 > b || b >= 127) {
                                        break boxes;
                                    }
                                }
                            }

                            seenFileType = true;
                        } else if (boxType.equals("mdat")) {
                            // The payload is clipped to the bytes actually received, since a 32
                            // KiB read usually cuts a large mdat short.
                            int payloadEnd = (int) Math.min(boxEnd, data.length);
                            // This needs at least 1024 received payload bytes, at least one of
                            // them non-zero. For example, an mdat with a 64-bit size at offset
                            // 1024 has its body at 1040; in 32768 bytes that leaves 31728 bytes to
                            // scan.
                            if (payloadEnd - bodyStart >= 1024) {
                                IntRange payload = RangesKt.until(bodyStart, payloadEnd);
                                if (!((Object) payload instanceof Collection) || !((Collection) (Object) payload).isEmpty()) {
                                    IntIterator payloadIterator = payload.iterator();
                                    while (payloadIterator.hasNext()) {
                                        if (data[payloadIterator.nextInt()] != 0) {
                                            mp4Valid = true;
                                            break boxes;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        // A box that ends past the received data cannot be skipped, so the walk
                        // stops without success.
                        if (boxEnd > data.length) {
                            break;
                        }
                        offset = (int) boxEnd;
                    }
                    mp4Result = Boolean.valueOf(mp4Valid);
                } catch (Throwable th) {
                    mp4Result = ResultKt.createFailure(th);
                }
                // Any exception in the walk, such as a bad index, counts as invalid media instead
                // of escaping.
                valid = (Boolean) (mp4Result instanceof Result.Failure ? Boolean.FALSE : mp4Result);
            } else if (Intrinsics.areEqual(mimeType, "video/webm")) {
                Object webmResult;
                try {
                    boolean webmValid = false;
                    webm:
                    {
                        // EBML header element
                        SampleElement header = GatewayConfigKt.readEbmlElement(data, 0, data.length);
                        // A null element means the bytes at that position could not be read as an
                        // element within the limit.
                        if (header == null) {
                            break webm;
                        }
                        if (header.id != 440786851L) {
                            break webm;
                        }
                        if (header.unknownSize) {
                            break webm;
                        }
                        long headerEnd = header.end;
                        if (headerEnd > data.length) {
                            break webm;
                        }

                        int position = header.dataStart;
                        boolean docTypeWebm = false;
                        // Walks the header's children up to its end. Each must be known-size and
                        // inside the data; if DocType appears more than once, the last one
                        // decides.
                        while (position < headerEnd) {
                            SampleElement child = GatewayConfigKt.readEbmlElement(data, position, headerEnd);
                            if (child == null) {
                                break webm;
                            }
                            if (child.unknownSize) {
                                break webm;
                            }
                            long childEnd = child.end;
                            if (childEnd > data.length) {
                                break webm;
                            }
                            // DocType element
                            if (child.id == 17026L) {
                                int start = child.dataStart;
                                // The DocType content must be exactly the ASCII text "webm"; for
                                // example, "matroska" leaves docTypeWebm false.
                                docTypeWebm = new String(data, start, (int) (childEnd - start), Charsets.US_ASCII).equals("webm");
                            }
                            position = (int) childEnd;
                        }

                        if (!docTypeWebm) {
                            break webm;
                        }
                        // Segment element following the header
                        SampleElement segment = GatewayConfigKt.readEbmlElement(data, (int) headerEnd, Long.MAX_VALUE);
                        if (segment == null) {
                            break webm;
                        }
                        long segmentEnd = segment.end;
                        if (segment.id != 408125543L) {
                            break webm;
                        }
                        int clusterPosition = segment.dataStart;
                        // The scan is bounded by both the segment end and the received bytes.
                        while (clusterPosition < Math.min(segmentEnd, data.length)) {
                            SampleElement child = GatewayConfigKt.readEbmlElement(data, clusterPosition, segmentEnd);
                            if (child == null) {
                                break webm;
                            }
                            // Cluster element carrying media blocks
                            if (child.id == 524531317L && GatewayConfigKt.hasMediaPayload(data, child.dataStart, child.end, 0)) {
                                webmValid = true;
                                break webm;
                            }
                            // Any other element must end inside the data and be known-size before
                            // the scan can step past it; otherwise the check fails.
                            long childEnd = child.end;
                            if (childEnd > data.length) {
                                break webm;
                            }
                            if (child.unknownSize) {
                                break webm;
                            }
                            clusterPosition = (int) childEnd;
                        }
                    }
                    webmResult = Boolean.valueOf(webmValid);
                } catch (Throwable th) {
                    webmResult = ResultKt.createFailure(th);
                }
                valid = (Boolean) (webmResult instanceof Result.Failure ? Boolean.FALSE : webmResult);
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }

        // Short bodies, wrong content types, failed structure checks and parse exceptions all end
        // here as FAILED.
        if (!valid) {
            return new Pair(failed, "invalid_media");
        }
        HealthOutcome passed = HealthOutcome.PASSED;
        return new Pair(passed, "sample_passed");
    }
}
