/*
 * Holds one tax category, built from a row by getTaxe and read-only after that; in
 * Ticket.getTaxes, with no order discount, a line of 12.00 at rate 0.20 gives 12.00 / 1.20 = 10.00
 * without tax and 2.00 of tax.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A tax category of TAXCATEGORIES. The rate is a fraction, so 20% is 0.20.
 */
public class Taxe {

    private String id;
    private String name;
    private double rate;

    public Taxe(String id, String name, double rate) {
        this.id = id;
        this.name = name;
        this.rate = rate;
    }

    public static Taxe getTaxe(ResultSet rs) throws SQLException {
        return new Taxe(rs.getString("ID"), rs.getString("NAME"), rs.getDouble("RATE"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRate() {
        return rate;
    }
}
