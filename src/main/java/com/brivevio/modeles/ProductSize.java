/*
 * Holds one size of an item, keyed by id and linked to its item through idProduct; with no
 * constructor arguments and no ResultSet reader, callers build it through setters one field at a
 * time. Each price is a plain double with no check, and a field left unset reads 0, or null for
 * text.
 */
package com.brivevio.modeles;

/**
 * One size of an item, with its price for each kind of service, as stored in PRODUCTS_SIZE.
 */
public class ProductSize {

    private int id;
    private String name;
    private String label_size;
    /**
     * The base price of the size; the six price_ fields beside it are kept apart and nothing here
     * falls back from one to another, so an unset one stays 0.
     */
    private double price;
    private double price_sp;
    private double price_emp;
    private double price_lv;
    private double price_bar;
    private double price_terasse;
    private double price_happy_hour;
    /**
     * Holds an item's id as an int, the type of Product.getId; nothing checks that it matches, and
     * adding the size to an item's getListSizes list does not set it.
     */
    private int idProduct;
    private String ref_web;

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

    public String getLabel_size() {
        return label_size;
    }

    public void setLabel_size(String label_size) {
        this.label_size = label_size;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_sp() {
        return price_sp;
    }

    public void setPrice_sp(double price_sp) {
        this.price_sp = price_sp;
    }

    public double getPrice_emp() {
        return price_emp;
    }

    public void setPrice_emp(double price_emp) {
        this.price_emp = price_emp;
    }

    public double getPrice_lv() {
        return price_lv;
    }

    public void setPrice_lv(double price_lv) {
        this.price_lv = price_lv;
    }

    public double getPrice_bar() {
        return price_bar;
    }

    public void setPrice_bar(double price_bar) {
        this.price_bar = price_bar;
    }

    public double getPrice_terasse() {
        return price_terasse;
    }

    public void setPrice_terasse(double price_terasse) {
        this.price_terasse = price_terasse;
    }

    public double getPrice_happy_hour() {
        return price_happy_hour;
    }

    public void setPrice_happy_hour(double price_happy_hour) {
        this.price_happy_hour = price_happy_hour;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }
}
