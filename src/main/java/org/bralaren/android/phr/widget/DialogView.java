/*
 * Builds the body of a Material alert dialog from an inflated layout, showing the title, message,
 * checkbox and two buttons only when each is given and hiding the rest. A button click runs that
 * button's own action first and then the view-wide onButtonClickListener. DialogViewBuilder
 * collects the parts, creates the DialogView, wraps it in an AlertDialog through
 * MaterialAlertDialogBuilder and, when dismissOnButtonClick is set, installs a listener that
 * dismisses that dialog. ButtonConfig and CheckBoxConfig pair a label with an optional click
 * action.
 */
package org.bralaren.android.phr.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

/**
 * A compound frame layout used as the content of [androidx.appcompat.app.AlertDialog]s,
 * with an optional title, message, checkbox and positive and negative buttons.
 */
@SuppressLint("ViewConstructor")
public class DialogView extends FrameLayout {

  /**
   * Shared by both buttons and called after the button's own action; null means no extra handling.
   */
  private Function1<? super Button, Unit> onButtonClickListener;

  /**
   * A null part hides its view with GONE so it takes no space; the alignment applies only to the
   * message and only when one is given.
   */
  public DialogView(
      Context context,
      CharSequence titleText,
      CharSequence messageText,
      ButtonConfig positiveButtonConfig,
      ButtonConfig negativeButtonConfig,
      CheckBoxConfig checkBoxConfig,
      int messageBodyTextAlignment) {
    super(context);

    // Attaches the generic_dialog layout as children of this view; it must run before the
    // findViewById lookups below, which would otherwise find nothing and fail on the first
    // setVisibility.
    inflate(context, R.layout.generic_dialog, this);

    View found = this.findViewById(R.id.title_text_view);
    TextView titleTextView = (TextView) found;
    // Visibility is set in both branches, so the result does not depend on the layout's own
    // default for each view.
    if (titleText == null) {
      titleTextView.setVisibility(View.GONE);
    } else {
      titleTextView.setVisibility(View.VISIBLE);
      titleTextView.setText(titleText);
    }

    found = this.findViewById(R.id.body_text_view);
    TextView bodyTextView = (TextView) found;
    if (messageText == null) {
      bodyTextView.setVisibility(View.GONE);
    } else {
      bodyTextView.setVisibility(View.VISIBLE);
      bodyTextView.setText(messageText);
      // 0 here is View.TEXT_ALIGNMENT_INHERIT, while the defaulting constructors pass
      // TEXT_ALIGNMENT_CENTER.
      bodyTextView.setTextAlignment(messageBodyTextAlignment);
    }

    found = this.findViewById(R.id.check_box);
    final CheckBox checkBox = (CheckBox) found;
    if (checkBoxConfig == null) {
      checkBox.setVisibility(View.GONE);
    } else {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setText(checkBoxConfig.getText());
      checkBox.setOnClickListener(
          new CheckBoxClickListener(checkBoxConfig));
    }

    found = this.findViewById(R.id.positive_button);
    final Button positiveButton = (Button) found;
    if (positiveButtonConfig == null) {
      positiveButton.setVisibility(View.GONE);
    } else {
      positiveButton.setVisibility(View.VISIBLE);
      positiveButton.setText(positiveButtonConfig.getText());
      positiveButton.setOnClickListener(new OnClickListener() {

        public final void onClick(View view) {
          if (view instanceof Button) {
            // The config's action runs before the shared listener, so when that listener dismisses
            // the dialog the action still runs while the dialog is showing.
            Function1 action = positiveButtonConfig.getAction();
            if (action != null) {
              action.invoke(view);
            }

            // Read at click time rather than at construction, so a listener set later, as
            // DialogViewBuilder.create does, is still called.
            action = DialogView.this.getOnButtonClickListener();
            if (action != null) {
              action.invoke(view);
            }
          }
        }
      });
    }

    found = this.findViewById(R.id.negative_button);
    final Button negativeButton = (Button) found;
    if (negativeButtonConfig == null) {
      negativeButton.setVisibility(View.GONE);
    } else {
      negativeButton.setVisibility(View.VISIBLE);
      negativeButton.setText(negativeButtonConfig.getText());
      // Same order as the positive button: the negative config's action first, then the shared
      // listener.
      negativeButton.setOnClickListener(new OnClickListener() {
        public final void onClick(View view) {
          if (view instanceof Button) {
            Function1 action = negativeButtonConfig.getAction();
            if (action != null) {
              action.invoke(view);
            }

            action = DialogView.this.getOnButtonClickListener();
            if (action != null) {
              action.invoke(view);
            }
          }
        }
      });
    }

  }

