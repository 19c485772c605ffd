/*
 * Builds an alert dialog body with a title, a message and a single button by reusing DialogView
 * with no negative button and no checkbox. A null button label falls back to the generic_ok
 * string. MessageDialogBuilder collects the parts, places the view in a MaterialAlertDialogBuilder
 * dialog and always attaches a DismissButtonAction, so a click runs onClick and then closes the
 * dialog.
 */
package org.bralaren.android.phr.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

/**
 * A [DialogView] with a title, a message and a single button.
 */
@SuppressLint("ViewConstructor")
public final class MessageDialog extends DialogView {

   /**
    * onClick may be null; the button is still shown and, through the builder, still dismisses the
    * dialog.
    */
   public MessageDialog(
           Context context,
           CharSequence title,
           CharSequence message,
           CharSequence buttonText,
           Function1<? super Button, Unit> onClick,
           int messageBodyTextAlignment) {
      // The single button is always the positive one; the two nulls hide the negative button and
      // the checkbox.
      super(
              context,
              title,
              message,
              new ButtonConfig(
                      buttonText == null
                              ? context.getString(R.string.generic_ok)
                              : buttonText,
                      onClick),
              null,
              null,
              messageBodyTextAlignment);
   }

   /**
    * A builder for [MessageDialog]s.
    */
   public static final class MessageDialogBuilder {

      /**
       * Used for resource lookups in the setters and for the dialog builder in create.
       */
      private final Context context;
      private CharSequence message;
      private CharSequence title;
      /**
       * Stays null until setButtonText runs, in which case MessageDialog shows the generic_ok
       * string.
       */
      private CharSequence buttonText;
      /**
       * Holds a View.TEXT_ALIGNMENT_* value; 0 is TEXT_ALIGNMENT_INHERIT, while the context-only
       * constructor sets TEXT_ALIGNMENT_CENTER.
       */
      private int messageBodyTextAlignment;
      private Function1<? super Button, Unit> onClick;
      private boolean cancelable;

      public final MessageDialogBuilder setTitleText(CharSequence title) {
         this.title = title;
         return this;
      }

      public final MessageDialogBuilder setMessageText(CharSequence message) {
         this.message = message;
         return this;
      }

      /**
       * Only a resource id is accepted; the string is resolved right away through the context.
       */
      public final MessageDialogBuilder setButtonText(int resId) {
         this.buttonText = this.context.getString(resId);
         return this;
      }

      public final MessageDialogBuilder setOnClick(
              Function1<? super Button, Unit> onClick) {
         this.onClick = onClick;
         return this;
      }

      public final MessageDialogBuilder setCancelable(boolean cancelable) {
         this.cancelable = cancelable;
         return this;
      }

      public final MessageDialogBuilder setTitleResId(int resId) {
         this.title = this.context.getString(resId);
         return this;
      }

      public final MessageDialogBuilder setMessageResId(int resId) {
         this.message = this.context.getString(resId);
         return this;
      }

      /**
       * Applied to the message text only, and only when a message is set.
       */
      public final MessageDialogBuilder setMessageTextAlignment(int alignment) {
         this.messageBodyTextAlignment = alignment;
         return this;
      }

      /**
       * Each call builds a new view and dialog, so one builder can produce several independent
       * dialogs.
       */
      public final AlertDialog create() {
         MaterialAlertDialogBuilder madBuilder = new MaterialAlertDialogBuilder(this.context);
         DialogView dialogView = new MessageDialog(
                 this.context,
                 this.title,
                 this.message,
                 this.buttonText,
                 this.onClick,
                 this.messageBodyTextAlignment);
         madBuilder.setView(dialogView);
         madBuilder.setCancelable(this.cancelable);

         AlertDialog dialog = madBuilder.create();

         // Installed unconditionally, unlike DialogViewBuilder where dismissOnButtonClick decides;
         // it needs the finished dialog, so it follows madBuilder.create. Because DialogView runs
         // onClick first, onClick sees the dialog still showing.
         dialogView.setOnButtonClickListener(
                 new DismissButtonAction(dialog));

         return dialog;
      }

