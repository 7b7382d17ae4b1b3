package com.lorrator.canthogo.controller;

import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Saves synchronously, for callers already off the main thread.
 */
public class ParseObjectSaverImpl {

    public void save(ParseObject object) throws ParseException {
        object.save();
    }
}
