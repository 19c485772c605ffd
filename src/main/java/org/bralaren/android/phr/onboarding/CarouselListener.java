/*
 * Callback contract through which an onboarding carousel reports page changes and its completion.
 */
package org.bralaren.android.phr.onboarding;

interface CarouselListener {
    void onCarouselFinished();

    void onPageChanged(int position);
}