  // Uses the default alignment when bit 0x40 of mask is set.
  public DialogView(
      Context context,
      CharSequence titleText,
      CharSequence messageText,
      ButtonConfig positiveButtonConfig,
      ButtonConfig negativeButtonConfig,
      CheckBoxConfig checkBoxConfig,
      int messageBodyTextAlignment,
      int mask,
      DefaultConstructorMarker marker) {
    // Other arguments pass through unchanged and mask bits other than 0x40 have no effect; for
    // example mask 0x40 with alignment 0 gives TEXT_ALIGNMENT_CENTER, mask 0 keeps 0.
    this(context, titleText, messageText, positiveButtonConfig, negativeButtonConfig, checkBoxConfig,
        (mask & 0x40) != 0 ? View.TEXT_ALIGNMENT_CENTER : messageBodyTextAlignment);
  }

  /**
   * The cast narrows the stored type; a function accepting any supertype of Button can still be
   * called with a Button.
   */
  public final Function1<Button, Unit> getOnButtonClickListener() {
    return (Function1<Button, Unit>) this.onButtonClickListener;
  }

  public final void setOnButtonClickListener(Function1<? super Button, Unit> listener) {
    this.onButtonClickListener = listener;
  }

  /**
   * Setters store into mutable fields and return this so calls can be chained before create or
   * show; the resource-id setters resolve the string at once, and a later setter for the same part
   * replaces the earlier value.
   */
  public static final class DialogViewBuilder {

    private final Context context;
    private CharSequence messageText;
    private ButtonConfig negativeButton;
    private ButtonConfig positiveButton;
    private CharSequence titleText;
    private int messageBodyTextAlignment;
    private CheckBoxConfig checkBox;
    /**
     * When true, create installs a DismissButtonHandler so either visible button closes the dialog
     * after its own action.
     */
    private boolean dismissOnButtonClick;
    private boolean cancelable;

    public final DialogViewBuilder setTitleText(CharSequence title) {
      this.titleText = title;
      return this;
    }

    public final DialogViewBuilder setMessageText(CharSequence message) {
      this.messageText = message;
      return this;
    }

    /**
     * The label is looked up from the resource id at once; a null action leaves a click with only
     * the shared listener.
     */
    public final DialogViewBuilder setNegativeButton(int textResId,
        Function1<? super Button, Unit> action) {
      this.negativeButton = new ButtonConfig(this.context.getString(textResId), action);
      return this;
    }

    public final DialogViewBuilder setPositiveButton(int textResId,
        Function1<? super Button, Unit> action) {
      this.positiveButton = new ButtonConfig(this.context.getString(textResId), action);
      return this;
    }

    public final DialogViewBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public final DialogViewBuilder setTitleResId(int resId) {
      this.titleText = this.context.getString(resId);
      return this;
    }

    public final DialogViewBuilder setMessageResId(int resId) {
      this.messageText = this.context.getString(resId);
      return this;
    }

    /**
     * Each call builds a fresh DialogView and AlertDialog, so calling it twice yields two
     * independent dialogs.
     */
    public final AlertDialog create() {
      MaterialAlertDialogBuilder madBuilder = new MaterialAlertDialogBuilder(this.context);
      DialogView dialogView = new DialogView(this.context, this.titleText,
          this.messageText, this.positiveButton, this.negativeButton, this.checkBox,
          this.messageBodyTextAlignment);
      madBuilder.setView(dialogView);
      madBuilder.setCancelable(this.cancelable);

      AlertDialog dialog = madBuilder.create();
      // The handler must hold the finished dialog, so it can only be attached after
      // madBuilder.create.
      if (this.dismissOnButtonClick) {
        dialogView.setOnButtonClickListener(
            new DismissButtonHandler(dialog));
      }

      return dialog;
    }

