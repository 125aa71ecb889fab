/*
 * Holds one removed basket line read from LOG_PANIER; getLogPanier builds it from the current row,
 * and printMultiply hands the quantity to TicketLine.printQuantity for display.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A basket line removed from a saved order, kept in LOG_PANIER for the register report.
 */
public class LogPanier {

    private double unit;
    private double price;
    private String name_product;

    public LogPanier(double unit, double price, String name_product) {
        this.unit = unit;
        this.price = price;
        this.name_product = name_product;
    }

    /**
     * Reads the current row by column name; a NULL in UNITS or PRICE comes back as 0, as JDBC
     * getDouble does for SQL NULL.
     */
    public static LogPanier getLogPanier(ResultSet rs) throws SQLException {
        return new LogPanier(rs.getDouble("UNITS"), rs.getDouble("PRICE"), rs.getString("NAME_PRODUCT"));
    }

    public double getUnit() {
        return unit;
    }

    public double getPrice() {
        return price;
    }

    public String getName_product() {
        return name_product;
    }

    public String printMultiply() {
        return TicketLine.printQuantity(unit);
    }
}
