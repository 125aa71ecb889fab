package com.brivevio.modeles;

import java.util.Date;

/**
 * The head of a printed receipt or report: the company, its address and its Siret. The other
 * details that the callers pass (register, version, order, state) are not printed.
 */
public class Entete {

    private String company;
    private String address;
    private String zipCode;
    private String city;
    private String siret;

    public Entete(String cashier, String caisse, String version, int impression, String company, String address,
            String zipCode, String city, String country, String siret, String codeNAF, String intraTVA, Date date,
            String typeDocument, int linesCount, int idOrder, String status, String comment) {
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.siret = siret;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getSiret() {
        return siret;
    }
}
