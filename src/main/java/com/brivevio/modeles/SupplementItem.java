/*
 * Holds one selectable supplement entry as a plain mutable bean: an id, a name, a base price,
 * three named-size prices, three numbered-size prices, the id_supplement and order_item integers,
 * and the many_size and removed flags with two strings. Values enter through the fifteen-argument
 * constructor or the paired setters. No method reads one field to derive another, so callers must
 * decide which price applies and keep the fields consistent.
 */
package com.brivevio.modeles;

public class SupplementItem {

    private int id;
    private String name;
    private double price;
    /**
     * price_junior, price_senior and price_mega sit beside the base price. Nothing here picks
     * between them, and a price never set stays 0.0.
     */
    private double price_junior;
    private double price_senior;
    private double price_mega;

    /**
     * The numbered size prices are independent of the named ones above. many_size is stored as
     * given and is not checked against either group.
     */
    private double price_size1;
    private double price_size2;
    private double price_size3;

    private int id_supplement;
    private int order_item;
    private boolean many_size;

    /**
     * path and ref_web stay null unless set, since the no-argument constructor leaves every
     * reference field unset.
     */
    private String path ;
    private String ref_web;
    private boolean removed;

    /**
     * Copies each argument into the field of the same name without validation, so negative prices
     * or null strings are kept exactly as passed.
     */
    public SupplementItem(int id, String name, double price, double price_junior, double price_senior, double price_mega, double price_size1, double price_size2, double price_size3, int id_supplement, int order_item, boolean many_size, String path, String ref_web, boolean removed) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.price_junior = price_junior;
        this.price_senior = price_senior;
        this.price_mega = price_mega;
        this.price_size1 = price_size1;
        this.price_size2 = price_size2;
        this.price_size3 = price_size3;
        this.id_supplement = id_supplement;
        this.order_item = order_item;
        this.many_size = many_size;
        this.path = path;
        this.ref_web = ref_web;
        this.removed = removed;
    }

    /**
     * Leaves numbers at 0, booleans false and strings null, for callers that fill the bean through
     * setters afterwards.
     */
    public SupplementItem() {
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_junior() {
        return price_junior;
    }

    public void setPrice_junior(double price_junior) {
        this.price_junior = price_junior;
    }

    public double getPrice_senior() {
        return price_senior;
    }

    public void setPrice_senior(double price_senior) {
        this.price_senior = price_senior;
    }

    public double getPrice_mega() {
        return price_mega;
    }

    public void setPrice_mega(double price_mega) {
        this.price_mega = price_mega;
    }

    public double getPrice_size1() {
        return price_size1;
    }

    public void setPrice_size1(double price_size1) {
        this.price_size1 = price_size1;
    }

    public double getPrice_size2() {
        return price_size2;
    }

    public void setPrice_size2(double price_size2) {
        this.price_size2 = price_size2;
    }

    public double getPrice_size3() {
        return price_size3;
    }

    public void setPrice_size3(double price_size3) {
        this.price_size3 = price_size3;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public void setId_supplement(int id_supplement) {
        this.id_supplement = id_supplement;
    }

    public int getOrder_item() {
        return order_item;
    }

    public void setOrder_item(int order_item) {
        this.order_item = order_item;
    }

    public boolean isMany_size() {
        return many_size;
    }

    public void setMany_size(boolean many_size) {
        this.many_size = many_size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    /**
     * removed is only a flag here; nothing in this class hides or skips the entry when it is true.
     */
    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
  
    
}
