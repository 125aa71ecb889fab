package com.mycompany.format;

import java.text.ParseException;

/**
 * An invalid value is reported by throwing ParseException.
 */
public abstract class FormatsConstrain {
    //
    // abstract method that checks the validity of a value
    //
    public abstract Object check(Object value) throws ParseException;
}
