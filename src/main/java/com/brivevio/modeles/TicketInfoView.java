/*
 * Holds the five display values of one order row in the ticket history table: the order number as
 * an int, and its table, date, state and total as strings already formatted by the caller, none of
 * which change after construction.
 */
package com.brivevio.modeles;

/**
 * One row of the ticket history table. The getters are read by name by the table's columns.
 */
public class TicketInfoView {

    private int numOrder;
    private String tableOrder;
    private String dateOrder;
    private String etatOrder;
    private String totalOrder;

    public TicketInfoView(int numOrder, String tableOrder, String dateOrder, String etatOrder, String totalOrder) {
        this.numOrder = numOrder;
        this.tableOrder = tableOrder;
        this.dateOrder = dateOrder;
        this.etatOrder = etatOrder;
        this.totalOrder = totalOrder;
    }

    public int getNumOrder() {
        return numOrder;
    }

    public String getTableOrder() {
        return tableOrder;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public String getEtatOrder() {
        return etatOrder;
    }

    public String getTotalOrder() {
        return totalOrder;
    }
}
