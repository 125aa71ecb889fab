/*
 * Creates credit tickets (TicketAvoir) and saves them through DatalogicOrders. buildBarCode builds
 * a code from four parts in a fixed order: the expiry day of year (3 characters), the amount in
 * cents (6), a sequence number derived from the last stored id (3), and the expiry year.
 * buildAndAddTicketAvoir reads the same positions back from a scanned code before saving it.
 * getDateExpire supplies a default expiry 30 days from now.
 */
package com.brivevio.services;

import com.brivevio.modeles.TicketAvoir;
import com.brivevio.utils.DateUtils;
import com.brivevio.utils.NumericUtils;
import com.brivevio.dao.DatalogicOrders;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class AvoirService {

    /**
     * Used both as the modulus and as the upper bound of the sequence part of the bar code, which
     * keeps that part within three digits.
     */
    private final int MAXNUMBER = 999;

    private DatalogicOrders dlOrder;//Get lastId

    public AvoirService(DatalogicOrders dlOrder) {
        this.dlOrder = dlOrder;
    }

    /**
     * The bar code is computed before the insert, so its sequence number is based on the last id
     * already stored.
     */
    public TicketAvoir addTicketAvoir(double amount, Date expirationDate, String origin) throws SQLException {
        TicketAvoir avoir = new TicketAvoir(amount, false, expirationDate, buildBarCode(amount, expirationDate), origin);
        avoir = dlOrder.AddAvoir(avoir);
        return avoir;
    }

    public String buildBarCode(double amount, Date expirationDate) throws SQLException {

        Calendar cal = Calendar.getInstance();
        cal.setTime(expirationDate);

        String jour = NumericUtils.formatToStringInteger3Digits(cal.get(Calendar.DAY_OF_YEAR));
        String year = DateUtils.formatYear2(expirationDate);

        // The sign is dropped and the amount is rounded to cents, so -12.5 gives 1250.
        String amounts = NumericUtils.formatToStringInteger6Digits((int) Math.round(Math.abs(amount) * 100));
        String id = NumericUtils.formatToStringInteger3Digits(getDayIdAvoir());

        System.out.println("jour :" + jour);
        System.out.println("amounts :" + amounts);
        System.out.println("id :" + id);
        System.out.println("year :" + year);

        return jour + amounts + id + year;

    }

    public int getDayIdAvoir() throws SQLException {
        // Maps the next id into the range 1..999, counting down. A last id of 5 gives 999 - 6 =
        // 993. A last id of 998 gives 999 - 0 = 999.
        int idAvoir = MAXNUMBER - ((dlOrder.getLastAvoirId() + 1) % MAXNUMBER);

        return idAvoir;
    }

    public TicketAvoir buildAndAddTicketAvoir(String barCode, String origin) throws SQLException {

        // The positions match buildBarCode: characters 0-2 hold the day of year, 3-8 the cents and
        // 12 onward a two-digit year. The sequence number in 9-11 is not read.
        int jour = Integer.valueOf(barCode.substring(0, 3));
        int year = 2000 + Integer.valueOf(barCode.substring(12));
        double amount = (Double.valueOf(barCode.substring(3, 9)) / 100);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_YEAR, jour);

        // Rebuilding the date from year, month and day drops the current time of day that
        // Calendar.getInstance carried into cal.
        Date expirationDate = new Date(cal.getTime().getYear(), cal.getTime().getMonth(), cal.getTime().getDate());

        System.out.println("experationDate " + expirationDate);

        return dlOrder.AddAvoir(new TicketAvoir(amount, false, expirationDate, barCode, origin));
    }

    public Date getDateExpire() {
        Date expirationDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(expirationDate);
        // The 30 days from getDelai are added to the current moment, so the result keeps today's
        // time of day.
        cal.add(Calendar.DAY_OF_MONTH, getDelai());

        return cal.getTime();

    }

    private int convertDelaiUnitToInt(String delaiUnit) {
        switch (delaiUnit.toLowerCase()) {
            case "jours":
                return Calendar.DAY_OF_MONTH;
            case "mois":
                return Calendar.MONTH;
            case "années":
                return Calendar.YEAR;
            default:
                return Calendar.MONTH;
        }
    }

    private String getDelaiUnit() {
        return null;
    }

    private int getDelai() {
        return 30;
    }
}
