/*
 * Tracks network loss in a shared flag and, on the first network that becomes available after a
 * loss, asks UpdateChecker to schedule a check with argument 4.
 */
package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.atomic.AtomicBoolean;

/** Listener that notifies the update checker when the network comes back after a loss. */
public final class NetworkRecoveryCallback extends ConnectivityManager.NetworkCallback {

  public final AtomicBoolean lostNetwork;
  public final UpdateChecker updater;
  public final Context context;

  public NetworkRecoveryCallback(
      AtomicBoolean lostNetwork,
      UpdateChecker updater,
      Context context) {
    super();
    this.lostNetwork = lostNetwork;
    this.updater = updater;
    this.context = context;
  }

  @Override
  public void onAvailable(Network network) {
    // getAndSet clears the flag as it reads it, so each loss triggers at most one check, and
    // availability without an earlier loss triggers none.
    if (lostNetwork.getAndSet(false)) {
      UpdateChecker.scheduleCheck(updater, context, 4);
    }
  }

  @Override
  public void onLost(Network network) {
    lostNetwork.set(true);
  }
}