    public final AlertDialog show() {
      AlertDialog dialog = this.create();
      dialog.show();
      return dialog;
    }

    @Override
    public String toString() {
      return "Builder(context=" + this.context + ", titleText=" + this.titleText + ", messageText=" + this.messageText + ", messageBodyTextAlignment=" + this.messageBodyTextAlignment + ", positiveButtonConfig=" + this.positiveButton + ", negativeButtonConfig=" + this.negativeButton + ", checkBoxConfig=" + this.checkBox + ", dismissOnButtonClick=" + this.dismissOnButtonClick + ", cancelable=" + this.cancelable + ")";
    }

    @Override
    public int hashCode() {
      Context context = this.context;
      // Folds the fields in the same order as equals with multiplier 31; a null field contributes
      // 0 and each boolean contributes 1 when true, 0 when false.
      int result = (context != null ? context.hashCode() : 0) * 31;

      CharSequence title = this.titleText;
      result = 31 * (result + (title != null ? title.hashCode() : 0));

      CharSequence message = this.messageText;
      result = (31 * (result + (message != null ? message.hashCode() : 0)) + this.messageBodyTextAlignment) * 31;

      ButtonConfig buttonConfig = this.positiveButton;
      result = 31 * (result + (buttonConfig != null ? buttonConfig.hashCode() : 0));
      buttonConfig = this.negativeButton;
      result = 31 * (result + (buttonConfig != null ? buttonConfig.hashCode() : 0));
      CheckBoxConfig checkBoxConfig = this.checkBox;
      result = 31 * (result + (checkBoxConfig != null ? checkBoxConfig.hashCode() : 0));

      int flagHash = this.dismissOnButtonClick ? 1 : 0;
      if (flagHash != 0) {
        flagHash = 1;
      }

      result = 31 * (result + flagHash);
      flagHash = this.cancelable ? 1 : 0;
      if (flagHash != 0) {
        flagHash = 1;
      }

      return result + flagHash;
    }

    @Override
    public boolean equals(Object obj) {
      // The same object is equal at once; otherwise every field must match, with
      // Intrinsics.areEqual counting two nulls as equal.
      if (this != obj) {
        if (obj instanceof DialogViewBuilder) {
          DialogViewBuilder other = (DialogViewBuilder) obj;
          if (Intrinsics.areEqual(this.context, other.context)
              && Intrinsics.areEqual(this.titleText, other.titleText)
              && Intrinsics.areEqual(this.messageText, other.messageText)
              && this.messageBodyTextAlignment == other.messageBodyTextAlignment
              && Intrinsics.areEqual(this.positiveButton, other.positiveButton)
              && Intrinsics.areEqual(this.negativeButton, other.negativeButton)
              && Intrinsics.areEqual(this.checkBox, other.checkBox)
              && this.dismissOnButtonClick == other.dismissOnButtonClick
              && this.cancelable == other.cancelable) {
            return true;
          }
        }

        return false;
      }
      return true;
    }

    public DialogViewBuilder(
      Context context,
      CharSequence titleText,
      CharSequence messageText,
      int messageBodyTextAlignment,
      ButtonConfig positiveButton,
      ButtonConfig negativeButton,
      CheckBoxConfig checkBox,
      boolean dismissOnButtonClick,
      boolean cancelable) {
      this.context = context;
      this.titleText = titleText;
      this.messageText = messageText;
      this.messageBodyTextAlignment = messageBodyTextAlignment;
      this.positiveButton = positiveButton;
      this.negativeButton = negativeButton;
      this.checkBox = checkBox;
      this.dismissOnButtonClick = dismissOnButtonClick;
      this.cancelable = cancelable;
    }

