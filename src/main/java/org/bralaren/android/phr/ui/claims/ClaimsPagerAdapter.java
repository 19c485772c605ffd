/*
 * Gives ViewPager2 one claims page per entry in tabs, in list order. Each page is a new
 * ClaimsBrowserIndividualCategoryFragment that shares the same navigation delegate. The page
 * learns its category from the "category_type" int code in its arguments.
 */
package org.bralaren.android.phr.ui.claims;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.bralaren.android.phr.ui.UiException;

public final class ClaimsPagerAdapter extends FragmentStateAdapter {
    private final List<ClaimsCategory> tabs;
    private final ClaimsNavigationDelegate navigationDelegate;

    public Fragment createFragment(int position) {
        Fragment fragment = new ClaimsBrowserIndividualCategoryFragment(this.navigationDelegate);
        Bundle bundle = new Bundle();
        // getOrNull returns null for a position outside tabs, for example position 3 when there
        // are three tabs, and that case is turned into a UiException.MessageException.
        ClaimsCategory category = CollectionsKt.getOrNull(this.tabs, position);
        if (category == null) {
            // sneakyThrow throws the exception itself, so the outer throw is never reached; it
            // only marks that this branch does not return.
            throw ClaimsPagerAdapter.<RuntimeException>sneakyThrow(new UiException.MessageException("Unexpected position " + position));
        } else {
            // The category is stored as its int code rather than as the enum, and
            // ClaimsCategory.fromCode maps that code back.
            bundle.putInt("category_type", category.getCode());
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public int getItemCount() {
        return this.tabs.size();
    }

    public ClaimsPagerAdapter(Fragment fragment, List<? extends ClaimsCategory> tabs, ClaimsNavigationDelegate navigationDelegate) {
        super(fragment);
        this.tabs = (List<ClaimsCategory>) tabs;
        this.navigationDelegate = navigationDelegate;
    }

    // Throws the given exception without declaring it, even if it is checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
