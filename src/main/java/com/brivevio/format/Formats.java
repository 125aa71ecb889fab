package com.brivevio.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The display formats of the program, in French: CURRENCY "23,50 €", DOUBLE "1,5", INT "2" and
 * DATE "17/12/2026". A null value formats as an empty text.
 */
public class Formats {

    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.FRANCE);

    public static final Formats CURRENCY = new Formats(new DecimalFormat("0.00 €", SYMBOLS));
    public static final Formats DOUBLE = new Formats(new DecimalFormat("0.##", SYMBOLS));
    public static final Formats INT = new Formats(new DecimalFormat("0", SYMBOLS));
    public static final Formats DATE = new Formats(new SimpleDateFormat("dd/MM/yyyy"));

    private final Format format;

    private Formats(Format format) {
        this.format = format;
    }

    public String formatValue(Object value) {
        return value == null ? "" : format.format(value);
    }
}
