/*
 * Forwards a ResultValue to the main thread of a PurchaseManager by posting a kind-0
 * DispatchTask2, passing mode through as that task's generation.
 */
package app.access;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

import app.log.ResultCallback;
import app.log.ResultValue;

import java.util.ArrayList;
import java.util.Collections;

public final class ResultCallbackAdapter implements ResultCallback {
    public final int mode;
    /**
     * onResult casts this to PurchaseManager, so instances built with a connection result or a
     * list throw a ClassCastException if onResult is called.
     */
    public final Object host;

    public ResultCallbackAdapter(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    public ResultCallbackAdapter(Object host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    public ResultCallbackAdapter(ConnectionResult reference, int mode) {
        this.mode = mode;
        Preconditions.checkNotNull(reference);
        this.host = reference;
    }

    /**
     * The list holds exactly one element, which is null.
     */
    public ResultCallbackAdapter() {
        this.mode = 1;
        this.host = Collections.singletonList(null);
    }

    public ResultCallbackAdapter(ArrayList list) {
        this.mode = 0;
        this.host = list;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(ResultValue result) {
        int responseCode = result.responseCode;
        PurchaseManager purchaseManager = (PurchaseManager) this.host;
        // Arguments are (generation, kind, owner, payload): mode becomes the generation and kind 0
        // routes to purchase completion.
        purchaseManager.mainHandler.post(new DispatchTask2(this.mode, 0, result, purchaseManager));
    }
}
