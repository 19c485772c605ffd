/*
 * Dismisses the AlertDialog it holds when invoked as a one-argument function; the Button it
 * receives is cast but otherwise unused.
 */
package org.bralaren.android.phr.widget;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DismissButtonAction extends Lambda implements Function1 {

   final AlertDialog dialog;

   DismissButtonAction(AlertDialog dialog) {
      super(1);
      this.dialog = dialog;
   }

   public final void dismissDialog(Button it) {
      dialog.dismiss();
   }

   @Override
   public Object invoke(Object button) {
      dismissDialog((Button) button);
      // Unit.INSTANCE is the result of a function with no value.
      return Unit.INSTANCE;
   }

}
