/*
 * Stand-in for the Samsung Pay partner SDK's CardManager (the SDK is not served here), with only
 * addCard. It takes the card the app builds when the Samsung Wallet app is installed and reports
 * it added (getAddedCards gives the run what was handed over); without the wallet app it reports a
 * failure.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CardManager extends SpaySdk {
    // Error code reported when the Samsung Wallet app is missing.
    private static final int ERROR_SPAY_PKG_NOT_FOUND = -361;

    private static final List<AddCardInfo> addedCards = Collections.synchronizedList(new ArrayList<AddCardInfo>());

    public CardManager(Context context, PartnerInfo partnerInfo) {
        super(context, partnerInfo);
    }

    public void addCard(AddCardInfo addCardInfo, AddCardListener listener) {
        if (!isWalletInstalled()) {
            final Bundle errorData = new Bundle();
            errorData.putString("errorReasonMessage", "Samsung Wallet is not installed");
            listener.onFail(ERROR_SPAY_PKG_NOT_FOUND, errorData);
            return;
        }
        addedCards.add(addCardInfo);
        listener.onSuccess(0, new Card(UUID.randomUUID().toString(), addCardInfo.getCardDetail()));
    }

    public static List<AddCardInfo> getAddedCards() {
        return new ArrayList<>(addedCards);
    }
}
