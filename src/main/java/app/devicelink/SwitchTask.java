/*
 * A Function0 that maps a fixed kind number to one action on its DeviceLinkController and always
 * returns Unit. Most kinds call a single controller method: advanceState, startDeviceLink,
 * startLinkAs with a flag, updateCameraPermission, or refreshFromSource with a MappingFunction.
 * Kind 5 opens the system app-details settings screen for this package. Kinds 9 to 12 run one
 * state machine transition, pass each resulting effect to the controller, and then apply the new
 * state.
 */
package app.devicelink;

import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;

import app.access.MappingFunction;
import app.welralio.ui.ActivityAccess;
import app.welralio.ui.AccountOperationToken;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class SwitchTask implements Function0 {
   /**
    * Selects the action in invoke. Any value outside 0 to 28 falls through to advanceState.
    */
   public final int kind;
   public final DeviceLinkController owner;

   public SwitchTask(DeviceLinkController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            // Kinds 0, 2 and 3 differ only in the MappingFunction they pass: 7, 4 and 5.
            DeviceLinkController.refreshFromSource(
               this.owner,
               new MappingFunction(7)
            );
            return Unit.INSTANCE;
         case 1:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 2:
            DeviceLinkController.refreshFromSource(
               this.owner,
               new MappingFunction(4)
            );
            return Unit.INSTANCE;
         case 3:
            DeviceLinkController.refreshFromSource(
               this.owner,
               new MappingFunction(5)
            );
            return Unit.INSTANCE;
         case 4:
            // Kinds 4 and 6 both request the camera permission update with true.
            this.owner.updateCameraPermission(true);
            return Unit.INSTANCE;
         case 5: {
            ActivityAccess host = this.owner.host;

            try {
               // Builds a package URI for this app so that the application details settings screen
               // opens for it.
               Uri uri = Uri.fromParts("package", host.activity.getPackageName(), null);
               Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
               host.activity.startActivity(intent);
               return Unit.INSTANCE;
            } catch (Throwable error) {
               ResultKt.createFailure(error);
               return Unit.INSTANCE;
            }
         }
         case 6:
            this.owner.updateCameraPermission(true);
            return Unit.INSTANCE;
         case 7:
            // Kinds 7 and 8 start linking with true, while kinds 15, 16, 22 and 23 pass false.
            this.owner.startLinkAs(true);
            return Unit.INSTANCE;
         case 8:
            this.owner.startLinkAs(true);
            return Unit.INSTANCE;
         case 9: {
            DeviceLinkController controller = this.owner;
            // After the controller is destroyed, this kind does nothing.
            if (!controller.destroyed) {
               AccountOperationToken session = controller.linkedSession;
               // If a linked session exists and no longer matches the host's current token, the
               // pending dialog is dismissed and the machine is not touched. With no linked
               // session, the transition always runs.
               if (session != null && !session.equals(controller.host.getToken())) {
                  controller.dismissPendingDialog();
               } else {
                  SessionStateMachine machine = controller.state;
                  // The state is captured before the transition so that applyState receives the
                  // earlier state.
                  State previous = machine.state;
                  // retryIfOffline returns effects, and each one goes to handleEffect in order
                  // before applyState runs.
                  Iterator effects = machine.retryIfOffline().iterator();

                  while (effects.hasNext()) {
                     controller.handleEffect((DeviceLinkEvent)effects.next());
                  }

                  controller.applyState(previous, false);
               }
            }

            return Unit.INSTANCE;
         }
         case 10: {
            DeviceLinkController controller = this.owner;
            if (!controller.destroyed) {
               AccountOperationToken session = controller.linkedSession;
               if (session != null && !session.equals(controller.host.getToken())) {
                  controller.dismissPendingDialog();
               } else {
                  SessionStateMachine machine = controller.state;
                  State previous = machine.state;
                  // Same guard and order as kind 9, but the transition is resumeSession. Kind 11
                  // repeats this exactly.
                  Iterator effects = machine.resumeSession().iterator();

                  while (effects.hasNext()) {
                     controller.handleEffect((DeviceLinkEvent)effects.next());
                  }

                  controller.applyState(previous, false);
               }
            }

            return Unit.INSTANCE;
         }
         case 11: {
            DeviceLinkController controller = this.owner;
            if (!controller.destroyed) {
               AccountOperationToken session = controller.linkedSession;
               if (session != null && !session.equals(controller.host.getToken())) {
                  controller.dismissPendingDialog();
               } else {
                  SessionStateMachine machine = controller.state;
                  State previous = machine.state;
                  Iterator effects = machine.resumeSession().iterator();

                  while (effects.hasNext()) {
                     controller.handleEffect((DeviceLinkEvent)effects.next());
                  }

                  controller.applyState(previous, false);
               }
            }

            return Unit.INSTANCE;
         }
         case 12: {
            DeviceLinkController controller = this.owner;
            if (!controller.destroyed) {
               AccountOperationToken session = controller.linkedSession;
               if (session != null && !session.equals(controller.host.getToken())) {
                  controller.dismissPendingDialog();
               } else {
                  SessionStateMachine machine = controller.state;
                  State previous = machine.state;
                  // Kind 12 repeats kind 9.
                  Iterator effects = machine.retryIfOffline().iterator();

                  while (effects.hasNext()) {
                     controller.handleEffect((DeviceLinkEvent)effects.next());
                  }

                  controller.applyState(previous, false);
               }
            }

            return Unit.INSTANCE;
         }
         case 13:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 14:
            // Kinds 14, 21 and 24 all start the device link.
            this.owner.startDeviceLink();
            return Unit.INSTANCE;
         case 15:
            this.owner.startLinkAs(false);
            return Unit.INSTANCE;
         case 16:
            this.owner.startLinkAs(false);
            return Unit.INSTANCE;
         case 17:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 18:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 19:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 20:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 21:
            this.owner.startDeviceLink();
            return Unit.INSTANCE;
         case 22:
            this.owner.startLinkAs(false);
            return Unit.INSTANCE;
         case 23:
            this.owner.startLinkAs(false);
            return Unit.INSTANCE;
         case 24:
            this.owner.startDeviceLink();
            return Unit.INSTANCE;
         case 25:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 26:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 27:
            this.owner.advanceState();
            return Unit.INSTANCE;
         case 28:
            this.owner.advanceState();
            return Unit.INSTANCE;
         default:
            // Negative kinds and kinds above 28 also advance the state.
            this.owner.advanceState();
            return Unit.INSTANCE;
      }
   }
}
