/*
 * Plain record for one option line on a ticket, extending the ingredient-style fields with an
 * option number, a bold flag, a price, a free count, separate and multiple flags and a weight as
 * text. There is no logic beyond constructors and accessors. isBold and price are boxed types, so
 * unlike the other fields they can be null. The no-arg constructor leaves them null, every int 0,
 * both primitive booleans false and every string null.
 */
package com.mycompany.modeles;

public class OptionTicket {
    
    private int id;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int numberOption;
    /**
     * Boxed, so it may be null; unboxing a null value into a boolean throws NullPointerException.
     */
    private Boolean isBold;
    /**
     * Boxed, so it may be null, as it is after the no-arg constructor; arithmetic on a null price
     * throws NullPointerException.
     */
    private Double price;
    private int index_carte;
    private int number_free;
    /**
     * Primitive, so it defaults to false and can never be null, unlike isBold.
     */
    private boolean separate;
    private boolean multiple;
    private String ref_web;
    /**
     * Kept as text, so nothing here checks that it holds a number.
     */
    private String weight;

    /**
     * All sixteen arguments are positional. Several ints sit together, as do several Strings and
     * the two trailing booleans, so swapped arguments of the same type compile and are stored in
     * the wrong fields.
     */
    public OptionTicket(int id, int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price, int index_carte, int number_free, boolean separate, boolean multiple, String ref_web, String weight) {
        this.id = id;
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = index_carte;
        this.number_free = number_free;
        this.separate = separate;
        this.multiple = multiple;
        this.ref_web = ref_web;
        this.weight = weight;
    }
    
    public OptionTicket(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public void setSupplement(int supplement) {
        this.supplement = supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }

    public int getNumberOption() {
        return numberOption;
    }

    public void setNumberOption(int numberOption) {
        this.numberOption = numberOption;
    }

    /**
     * Returns the boxed value, so callers testing it in an if condition get a NullPointerException
     * when it was never set.
     */
    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }

    /**
     * May return null; callers must check before unboxing.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    /**
     * Plain int with no check against numberOption or any other count.
     */
    public int getNumber_free() {
        return number_free;
    }

    public void setNumber_free(int number_free) {
        this.number_free = number_free;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
    
}
