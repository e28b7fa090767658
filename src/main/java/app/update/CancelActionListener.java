package app.update;

import android.content.DialogInterface;

import app.welralio.ui.ActivityActionTask4;

/** Listener that invokes an action when the dialog is cancelled. */
public final class CancelActionListener implements DialogInterface.OnCancelListener {

  public final ActivityActionTask4 action;

  public CancelActionListener(ActivityActionTask4 action) {
    this.action = action;
  }

  /**
   * Runs on cancel, such as back press or an outside touch, but not on a plain dismiss.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    action.invoke();
  }
}
