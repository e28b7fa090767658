/*
 * Loads either one access award or a page of awards and hands the outcome to an
 * AwardHistoryRenderer. When awardId is set, it fetches that award and checks it against
 * expectedUserId. Otherwise it requests 25 awards starting at offset and parses the page's items
 * against the same user. Any error is wrapped as a Kotlin Result failure, so the renderer always
 * receives one result value: either the JSON response or the failure. The renderer is posted
 * through runOnUiGuarded, keyed by the request token's generation and tenant id.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.access.AwardParser;
import app.api.ApiClient;
import app.api.BillingApi;
import app.welralio.android.WelraLioMainActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * invoke only reads the fields below; most of them are passed through unchanged to the renderer.
 */
public final class AccessAwardsLoader implements Function0 {
    public final WelraLioMainActivity activity;
    public final AccountOperationToken requestToken;
    public final String awardId;
    public final String expectedUserId;
    public final int offset;
    public final AlertDialog dialog;
    public final int loadGeneration;
    public final Ref.IntRef stateRef;
    public final LinearLayout listContainer;
    /**
     * This list is shared with the renderer; invoke never modifies it.
     */
    public final ArrayList loadedAwards;
    public final TextView statusText;

    public AccessAwardsLoader(WelraLioMainActivity activity, AccountOperationToken requestToken, String awardId,
            String expectedUserId, int offset, AlertDialog dialog, int loadGeneration, Ref.IntRef stateRef,
            LinearLayout listContainer, ArrayList loadedAwards, TextView statusText) {
        this.activity = activity;
        this.requestToken = requestToken;
        this.awardId = awardId;
        this.expectedUserId = expectedUserId;
        this.offset = offset;
        this.dialog = dialog;
        this.loadGeneration = loadGeneration;
        this.stateRef = stateRef;
        this.listContainer = listContainer;
        this.loadedAwards = loadedAwards;
        this.statusText = statusText;
    }

    @Override
    public final Object invoke() {
        AtomicLong requestIds = WelraLioMainActivity.nextRequestId;
        String expectedUserId = this.expectedUserId;
        WelraLioMainActivity activity = this.activity;
        String awardId = this.awardId;
        int offset = this.offset;
        Object result;
        try {
            if (awardId != null) {
                JSONObject award = activity.apiClients().billing.getAward(awardId);
                result = award;
                // result is assigned before the check. If checkAwardResponse throws, the catch
                // replaces result with a failure, so a mismatched award never reaches the renderer
                // as a success.
                AwardParser.checkAwardResponse(expectedUserId, awardId, award);
            } else {
                BillingApi billingApi = activity.apiClients().billing;
                // The offset must lie in 0..100000. For example, an offset of 100001 throws here
                // and becomes a failure result before any request is sent.
                if (offset < 0 || offset >= 100001) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String path = "/v1/billing/access-awards?limit=25&offset=" + offset;
                JSONObject page = ApiClient.requestWithDefaults$default(billingApi.http, "GET", billingApi.baseUrl, path, null, null, null,
                        null, 504);
                result = page;
                // The return value of parseItems is discarded. The call acts only as a validation
                // step, and the renderer receives the raw page object.
                AwardParser.parseItems(expectedUserId, page);
            }
        } catch (Throwable error) {
            // Catching Throwable means that errors, not only exceptions, become failure results
            // instead of escaping invoke.
            result = ResultKt.createFailure(error);
        }
        AwardHistoryRenderer awardsResult = new AwardHistoryRenderer(dialog, loadGeneration, stateRef, listContainer, result,
                awardId, activity, offset, loadedAwards, expectedUserId, statusText, requestToken);
        // The renderer is not run directly. It is posted through runOnUiGuarded together with the
        // generation and tenant id from requestToken.
        activity.runOnUiGuarded(requestToken.generation, requestToken.tenantId, awardsResult);
        return Unit.INSTANCE;
    }
}