    // Only the context is given: every other argument takes its default value.
    public DialogViewBuilder(Context context) {
      // Mask 510 sets bits 2 through 256, so the defaulting constructor leaves title, message,
      // both buttons and the checkbox null, sets alignment to TEXT_ALIGNMENT_CENTER and turns on
      // both dismissOnButtonClick and cancelable.
      this(context, null, null, 0, null, null, null, false, false, 510, null);
    }

    // Uses default values for the arguments whose bits are set in mask.
    public DialogViewBuilder(Context context,
                             CharSequence titleText,
                             CharSequence messageText,
                             int messageBodyTextAlignment,
                             ButtonConfig positiveButton,
                             ButtonConfig negativeButton,
                             CheckBoxConfig checkBox,
                             boolean dismissOnButtonClick,
                             boolean cancelable,
                             int mask,
                             DefaultConstructorMarker marker) {
      // Bit 2 resets the title, 4 the message, 8 the alignment to CENTER, 16 the positive button,
      // 32 the negative button, 64 the checkbox, 128 forces dismissOnButtonClick and 256
      // cancelable to true; context has no bit. For example, mask 8 replaces only the alignment.
      this(context,
          (mask & 2) != 0 ? null : titleText,
          (mask & 4) != 0 ? null : messageText,
          (mask & 8) != 0 ? View.TEXT_ALIGNMENT_CENTER : messageBodyTextAlignment,
          (mask & 16) != 0 ? null : positiveButton,
          (mask & 32) != 0 ? null : negativeButton,
          (mask & 64) == 0 ? checkBox : null,
          (mask & 128) != 0 ? true : dismissOnButtonClick,
          (mask & 256) == 0 ? cancelable : true);
    }
  }

  /**
   * Immutable pair of a button label and an optional action; two configs are equal when both label
   * and action are equal.
   */
  public static final class ButtonConfig {

    private final CharSequence text;
    private final Function1<Button, Unit> action;

    public final CharSequence getText() {
      return this.text;
    }

    public final Function1<Button, Unit> getAction() {
      return this.action;
    }

    public ButtonConfig(CharSequence text,
        Function1<? super Button, Unit> action) {
      this.text = text;
      this.action = ((Function1) action);
    }

    @Override
    public boolean equals(Object o) {
      if (this != o) {
        if (o instanceof ButtonConfig) {
          ButtonConfig other = (ButtonConfig) o;
          if (Intrinsics.areEqual(this.text, other.text) && Intrinsics.areEqual(this.action, other.action)) {
            return true;
          }
        }

        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      CharSequence text = this.text;
      int result = (text != null ? text.hashCode() : 0) * 31;
      Function1<Button, Unit> action = this.action;
      return result + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "ButtonConfig(text=" + this.text + ", action=" + this.action + ")";
    }

  }

  /**
   * Same shape as ButtonConfig, but its action receives the clicked CheckBox and is read by
   * CheckBoxClickListener on each click.
   */
  public static final class CheckBoxConfig {

    private final CharSequence text;
    private final Function1<CheckBox, Unit> action;

    public final CharSequence getText() {
      return this.text;
    }

    public final Function1<CheckBox, Unit> getAction() {
      return this.action;
    }

    public CheckBoxConfig(CharSequence text,
        Function1<? super CheckBox, Unit> action) {
      this.text = text;
      this.action = ((Function1) action);
    }

    @Override
    public boolean equals(Object o) {
      if (this != o) {
        if (o instanceof CheckBoxConfig) {
          CheckBoxConfig other = (CheckBoxConfig) o;
          // Both label and action must match; Intrinsics.areEqual counts two nulls as equal.
          if (Intrinsics.areEqual(this.text, other.text) && Intrinsics.areEqual(this.action, other.action)) {
            return true;
          }
        }

        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      CharSequence text = this.text;
      int result = (text != null ? text.hashCode() : 0) * 31;
      Function1<CheckBox, Unit> action = this.action;
      return result + (action != null ? action.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "CheckBoxConfig(text=" + this.text + ", action=" + this.action + ")";
    }

  }

}
