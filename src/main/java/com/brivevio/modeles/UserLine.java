package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The takings of one user over the open day.
 */
public class UserLine {

    private String name;
    private double total;

    public UserLine(String name, double total) {
        this.name = name;
        this.total = total;
    }

    /**
     * Reads a row of user id, name and total, in that order.
     */
    public static UserLine getUser(ResultSet rs) throws SQLException {
        return new UserLine(rs.getString(2), rs.getDouble(3));
    }

    public String getName() {
        return name;
    }

    public double getTotal() {
        return total;
    }
}
