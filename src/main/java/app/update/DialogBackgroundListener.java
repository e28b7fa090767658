/*
 * On show, paints the dialog's window with a solid color and stretches it to the full parent size
 * in both directions.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/** Listener that sets the dialog window background color and layout parameters. */
public final class DialogBackgroundListener implements DialogInterface.OnShowListener {

  /**
   * The dialog is kept here and its own window is read in onShow; the listener's argument is not
   * used.
   */
  public final AlertDialog dialog;
  public final int backgroundColor;

  public DialogBackgroundListener(
      AlertDialog dialog, int backgroundColor) {
    this.dialog = dialog;
    this.backgroundColor = backgroundColor;
  }

  @Override
  public void onShow(DialogInterface dlg) {
    Window window = dialog.getWindow();
    // A null window leaves the dialog with its default background and size.
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
      window.setLayout(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }
}
