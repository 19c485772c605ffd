/*
 * Writes each non-null LiveData value into the held TextView; a null keeps the previous text, and
 * a non-String value throws ClassCastException.
 */
package org.bralaren.android.phr.ui.resource;

import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class TextViewObserver<T> implements Observer<T> {
   final TextView textView;

   public TextViewObserver(TextView textView) {
      this.textView = textView;
   }

   public final void onChanged(T value) {
      String text = (String)value;
      if (text != null) {
         this.textView.setText(text);
      }

   }
}
