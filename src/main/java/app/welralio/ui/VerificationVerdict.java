/*
 * Immutable snapshot of a verification verdict for one VPN session: its per-check requirements,
 * lists of missing, failed and unavailable check names, and two queries over them. isFreshPassFor
 * looks for exactly one requirement of a check type and accepts it only if it passed, came from
 * the expected evidence source and has parseable timestamps inside a fixed window around a
 * supplied clock. isAwaitingAttestation decides whether an unverified pending verdict with no
 * failures is waiting only on attestation sources that are unavailable. Equality, hashing and text
 * form cover every field.
 */
package app.welralio.ui;

import app.log.MessagingHelpers;
import app.util.CommonUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public final class VerificationVerdict {
    public final String vpnSessionID;
    public final int sessionGeneration;
    public final Integer networkGeneration;
    public final boolean verified;
    public final String state;
    public final String profileRef;
    public final String profileRefType;
    public final String trafficScope;
    public final String routeMode;
    public final String ruleVersion;
    public final String routingContractHash;
    public final String sessionBindingHash;
    public final String gatewayID;
    public final String verifiedAt;
    public final String expiresAt;
    /**
     * Both queries read the elements as VerificationRequirement, so any other element type fails
     * with ClassCastException.
     */
    public final ArrayList requirements;
    /**
     * The three check lists are stored as Object and cast to List, Collection or Iterable when
     * read; missingChecks elements are cast to String.
     */
    public final Object missingChecks;
    public final Object failedChecks;
    public final Object unavailableChecks;

    public VerificationVerdict(String vpnSessionID, int sessionGeneration, Integer networkGeneration, boolean verified, String state, String profileRef, String profileRefType, String trafficScope, String routeMode, String ruleVersion, String routingContractHash, String sessionBindingHash, String gatewayID, String verifiedAt, String expiresAt, ArrayList requirements, List missingChecks, List failedChecks, List unavailableChecks) {
        // Only vpnSessionID is null-checked, yet equals calls equals directly on state, profileRef
        // and the other non-nullable Strings and on every list, so those must be non-null as well.
        Intrinsics.checkNotNullParameter(vpnSessionID, "vpnSessionID");
        this.vpnSessionID = vpnSessionID;
        this.sessionGeneration = sessionGeneration;
        this.networkGeneration = networkGeneration;
        this.verified = verified;
        this.state = state;
        this.profileRef = profileRef;
        this.profileRefType = profileRefType;
        this.trafficScope = trafficScope;
        this.routeMode = routeMode;
        this.ruleVersion = ruleVersion;
        this.routingContractHash = routingContractHash;
        this.sessionBindingHash = sessionBindingHash;
        this.gatewayID = gatewayID;
        this.verifiedAt = verifiedAt;
        this.expiresAt = expiresAt;
        this.requirements = requirements;
        this.missingChecks = missingChecks;
        this.failedChecks = failedChecks;
        this.unavailableChecks = unavailableChecks;
    }

    public static final boolean isFreshPassFor(VerificationVerdict verificationVerdict, Instant now, String checkType, String evidenceSource) {
        ArrayList requirementList = verificationVerdict.requirements;
        // Only a requirement that is the single one of its check type counts
        VerificationRequirement verificationRequirement = null;
        boolean found = false;
        int size = requirementList.size();
        for (int index = 0; index < size; index++) {
            VerificationRequirement candidate = (VerificationRequirement) requirementList.get(index);
            // Requirements of other check types are skipped.
            if (!candidate.checkType.equals(checkType)) {
                continue;
            }
            // A second match clears the pick and stops the loop, so a duplicated check type always
            // yields false.
            if (found) {
                verificationRequirement = null;
                break;
            }
            found = true;
            verificationRequirement = candidate;
        }
        // status must be exactly "passed", and evidenceSource must equal the argument, where two
        // nulls also count as equal.
        if (verificationRequirement == null || !verificationRequirement.status.equals("passed") || !Intrinsics.areEqual(verificationRequirement.evidenceSource, evidenceSource)) {
            return false;
        }
        Object observed;
        // Any parse failure, a null text included, becomes a Result.Failure and then null, so a
        // bad timestamp makes the method return false instead of throwing.
        try {
            observed = Instant.parse(verificationRequirement.observedAt);
        } catch (Throwable th) {
            observed = MessagingHelpers.toFailure(th);
        }
        Instant observedTime = (Instant) (observed instanceof Result.Failure ? null : observed);
        if (observedTime == null) {
            return false;
        }
        Object expires;
        try {
            expires = Instant.parse(verificationRequirement.expiresAt);
        } catch (Throwable th2) {
            expires = MessagingHelpers.toFailure(th2);
        }
        Instant expiryTime = (Instant) (expires instanceof Result.Failure ? null : expires);
        if (expiryTime == null) {
            return false;
        }
        // Four conditions: observed no later than 60 s after now, expiry still ahead of now,
        // expiry after observation, and a lifetime of at most 900 s. Example: with now T,
        // observedAt T+30s and expiresAt T+600s pass with a 570 s lifetime; expiresAt T+1200s
        // fails at 1170 s.
        return observedTime.compareTo(now.plusSeconds(60L)) <= 0 && expiryTime.compareTo(now) > 0 && expiryTime.compareTo(observedTime) > 0 && expiryTime.compareTo(observedTime.plusSeconds(900L)) <= 0;
    }

    public final boolean isAwaitingAttestation() {
        // A verified verdict, a state other than "pending", or any failed check rules the wait out
        // at once.
        if (this.verified || !this.state.equals("pending") || !((List) this.failedChecks).isEmpty()) {
            return false;
        }
        // With nothing missing, it counts as waiting only when at least one check is listed as
        // unavailable.
        if (((List) this.missingChecks).isEmpty() && !((Collection) this.unavailableChecks).isEmpty()) {
            return true;
        }
        // Nothing missing and nothing unavailable leaves nothing to wait for.
        if (((Collection) this.missingChecks).isEmpty()) {
            return false;
        }
        // Every missing check has to be waiting on an unavailable attestation source
        Iterator it = ((Iterable) this.missingChecks).iterator();
        while (it.hasNext()) {
            String missingCheck = (String) it.next();
            ArrayList requirementList = this.requirements;
            // With no requirements at all, no missing check can be covered, so the first missing
            // name returns false.
            if (requirementList.isEmpty()) {
                return false;
            }
            boolean covered = false;
            int size = requirementList.size();
            for (int index = 0; index < size; index++) {
                VerificationRequirement verificationRequirement = (VerificationRequirement) requirementList.get(index);
                // A cover needs the same check type, status "missing" and reasonCode
                // "attestation_source_unavailable"; the loop stops at the first such requirement.
                if (verificationRequirement.checkType.equals(missingCheck) && verificationRequirement.status.equals("missing") && Intrinsics.areEqual(verificationRequirement.reasonCode, "attestation_source_unavailable")) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                return false;
            }
        }
        // Example: missingChecks [a, b] with a covered but b carrying another reasonCode returns
        // false at b; if both are covered, the result is true.
        return true;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof VerificationVerdict)) {
                return false;
            }
            VerificationVerdict verificationVerdict = (VerificationVerdict) obj;
            // The nullable fields networkGeneration, gatewayID, verifiedAt and expiresAt go
            // through areEqual; every other reference field calls equals directly.
            return Intrinsics.areEqual(this.vpnSessionID, verificationVerdict.vpnSessionID) && this.sessionGeneration == verificationVerdict.sessionGeneration && Intrinsics.areEqual(this.networkGeneration, verificationVerdict.networkGeneration) && this.verified == verificationVerdict.verified && this.state.equals(verificationVerdict.state) && this.profileRef.equals(verificationVerdict.profileRef) && this.profileRefType.equals(verificationVerdict.profileRefType) && this.trafficScope.equals(verificationVerdict.trafficScope) && this.routeMode.equals(verificationVerdict.routeMode) && this.ruleVersion.equals(verificationVerdict.ruleVersion) && this.routingContractHash.equals(verificationVerdict.routingContractHash) && this.sessionBindingHash.equals(verificationVerdict.sessionBindingHash) && Intrinsics.areEqual(this.gatewayID, verificationVerdict.gatewayID) && Intrinsics.areEqual(this.verifiedAt, verificationVerdict.verifiedAt) && Intrinsics.areEqual(this.expiresAt, verificationVerdict.expiresAt) && this.requirements.equals(verificationVerdict.requirements) && this.missingChecks.equals(verificationVerdict.missingChecks) && this.failedChecks.equals(verificationVerdict.failedChecks) && this.unavailableChecks.equals(verificationVerdict.unavailableChecks);
        }
        return true;
    }

    public final int hashCode() {
        // The running value goes through the CommonUtils helpers for the int, boolean and String
        // fields in declaration order, each call with 31, and each null nullable field adds 0.
        int hashCombineWithInt = CommonUtils.hashCombineWithInt(this.sessionGeneration, this.vpnSessionID.hashCode() * 31, 31);
        Integer generation = this.networkGeneration;
        int hashWithString = CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithString(CommonUtils.hashWithBoolean((hashCombineWithInt + (generation == null ? 0 : generation.hashCode())) * 31, 31, this.verified), 31, this.state), 31, this.profileRef), 31, this.profileRefType), 31, this.trafficScope), 31, this.routeMode), 31, this.ruleVersion), 31, this.routingContractHash), 31, this.sessionBindingHash);
        String gateway = this.gatewayID;
        int hashCode = (hashWithString + (gateway == null ? 0 : gateway.hashCode())) * 31;
        String verifiedTime = this.verifiedAt;
        int hashCode2 = (hashCode + (verifiedTime == null ? 0 : verifiedTime.hashCode())) * 31;
        String expiryTime = this.expiresAt;
        // The four lists close the chain in declaration order, each added after the previous total
        // is multiplied by 31.
        return this.unavailableChecks.hashCode() + ((this.failedChecks.hashCode() + ((this.missingChecks.hashCode() + ((this.requirements.hashCode() + ((hashCode2 + (expiryTime != null ? expiryTime.hashCode() : 0)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The label reads VerificationVerdictSnapshot, not the class name.
        return "VerificationVerdictSnapshot(vpnSessionID=" + this.vpnSessionID + ", sessionGeneration=" + this.sessionGeneration + ", networkGeneration=" + this.networkGeneration + ", verified=" + this.verified + ", state=" + this.state + ", profileRef=" + this.profileRef + ", profileRefType=" + this.profileRefType + ", trafficScope=" + this.trafficScope + ", routeMode=" + this.routeMode + ", ruleVersion=" + this.ruleVersion + ", routingContractHash=" + this.routingContractHash + ", sessionBindingHash=" + this.sessionBindingHash + ", gatewayID=" + this.gatewayID + ", verifiedAt=" + this.verifiedAt + ", expiresAt=" + this.expiresAt + ", requirements=" + this.requirements + ", missingChecks=" + this.missingChecks + ", failedChecks=" + this.failedChecks + ", unavailableChecks=" + this.unavailableChecks + ")";
    }
}
