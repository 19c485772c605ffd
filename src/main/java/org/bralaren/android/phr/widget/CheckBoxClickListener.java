/*
 * Forwards a click on the dialog checkbox to the action in its CheckBoxConfig, passing the clicked
 * CheckBox.
 */
package org.bralaren.android.phr.widget;

import android.view.View;
import android.widget.CheckBox;

import kotlin.jvm.functions.Function1;

final class CheckBoxClickListener implements View.OnClickListener {

   final DialogView.CheckBoxConfig checkBoxConfig;

   CheckBoxClickListener(DialogView.CheckBoxConfig checkBoxConfig) {
      this.checkBoxConfig = checkBoxConfig;
   }

   @Override
   public final void onClick(View v) {
      if (v instanceof CheckBox) {
         DialogView.CheckBoxConfig config = this.checkBoxConfig;
         CheckBox checkBox = (CheckBox) v;
         Function1 action = config.getAction();
         if (action != null) {
            // CheckBox toggles itself before its click listener runs, so the action sees the new
            // checked state.
            action.invoke(checkBox);
         }
      }

   }

}
