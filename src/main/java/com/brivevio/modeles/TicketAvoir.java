package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A credit note of TICKET_AVOIR. Its 14-digit bar code is built by AvoirService: day of the year
 * of expiry (3), amount in cents (6), a number (3) and the year of expiry (2).
 */
public class TicketAvoir {

    /**
     * The highest id stored in TICKET_AVOIR, as last read by DatalogicOrders.getLastAvoirId.
     */
    private static int lastId;

    private int id = -1;
    private double amount;
    private boolean used;
    private Date expiration_date;
    private String bar_code;
    private String origin;

    /**
     * The expiry date is kept as a Timestamp, the type that the database writes.
     */
    public TicketAvoir(double amount, boolean used, Date expiration_date, String bar_code, String origin) {
        this.amount = amount;
        this.used = used;
        this.expiration_date = expiration_date == null ? null : new Timestamp(expiration_date.getTime());
        this.bar_code = bar_code;
        this.origin = origin;
    }

    public static TicketAvoir getTicketAvoir(ResultSet rs) throws SQLException {
        TicketAvoir avoir = new TicketAvoir(rs.getDouble("AMOUNT"), rs.getBoolean("USED"), rs.getTimestamp("EXPIRATION_DATE"),
                rs.getString("BAR_CODE"), rs.getString("ORIGIN"));
        avoir.id = rs.getInt("ID");
        return avoir;
    }

    public static void setLastId(int lastId) {
        TicketAvoir.lastId = lastId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Date getExpiration_date() {
        return expiration_date;
    }

    public String getBar_code() {
        return bar_code;
    }

    public String getOrigin() {
        return origin;
    }
}
