/*
 * Holds one table of the room read from TABLES: getTable maps the current row onto the
 * constructor, and after that only the id can change, through setId, since every other field has a
 * getter but no setter.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table of the room, as stored in TABLES.
 */
public class Table {

    private int id;
    private int number;
    private String type;
    private int number_person;
    private int x;
    private int y;
    private boolean available;
    private int salle;

    public Table(int id, int number, String type, int number_person, int x, int y, boolean available, int salle) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.number_person = number_person;
        this.x = x;
        this.y = y;
        this.available = available;
        this.salle = salle;
    }

    /**
     * Reads by column name, with PERSONS going to number_person and POSITIONX and POSITIONY to x
     * and y; a NULL AVAILABLE reads as false and a NULL int as 0.
     */
    public static Table getTable(ResultSet rs) throws SQLException {
        return new Table(rs.getInt("ID"), rs.getInt("NUMBER"), rs.getString("TYPE"), rs.getInt("PERSONS"),
                rs.getInt("POSITIONX"), rs.getInt("POSITIONY"), rs.getBoolean("AVAILABLE"), rs.getInt("SALLE"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public int getNumber_person() {
        return number_person;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isAvailable() {
        return available;
    }
}
