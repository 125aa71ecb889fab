/*
 * Holds one payment on a ticket: the payment name, the amount due and the amount paid, plus an
 * optional tendered amount, card name, transaction and transfer references, an origin and a
 * position index. Both constructors that take values set id to -1 and differ only in whether
 * origin is filled in. The no-arg constructor leaves id at 0, the amounts at 0.0 and every string
 * null. printPaid is the one method that does more than read or write a field, turning the paid
 * amount into currency text.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

public class Payment {

    private int index;
    private double m_dTendered;
    private String m_transactionID;
    private String transfer_num;
    /**
     * The explicit null gives the same value as the default, so both constructor paths start with
     * no card name.
     */
    private String m_dCardName = null;
    private int id;
    private String namePayment;
    private double m_dTotal;
    private double m_dPaid;
    private String origin;

    public Payment() {
    }

    public Payment(String paymentName, double dTotal, double dPaid) {
        // Constructors that take values start id at -1, unlike the no-arg constructor, which
        // leaves it at 0.
        this.id = -1;
        this.namePayment = paymentName;
        this.m_dTotal = dTotal;
        this.m_dPaid = dPaid;
    }

    public Payment(String paymentName, double dTotal, double dPaid, String origin) {
        this.id = -1;
        this.namePayment = paymentName;
        this.m_dTotal = dTotal;
        this.m_dPaid = dPaid;
        // Only this constructor sets origin; the three-argument one leaves it null until setOrigin
        // is called.
        this.origin = origin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNamePayment() {
        return namePayment;
    }

    public void setNamePayment(String namePayment) {
        this.namePayment = namePayment;
    }

    public double getTotal() {
        return m_dTotal;
    }

    public void setTotal(double m_dTotal) {
        this.m_dTotal = m_dTotal;
    }

    public double getPaid() {
        return m_dPaid;
    }

    public void setPaid(double m_dPaid) {
        this.m_dPaid = m_dPaid;
    }

    public double getM_dTendered() {
        return m_dTendered;
    }

    public void setM_dTendered(double m_dTendered) {
        this.m_dTendered = m_dTendered;
    }

    public String getM_dCardName() {
        return m_dCardName;
    }

    public void setM_dCardName(String m_dCardName) {
        this.m_dCardName = m_dCardName;
    }

    public String getM_transactionID() {
        return m_transactionID;
    }

    public void setM_transactionID(String m_transactionID) {
        this.m_transactionID = m_transactionID;
    }

    public String getTransfer_num() {
        return transfer_num;
    }

    public void setTransfer_num(String transfer_num) {
        this.transfer_num = transfer_num;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Formats only m_dPaid, not the total or the tendered amount, and the text layout depends
     * entirely on Formats.CURRENCY.
     */
    public String printPaid() {
        return Formats.CURRENCY.formatValue(m_dPaid);
    }

}
