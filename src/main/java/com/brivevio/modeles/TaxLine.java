package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The totals of one tax rate: the amount with tax (TTC), without tax (HT) and the tax itself.
 */
public class TaxLine {

    private static final DecimalFormat AMOUNT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.FRANCE));

    private String id;
    private String name;
    private double rate;
    private double sumTTC;
    private double sumHT;
    private double amount;

    public TaxLine(String id, String name, double rate, double sumTTC, double sumHT, double amount) {
        this.id = id;
        this.name = name;
        this.rate = rate;
        this.sumTTC = sumTTC;
        this.sumHT = sumHT;
        this.amount = amount;
    }

    /**
     * Reads a row of ID, NAME, RATE, TTC, HT and tax amount, in that order.
     */
    public static TaxLine getTaxe(ResultSet rs) throws SQLException {
        return new TaxLine(rs.getString(1), rs.getString(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getDouble(6));
    }

    /**
     * Two decimals with a comma and no currency sign: 12.5 gives "12,50".
     */
    public static String printThisDoubleAsAmount(double value) {
        return AMOUNT.format(value);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getSumTTC() {
        return sumTTC;
    }

    public double getSumHT() {
        return sumHT;
    }

    public double getAmount() {
        return amount;
    }

    public String printSumTTC() {
        return printThisDoubleAsAmount(sumTTC);
    }

    public String printSumHT() {
        return printThisDoubleAsAmount(sumHT);
    }

    public String printAmount() {
        return printThisDoubleAsAmount(amount);
    }
}
