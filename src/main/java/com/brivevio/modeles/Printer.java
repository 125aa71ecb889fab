/*
 * Describes one configured printer: its id and names, a network address, serial port settings,
 * ticket width and ticket count, a model and a web reference. getPrinter builds an instance from
 * the current row of a JDBC ResultSet by passing named columns to the twelve-argument constructor
 * in order. Every other member reads or writes a single field. The column WITH_TICKET fills the
 * field named with, and NUMBER_TICKET fills number.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Printer {

    private int id;
    private String name;
    private String type;
    private String namePrinter;
    private String ip;
    /**
     * Filled from the WITH_TICKET column by getPrinter.
     */
    private int with;
    /**
     * Filled from the NUMBER_TICKET column by getPrinter.
     */
    private int number;
    private String typePrinter;
    private String port;
    /**
     * Kept as text because getPrinter reads it with getString, so no numeric check is made here.
     */
    private String baud_rate;
    private String model;
    private String ref_web;

    /**
     * Arguments are positional and ten of them are Strings, so two swapped text arguments still
     * compile and silently land in the wrong fields.
     */
    public Printer(int id, String name, String type, String namePrinter, String ip,
            int with, int number, String typePrinter, String port, String baud_rate,
            String model, String ref_web) {

        this.id = id;
        this.name = name;
        this.type = type;
        this.namePrinter = namePrinter;
        this.ip = ip;
        this.with = with;
        this.number = number;
        this.typePrinter = typePrinter;
        this.port = port;
        this.baud_rate = baud_rate;
        this.model = model;
        this.ref_web = ref_web;

    }

    /**
     * Leaves id, with and number at 0 and every string null.
     */
    public Printer() {
    }

    /**
     * Reads the row the cursor already points at and does not move it, so the caller must call
     * next() first. A missing column label throws SQLException to the caller. SQL NULL in an int
     * column becomes 0, and in a text column stays null.
     */
    public static Printer getPrinter(ResultSet rs) throws SQLException {
        // The order of these reads must match the constructor's parameter order, for example IP
        // fifth and WITH_TICKET sixth.
        return new Printer(rs.getInt("ID"), rs.getString("NAME"), rs.getString("TYPE"), rs.getString("NAME_PRINTER"), rs.getString("IP"),
                rs.getInt("WITH_TICKET"), rs.getInt("NUMBER_TICKET"), rs.getString("TYPE_PRINTER"), rs.getString("PORT"),
                rs.getString("BAUD_RATE"), rs.getString("MODEL"), rs.getString("REF_WEB"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNamePrinter() {
        return namePrinter;
    }

    public void setNamePrinter(String namePrinter) {
        this.namePrinter = namePrinter;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getWith() {
        return with;
    }

    public void setWith(int with) {
        this.with = with;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTypePrinter() {
        return typePrinter;
    }

    public void setTypePrinter(String typePrinter) {
        this.typePrinter = typePrinter;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getBaud_rate() {
        return baud_rate;
    }

    public void setBaud_rate(String baud_rate) {
        this.baud_rate = baud_rate;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

}
