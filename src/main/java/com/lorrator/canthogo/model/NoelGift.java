/*
 * Read-only Parse object of class NoelGift that exposes three stored text fields (message, card
 * number and network provider) through plain getString lookups.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("NoelGift")
public class NoelGift extends ParseObject {
    public NoelGift() {

    }

    public String getMessage() {
        return getString("message");
    }

    public String getCardNumber() {
        return getString("cardNumber");
    }

    public String getNetworkProvider() {
        return getString("networkProvider");
    }
}
