/*
 * Carries the company's legal and postal details from one MARQUE_NFC row; getMarque maps the row's
 * columns onto the constructor, and no field changes after construction because there are only
 * getters.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The company details printed at the head of the receipts, as stored in MARQUE_NFC.
 */
public class MarqueNFC {

    private String siret;
    private String intraTVA;
    private String codeNAF;
    private String company;
    private String adresse1;
    private String adresse2;
    private String zipCode;
    private String city;
    private String country;

    /**
     * The arguments run siret, intraTVA, codeNAF, company, the two address lines, zip code, city,
     * country; all are strings, so swapping two still compiles.
     */
    public MarqueNFC(String siret, String intraTVA, String codeNAF, String company, String adresse1, String adresse2,
            String zipCode, String city, String country) {
        this.siret = siret;
        this.intraTVA = intraTVA;
        this.codeNAF = codeNAF;
        this.company = company;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
    }

    /**
     * Maps by column name, with TVAINTRA going to intraTVA and ADDRESS1 and ADDRESS2 to the two
     * address lines; a NULL column gives a null field, since getString returns null for SQL NULL.
     */
    public static MarqueNFC getMarque(ResultSet rs) throws SQLException {
        return new MarqueNFC(rs.getString("SIRET"), rs.getString("TVAINTRA"), rs.getString("CODENAF"), rs.getString("COMPANY"),
                rs.getString("ADDRESS1"), rs.getString("ADDRESS2"), rs.getString("ZIPCODE"), rs.getString("CITY"), rs.getString("COUNTRY"));
    }

    public String getSiret() {
        return siret;
    }

    public String getIntraTVA() {
        return intraTVA;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
