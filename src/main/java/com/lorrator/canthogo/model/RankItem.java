/*
 * Wraps a Parse object of class RankItem that holds a money amount and the user it belongs to.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's total money in the event ranking.
 */
@ParseClassName("RankItem")
public class RankItem extends ParseObject {
    public void setMoney(int money) {
        put("money", money);
    }

    public int getMoney() {
        // Parse's getInt returns 0 when the field has not been set.
        return getInt("money");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public ParseUser getUser() {
        return getParseUser("user");
    }
}