      /**
       * Returns a dialog that is already showing; use create to show it later.
       */
      public final AlertDialog createAndShow() {
         AlertDialog dialog = this.create();
         dialog.show();
         return dialog;
      }

      @Override
      public String toString() {
         return "Builder(context=" + this.context + ", titleText=" + this.title + ", messageText=" + this.message + ", messageTextAlignment=" + this.messageBodyTextAlignment + ", buttonText=" + this.buttonText + ", onClick=" + this.onClick + ", cancelable=" + this.cancelable + ")";
      }

      @Override
      public int hashCode() {
         Context context = this.context;
         // Folds the fields in equals order with multiplier 31; a null field counts as 0 and
         // cancelable adds 1 when true.
         int result = (context != null ? context.hashCode() : 0) * 31;

         CharSequence title = this.title;
         result = 31 * (result + (title != null ? title.hashCode() : 0));

         CharSequence message = this.message;
         result = (31 * (result + (message != null ? message.hashCode() : 0)) + this.messageBodyTextAlignment) * 31;

         CharSequence buttonText = this.buttonText;
         result = 31 * (result + (buttonText != null ? buttonText.hashCode() : 0));

         Function1<? super Button, Unit> onClick = this.onClick;
         result = 31 * (result + (onClick != null ? onClick.hashCode() : 0));

         int cancelableHash = this.cancelable ? 1 : 0;
         if (cancelableHash != 0) {
            cancelableHash = 1;
         }

         return result + cancelableHash;
      }

      @Override
      public boolean equals(Object obj) {
         // The same object is equal at once; otherwise every field must match, with
         // Intrinsics.areEqual counting two nulls as equal.
         if (this != obj) {
            if (obj instanceof MessageDialogBuilder) {
               MessageDialogBuilder other = (MessageDialogBuilder) obj;
               if (Intrinsics.areEqual(this.context, other.context)
                       && Intrinsics.areEqual(this.title, other.title)
                       && Intrinsics.areEqual(this.message, other.message)
                       && this.messageBodyTextAlignment == other.messageBodyTextAlignment
                       && Intrinsics.areEqual(this.buttonText, other.buttonText)
                       && Intrinsics.areEqual(this.onClick, other.onClick)
                       && this.cancelable == other.cancelable) {
                  return true;
               }
            }

            return false;
         }
         return true;
      }

      public MessageDialogBuilder(
          Context context,
          CharSequence title,
          CharSequence message,
          int messageBodyTextAlignment,
          CharSequence buttonText,
          Function1<? super Button, Unit> onClick,
          boolean cancelable) {
         // Stores every argument unchanged, with no defaulting.
         this.context = context;
         this.title = title;
         this.message = message;
         this.messageBodyTextAlignment = messageBodyTextAlignment;
         this.buttonText = buttonText;
         this.onClick = onClick;
         this.cancelable = cancelable;
      }

      // Only the context is given: every other argument takes its default value.
      public MessageDialogBuilder(Context context) {
         // Mask 126 sets bits 2 through 64, so title, message, buttonText and onClick end up null,
         // alignment becomes TEXT_ALIGNMENT_CENTER and cancelable becomes true.
         this(context, null, null, 0, null, null, false, 126, null);
      }

      // Uses default values for the arguments whose bits are set in mask.
      public MessageDialogBuilder(Context context,
                                  CharSequence title,
                                  CharSequence message,
                                  int messageBodyTextAlignment,
                                  CharSequence buttonText,
                                  Function1 onClick,
                                  boolean cancelable,
                                  int mask,
                                  DefaultConstructorMarker marker) {
         // Bit 2 resets the title, 4 the message, 8 the alignment to CENTER, 16 buttonText, 32
         // onClick, and 64 forces cancelable to true; context has no bit. For example, mask 64
         // keeps every argument but makes the dialog cancelable.
         this(context,
                 (mask & 2) != 0 ? null : title,
                 (mask & 4) != 0 ? null : message,
                 (mask & 8) != 0 ? View.TEXT_ALIGNMENT_CENTER : messageBodyTextAlignment,
                 (mask & 16) != 0 ? null : buttonText,
                 (mask & 32) == 0 ? onClick : null,
                 (mask & 64) != 0 ? true : cancelable);
      }
   }
}
