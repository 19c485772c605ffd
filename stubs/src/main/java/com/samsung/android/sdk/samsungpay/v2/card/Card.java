/*
 * Stand-in for the Samsung Pay partner SDK's Card (the SDK is not served here): the card the
 * wallet reports after adding one.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public class Card {
    private final String cardId;
    private final Bundle cardInfo;

    public Card(String cardId, Bundle cardInfo) {
        this.cardId = cardId;
        this.cardInfo = cardInfo;
    }

    public String getCardId() {
        return cardId;
    }

    public Bundle getCardInfo() {
        return cardInfo;
    }
}
