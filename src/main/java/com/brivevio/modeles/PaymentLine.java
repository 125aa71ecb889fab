package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The sum of the payments of one type over the open day.
 */
public class PaymentLine {

    private String m_PaymentType;
    private double m_PaymentValue;

    public PaymentLine(String paymentType, double paymentValue) {
        this.m_PaymentType = paymentType;
        this.m_PaymentValue = paymentValue;
    }

    /**
     * Reads a row of payment type, sum and count, in that order.
     */
    public static PaymentLine getPayment(ResultSet rs) throws SQLException {
        return new PaymentLine(rs.getString(1), rs.getDouble(2));
    }

    public String getM_PaymentType() {
        return m_PaymentType;
    }

    public double getM_PaymentValue() {
        return m_PaymentValue;
    }
}
