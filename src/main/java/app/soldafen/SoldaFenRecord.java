/*
 * Immutable result of one measurement run. It holds context strings for the test, path and policy,
 * packet counters, latency figures as nullable Doubles, optional download and upload transfer
 * summaries, and run totals. Nothing is computed here: values are stored as passed, and toJson
 * renders them under snake_case keys behind a fixed schema and method version. equals, hashCode
 * and toString each cover every field in declaration order. A null Double or summary becomes an
 * explicit JSON null, while a null String is handed to put as it is.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoldaFenRecord {
    /**
     * Identity and context strings; the constructor checks only status, reason, outerTransport and
     * qualityPolicyHash for null, so the others may arrive as null.
     */
    public final String observationId;
    /**
     * A long timestamp written unchanged as measured_at_ms; no other field is derived from it
     * here.
     */
    public final long measuredAtMs;
    public final String testKind;
    public final String status;
    public final String reason;
    public final String band;
    public final String networkType;
    public final String gatewayId;
    public final String regionName;
    public final String outerTransport;
    public final String addressFamily;
    public final String endpointId;
    public final String comparisonGroup;
    public final String endpointSetDigest;
    /**
     * One of the four strings the constructor requires; equality on it, as on every String field,
     * is exact and case-sensitive.
     */
    public final String qualityPolicyHash;
    public final String routingContractHash;
    /**
     * Packet counters, stored exactly as the caller supplies them; no relation between them, such
     * as sent equalling received plus lost, is checked here.
     */
    public final int sentCount;
    public final int receivedOnTime;
    public final int lossCount;
    public final int maxMissingRun;
    public final int duplicateCount;
    public final int outOfOrderCount;
    public final int postDeadlineCount;
    /**
     * Latency figures where null means absent; null is kept distinct from 0.0 both in equals and
     * in the JSON output.
     */
    public final Double rttP50Ms;
    public final Double rttP95Ms;
    public final Double variationP95Ms;
    public final Double late300msRatio;
    /**
     * Per-direction transfer summaries; either may be null, and toJson then writes JSON null
     * instead of the summary's toJson output.
     */
    public final SoldaFenTransferSummary download;
    public final SoldaFenTransferSummary upload;
    public final Double loadedDownDeltaMs;
    public final Double loadedUpDeltaMs;
    /**
     * Primitive totals, so they can never be null and always appear in the JSON.
     */
    public final long durationMs;
    public final long applicationBytes;
    /**
     * Written as a JSON boolean and hashed with Boolean.hashCode, which gives 1231 for true and
     * 1237 for false.
     */
    public final boolean endpointLimited;

    /**
     * Takes all 34 values by position, and many neighbouring parameters share a type (String, int,
     * Double), so a swapped pair of arguments compiles and only shows up in the output.
     */
    public SoldaFenRecord(
        final String observationId,
        final long measuredAtMs,
        final String testKind,
        final String status,
        final String reason,
        final String band,
        final String networkType,
        final String gatewayId,
        final String regionName,
        final String outerTransport,
        final String addressFamily,
        final String endpointId,
        final String comparisonGroup,
        final String endpointSetDigest,
        final String qualityPolicyHash,
        final String routingContractHash,
        final int sentCount,
        final int receivedOnTime,
        final int lossCount,
        final int maxMissingRun,
        final int duplicateCount,
        final int outOfOrderCount,
        final int postDeadlineCount,
        final Double rttP50Ms,
        final Double rttP95Ms,
        final Double variationP95Ms,
        final Double late300msRatio,
        final SoldaFenTransferSummary download,
        final SoldaFenTransferSummary upload,
        final Double loadedDownDeltaMs,
        final Double loadedUpDeltaMs,
        final long durationMs,
        final long applicationBytes,
        final boolean endpointLimited
    ) {
        // Only these four checks run, before any field is assigned; every other argument,
        // including the nullable Doubles and summaries, is accepted as is.
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(outerTransport, "outerTransport");
        Intrinsics.checkNotNullParameter(qualityPolicyHash, "qualityPolicyHash");
        this.observationId = observationId;
        this.measuredAtMs = measuredAtMs;
        this.testKind = testKind;
        this.status = status;
        this.reason = reason;
        this.band = band;
        this.networkType = networkType;
        this.gatewayId = gatewayId;
        this.regionName = regionName;
        this.outerTransport = outerTransport;
        this.addressFamily = addressFamily;
        this.endpointId = endpointId;
        this.comparisonGroup = comparisonGroup;
        this.endpointSetDigest = endpointSetDigest;
        this.qualityPolicyHash = qualityPolicyHash;
        this.routingContractHash = routingContractHash;
        this.sentCount = sentCount;
        this.receivedOnTime = receivedOnTime;
        this.lossCount = lossCount;
        this.maxMissingRun = maxMissingRun;
        this.duplicateCount = duplicateCount;
        this.outOfOrderCount = outOfOrderCount;
        this.postDeadlineCount = postDeadlineCount;
        this.rttP50Ms = rttP50Ms;
        this.rttP95Ms = rttP95Ms;
        this.variationP95Ms = variationP95Ms;
        this.late300msRatio = late300msRatio;
        this.download = download;
        this.upload = upload;
        this.loadedDownDeltaMs = loadedDownDeltaMs;
        this.loadedUpDeltaMs = loadedUpDeltaMs;
        this.durationMs = durationMs;
        this.applicationBytes = applicationBytes;
        this.endpointLimited = endpointLimited;
    }

    /**
     * Builds a new JSONObject on each call, so callers may change the result without touching the
     * record. JSONException comes from put, which rejects a NaN or infinite value in any of the
     * Double fields.
     */
    public final JSONObject toJson() throws JSONException {
        // schema_version and method_version are constants added before the fields. String fields
        // go to put directly, and with org.json a null value removes the key, so a null String
        // leaves its key out rather than writing null.
        final JSONObject json = new JSONObject()
            .put("schema_version", 1)
            .put("method_version", "echo_v1-pilot1")
            .put("observation_id", this.observationId)
            .put("measured_at_ms", this.measuredAtMs)
            .put("test_kind", this.testKind)
            .put("status", this.status)
            .put("reason", this.reason)
            .put("band", this.band)
            .put("network_type", this.networkType)
            .put("gateway_id", this.gatewayId)
            .put("region_name", this.regionName)
            .put("outer_transport", this.outerTransport)
            .put("address_family", this.addressFamily)
            .put("endpoint_id", this.endpointId)
            .put("comparison_group", this.comparisonGroup)
            .put("endpoint_set_digest", this.endpointSetDigest)
            .put("quality_policy_hash", this.qualityPolicyHash)
            .put("routing_contract_hash", this.routingContractHash)
            .put("sent_count", this.sentCount)
            .put("received_on_time", this.receivedOnTime)
            .put("loss_count", this.lossCount)
            .put("max_missing_run", this.maxMissingRun)
            .put("duplicate_count", this.duplicateCount)
            .put("out_of_order_count", this.outOfOrderCount)
            .put("post_deadline_count", this.postDeadlineCount)
            .put("rtt_p50_ms", this.rttP50Ms == null ? JSONObject.NULL : this.rttP50Ms)
            .put("rtt_p95_ms", this.rttP95Ms == null ? JSONObject.NULL : this.rttP95Ms)
            .put("variation_p95_ms", this.variationP95Ms == null ? JSONObject.NULL : this.variationP95Ms)
            .put("late_300ms_ratio", this.late300msRatio == null ? JSONObject.NULL : this.late300msRatio)
            .put("download", this.download == null ? JSONObject.NULL : this.download.toJson())
            .put("upload", this.upload == null ? JSONObject.NULL : this.upload.toJson())
            .put("loaded_down_delta_ms", this.loadedDownDeltaMs == null ? JSONObject.NULL : this.loadedDownDeltaMs)
            .put("loaded_up_delta_ms", this.loadedUpDeltaMs == null ? JSONObject.NULL : this.loadedUpDeltaMs)
            .put("duration_ms", this.durationMs)
            .put("application_bytes", this.applicationBytes)
            .put("endpoint_limited", this.endpointLimited);
        // put returns the same JSONObject, so this check only confirms that the chain ended on the
        // object just built.
        Intrinsics.checkNotNullExpressionValue(json, "put(...)");
        return json;
    }

    /**
     * Two records are equal only when all 34 fields match. The boxed Doubles compare through
     * Double.equals, so NaN equals NaN, while 0.0 and -0.0 differ. download and upload compare
     * through SoldaFenTransferSummary.equals.
     */
    @Override
    public final boolean equals(final Object other) {
        // Identity short-circuits the field walk; the instanceof test rejects null and other
        // types, and since the class is final no subclass can break symmetry.
        if (this == other) return true;
        if (!(other instanceof SoldaFenRecord)) return false;
        return Intrinsics.areEqual(this.observationId, ((SoldaFenRecord) other).observationId) && this.measuredAtMs == ((SoldaFenRecord) other).measuredAtMs && Intrinsics.areEqual(this.testKind, ((SoldaFenRecord) other).testKind) && Intrinsics.areEqual(this.status, ((SoldaFenRecord) other).status) && Intrinsics.areEqual(this.reason, ((SoldaFenRecord) other).reason) && Intrinsics.areEqual(this.band, ((SoldaFenRecord) other).band) && Intrinsics.areEqual(this.networkType, ((SoldaFenRecord) other).networkType) && Intrinsics.areEqual(this.gatewayId, ((SoldaFenRecord) other).gatewayId) && Intrinsics.areEqual(this.regionName, ((SoldaFenRecord) other).regionName) && Intrinsics.areEqual(this.outerTransport, ((SoldaFenRecord) other).outerTransport) && Intrinsics.areEqual(this.addressFamily, ((SoldaFenRecord) other).addressFamily) && Intrinsics.areEqual(this.endpointId, ((SoldaFenRecord) other).endpointId) && Intrinsics.areEqual(this.comparisonGroup, ((SoldaFenRecord) other).comparisonGroup) && Intrinsics.areEqual(this.endpointSetDigest, ((SoldaFenRecord) other).endpointSetDigest) && Intrinsics.areEqual(this.qualityPolicyHash, ((SoldaFenRecord) other).qualityPolicyHash) && Intrinsics.areEqual(this.routingContractHash, ((SoldaFenRecord) other).routingContractHash) && this.sentCount == ((SoldaFenRecord) other).sentCount && this.receivedOnTime == ((SoldaFenRecord) other).receivedOnTime && this.lossCount == ((SoldaFenRecord) other).lossCount && this.maxMissingRun == ((SoldaFenRecord) other).maxMissingRun && this.duplicateCount == ((SoldaFenRecord) other).duplicateCount && this.outOfOrderCount == ((SoldaFenRecord) other).outOfOrderCount && this.postDeadlineCount == ((SoldaFenRecord) other).postDeadlineCount && Intrinsics.areEqual(this.rttP50Ms, ((SoldaFenRecord) other).rttP50Ms) && Intrinsics.areEqual(this.rttP95Ms, ((SoldaFenRecord) other).rttP95Ms) && Intrinsics.areEqual(this.variationP95Ms, ((SoldaFenRecord) other).variationP95Ms) && Intrinsics.areEqual(this.late300msRatio, ((SoldaFenRecord) other).late300msRatio) && Intrinsics.areEqual(this.download, ((SoldaFenRecord) other).download) && Intrinsics.areEqual(this.upload, ((SoldaFenRecord) other).upload) && Intrinsics.areEqual(this.loadedDownDeltaMs, ((SoldaFenRecord) other).loadedDownDeltaMs) && Intrinsics.areEqual(this.loadedUpDeltaMs, ((SoldaFenRecord) other).loadedUpDeltaMs) && this.durationMs == ((SoldaFenRecord) other).durationMs && this.applicationBytes == ((SoldaFenRecord) other).applicationBytes && this.endpointLimited == ((SoldaFenRecord) other).endpointLimited;
    }

    /**
     * Folds the fields in declaration order as result * 31 + fieldHash, starting from
     * observationId; for example, hashes 1 then 2 give 1 * 31 + 2 = 33, and int overflow simply
     * wraps.
     */
    @Override
    public final int hashCode() {
        // String fields are hashed directly, so this needs every String field to be non-null,
        // while equals, toJson and toString all accept nulls there.
        int result = this.observationId.hashCode();
        // Long.hashCode folds the high and low 32 bits with XOR, so timestamps that differ only in
        // their high bits still hash apart.
        result = result * 31 + Long.hashCode(this.measuredAtMs);
        result = result * 31 + this.testKind.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.reason.hashCode();
        result = result * 31 + this.band.hashCode();
        result = result * 31 + this.networkType.hashCode();
        result = result * 31 + this.gatewayId.hashCode();
        result = result * 31 + this.regionName.hashCode();
        result = result * 31 + this.outerTransport.hashCode();
        result = result * 31 + this.addressFamily.hashCode();
        result = result * 31 + this.endpointId.hashCode();
        result = result * 31 + this.comparisonGroup.hashCode();
        result = result * 31 + this.endpointSetDigest.hashCode();
        result = result * 31 + this.qualityPolicyHash.hashCode();
        result = result * 31 + this.routingContractHash.hashCode();
        // Integer.hashCode returns the value itself, so each counter adds straight into the
        // running sum.
        result = result * 31 + Integer.hashCode(this.sentCount);
        result = result * 31 + Integer.hashCode(this.receivedOnTime);
        result = result * 31 + Integer.hashCode(this.lossCount);
        result = result * 31 + Integer.hashCode(this.maxMissingRun);
        result = result * 31 + Integer.hashCode(this.duplicateCount);
        result = result * 31 + Integer.hashCode(this.outOfOrderCount);
        result = result * 31 + Integer.hashCode(this.postDeadlineCount);
        // Nullable boxed fields add 0 when null. Double.hashCode matches Double.equals, so NaN
        // values hash alike while 0.0 and -0.0 hash apart, keeping hashCode consistent with
        // equals.
        result = result * 31 + (this.rttP50Ms == null ? 0 : this.rttP50Ms.hashCode());
        result = result * 31 + (this.rttP95Ms == null ? 0 : this.rttP95Ms.hashCode());
        result = result * 31 + (this.variationP95Ms == null ? 0 : this.variationP95Ms.hashCode());
        result = result * 31 + (this.late300msRatio == null ? 0 : this.late300msRatio.hashCode());
        // Summaries contribute their own hashCode, which has to agree with
        // SoldaFenTransferSummary.equals for this class to keep the equals and hashCode contract.
        result = result * 31 + (this.download == null ? 0 : this.download.hashCode());
        result = result * 31 + (this.upload == null ? 0 : this.upload.hashCode());
        result = result * 31 + (this.loadedDownDeltaMs == null ? 0 : this.loadedDownDeltaMs.hashCode());
        result = result * 31 + (this.loadedUpDeltaMs == null ? 0 : this.loadedUpDeltaMs.hashCode());
        result = result * 31 + Long.hashCode(this.durationMs);
        result = result * 31 + Long.hashCode(this.applicationBytes);
        result = result * 31 + Boolean.hashCode(this.endpointLimited);
        return result;
    }

    @Override
    public final String toString() {
        // Lists every field, identifiers and hashes included, with nulls printed as null and
        // summaries shown through their own toString.
        return "SoldaFenRecord(observationId=" + this.observationId + ", measuredAtMs=" + this.measuredAtMs + ", testKind=" + this.testKind + ", status=" + this.status + ", reason=" + this.reason + ", band=" + this.band + ", networkType=" + this.networkType + ", gatewayId=" + this.gatewayId + ", regionName=" + this.regionName + ", outerTransport=" + this.outerTransport + ", addressFamily=" + this.addressFamily + ", endpointId=" + this.endpointId + ", comparisonGroup=" + this.comparisonGroup + ", endpointSetDigest=" + this.endpointSetDigest + ", qualityPolicyHash=" + this.qualityPolicyHash + ", routingContractHash=" + this.routingContractHash + ", sentCount=" + this.sentCount + ", receivedOnTime=" + this.receivedOnTime + ", lossCount=" + this.lossCount + ", maxMissingRun=" + this.maxMissingRun + ", duplicateCount=" + this.duplicateCount + ", outOfOrderCount=" + this.outOfOrderCount + ", postDeadlineCount=" + this.postDeadlineCount + ", rttP50Ms=" + this.rttP50Ms + ", rttP95Ms=" + this.rttP95Ms + ", variationP95Ms=" + this.variationP95Ms + ", late300msRatio=" + this.late300msRatio + ", download=" + this.download + ", upload=" + this.upload + ", loadedDownDeltaMs=" + this.loadedDownDeltaMs + ", loadedUpDeltaMs=" + this.loadedUpDeltaMs + ", durationMs=" + this.durationMs + ", applicationBytes=" + this.applicationBytes + ", endpointLimited=" + this.endpointLimited + ")";
    }
}
