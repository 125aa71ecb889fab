/*
 * Checked exception type that carries an optional message; both constructors only pass through to
 * Exception.
 */
package com.mycompany.format;

public class FormatsException extends Exception {
    //
    // Empty constructor
    //
    public FormatsException() {
        super();
    }
    //
    // Customed constructor
    //
    public FormatsException(final String message) {
        super(message);
    }
}
