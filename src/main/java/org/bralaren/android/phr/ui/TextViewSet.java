/*
 * Four getters for a title, value, unit and status text view, implemented by
 * SingleResourceSummaryViewHolder.
 */
package org.bralaren.android.phr.ui;

import android.widget.TextView;

public interface TextViewSet {

    TextView getStatusTextView();

    TextView getValueTextView();

    TextView getUnitTextView();

    TextView getTitleTextView();

}
