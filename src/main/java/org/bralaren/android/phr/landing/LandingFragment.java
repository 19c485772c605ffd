/*
 * Shows the landing layout with a version label and an optional error message that callers set or
 * clear. The message is kept in a field apart from the view, so a message set before the view
 * exists or while it is torn down is applied later, when the fragment next resumes.
 */
package org.bralaren.android.phr.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.bralaren.android.phr.R;

public final class LandingFragment extends Fragment {
    private TextView errorMessageTextView;

    /**
     * Outlives view destruction; null means no error is shown.
     */
    private String errorMessage;

    private TextView versionTextView;

    private HashMap viewCache;

    private void showVersion() {
        versionTextView.setText(requireContext().getString(R.string.version_number, "0.4.10"));
    }

    /**
     * Does nothing until onCreateView has found the text view; after that it hides the view when
     * no message is stored and otherwise shows the stored text.
     */
    private void updateErrorVisibility(boolean isResumed) {
        if (errorMessage == null && errorMessageTextView != null)
            errorMessageTextView.setVisibility(View.GONE);
        else if (errorMessage != null && errorMessageTextView != null) {
            errorMessageTextView.setText(errorMessage);
            errorMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    public void clearViewCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    public void clearError() {
        errorMessage = null;
        updateErrorVisibility(true);
    }

    public void showError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
        updateErrorVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.landing_fragment, container, false);
        errorMessageTextView = view.findViewById(R.id.error_message_text_view);
        versionTextView = view.findViewById(R.id.version_text_view);
        showVersion();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onPause() {
        updateErrorVisibility(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reapplies the stored message, so an error set while the view was absent appears on
        // return.
        updateErrorVisibility(true);
        super.onResume();
    }
}
