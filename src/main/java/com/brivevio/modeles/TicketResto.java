package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A meal voucher taken as payment, kept in TICKET_RESTO so that the same voucher is taken once.
 *
 * parse reads the digits of the scanned bar code in this layout (at least 18 digits):
 * digits 1-9 the voucher number, 10-14 the face value in cents, 15-16 the issuer's type and
 * 17-18 the last two digits of the year up to which it is valid. Further digits are not read.
 * For example 123456789 00850 01 27 is a voucher of 8.50 valid up to 2027.
 */
public class TicketResto {

    private String num;
    private int type;
    private double amount;
    private int validity_year;

    public TicketResto(String num, int type, double amount, int validity_year) {
        this.num = num;
        this.type = type;
        this.amount = amount;
        this.validity_year = validity_year;
    }

    public static TicketResto getTicketResto(ResultSet rs) throws SQLException {
        return new TicketResto(rs.getString("NUM"), rs.getInt("TYPE"), rs.getDouble("AMOUNT"), rs.getInt("VALIDITY_YEAR"));
    }

    public static TicketResto parse(String num) {
        double amount = Integer.parseInt(num.substring(9, 14)) / 100.0;
        int type = Integer.parseInt(num.substring(14, 16));
        int year = 2000 + Integer.parseInt(num.substring(16, 18));
        return new TicketResto(num, type, amount, year);
    }

    public String getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public int getValidity_year() {
        return validity_year;
    }
}
