/*
 * Holds one catalogue item: getProduct fills it from the current PRODUCTS row, the setters let
 * other code change it or build it field by field, and listSizes collects its sizes. getProduct
 * reads neither the three rate_tax fields nor the sizes, so a product fresh from the database has
 * rates of 0 and no sizes until a caller sets them. No field is checked, so any mix of flags and
 * prices can be stored.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of the catalogue, as stored in PRODUCTS. The three tax rates come from the catalogue sync,
 * which turns them into the tax ids of TAXCATEGORIES.
 */
public class Product {

    /**
     * Read from column ID; on a product made with the no-argument constructor it stays 0 until
     * setId is called.
     */
    private int id;
    private String code;
    private String name;
    /**
     * The base buy and sell prices, from PRICEBUY and PRICESELL; the per-service prices below are
     * read from their own columns and do not fall back to these.
     */
    private double price_buy;
    private double price_sell;
    private int categoryid;
    /**
     * A tax id held as a String, the same kind as Taxe.getId, read from TAXCAT; taxemp and taxlv
     * hold the other two ids the same way.
     */
    private String taxcategoryid;
    private int order_item;
    /**
     * Six flags, each read from the column with its own name in upper case; nothing in this class
     * ties a flag to the price field with the same suffix, so a price is kept as read even when
     * its flag is false.
     */
    private boolean sp;
    private boolean emp;
    private boolean lv;
    private boolean bar;
    private boolean terasse;
    private boolean happy_hour;
    /**
     * price_happy_hour is read from PRICE_HAPPY, the only price column whose name differs from its
     * field.
     */
    private double price_sp;
    private double price_emp;
    private double price_lv;
    private double price_bar;
    private double price_terasse;
    private double price_happy_hour;
    private boolean removed;
    private boolean hidden;
    private boolean menu;
    /**
     * Read from PATH; like order_item, displayKitchen and option_free it has no setter, so only
     * getProduct gives it a value.
     */
    private String path;
    private boolean prepared;
    /**
     * Read from PRINTER; a NULL column gives 0, as JDBC getInt does for SQL NULL.
     */
    private int printerID;
    /**
     * Read from MANY_SIZE; getProduct does not fill listSizes, so this flag can be true while the
     * list is still empty.
     */
    private boolean many_size;
    private boolean different_price;
    private String color;
    private String taxemp;
    private String taxlv;
    /**
     * hasLabel is read from LABEL and printerLabel from PRINTER_LABEL.
     */
    private boolean hasLabel;
    private int printerLabel;
    private int displayKitchen;
    private int option_free;
    private boolean special_option;
    /**
     * Read from the columns of the same names; plain ints with no range check.
     */
    private int number_line;
    private int number_column;
    private int max_line;
    private boolean additional_sale;
    private boolean moment_product;
    /**
     * Read from QUANTITY as a double, so a fractional quantity is kept.
     */
    private double quantity;
    private String ref_web;
    private String unit;
    private double weight;
    private String extra_unit;
    private boolean apply_discount;
    /**
     * The three rates are set only through their setters, never by getProduct, so they read 0
     * until a caller fills them.
     */
    private double rate_tax;
    private double rate_tax_emp;
    private double rate_tax_lv;
    /**
     * Starts as an empty list and has no setter; getListSizes returns this same list, so callers
     * add sizes to it in place, and no two products share one.
     */
    private List<ProductSize> listSizes = new ArrayList<>();

    /**
     * Leaves every field at its Java default (0, false or null) apart from listSizes; getProduct
     * or the setters fill it afterwards.
     */
    public Product() {
    }

    /**
     * Copies the current row of rs, so the caller must have moved the cursor onto a row first;
     * each column is read by name, so a query lacking any listed column makes this throw
     * SQLException. NULL int, double and boolean columns come back as 0 or false, and NULL text as
     * null.
     */
    public static Product getProduct(ResultSet rs) throws SQLException {
        Product product = new Product();
        product.id = rs.getInt("ID");
        product.code = rs.getString("CODE");
        product.name = rs.getString("NAME");
        product.price_buy = rs.getDouble("PRICEBUY");
        product.price_sell = rs.getDouble("PRICESELL");
        product.categoryid = rs.getInt("CATEGORY");
        product.taxcategoryid = rs.getString("TAXCAT");
        product.order_item = rs.getInt("ORDER_ITEM");
        product.sp = rs.getBoolean("SP");
        product.emp = rs.getBoolean("EMP");
        product.lv = rs.getBoolean("LV");
        product.bar = rs.getBoolean("BAR");
        product.terasse = rs.getBoolean("TERASSE");
        product.happy_hour = rs.getBoolean("HAPPY_HOUR");
        product.price_sp = rs.getDouble("PRICE_SP");
        product.price_emp = rs.getDouble("PRICE_EMP");
        product.price_lv = rs.getDouble("PRICE_LV");
        product.price_bar = rs.getDouble("PRICE_BAR");
        product.price_terasse = rs.getDouble("PRICE_TERASSE");
        product.price_happy_hour = rs.getDouble("PRICE_HAPPY");
        product.removed = rs.getBoolean("REMOVED");
        product.hidden = rs.getBoolean("HIDDEN");
        product.menu = rs.getBoolean("MENU");
        product.path = rs.getString("PATH");
        product.prepared = rs.getBoolean("PREPARED");
        product.printerID = rs.getInt("PRINTER");
        product.many_size = rs.getBoolean("MANY_SIZE");
        product.different_price = rs.getBoolean("DIFFERENT_PRICE");
        product.color = rs.getString("COLOR");
        product.taxemp = rs.getString("TAXEMP");
        product.taxlv = rs.getString("TAXLV");
        product.hasLabel = rs.getBoolean("LABEL");
        product.printerLabel = rs.getInt("PRINTER_LABEL");
        product.displayKitchen = rs.getInt("DISPLAY_KITCHEN");
        product.option_free = rs.getInt("OPTION_FREE");
        product.special_option = rs.getBoolean("SPECIAL_OPTION");
        product.number_line = rs.getInt("NUMBER_LINE");
        product.number_column = rs.getInt("NUMBER_COLUMN");
        product.max_line = rs.getInt("MAX_LINE");
        product.additional_sale = rs.getBoolean("ADDITIONAL_SALE");
        product.moment_product = rs.getBoolean("MOMENT_PRODUCT");
        product.quantity = rs.getDouble("QUANTITY");
        product.ref_web = rs.getString("REF_WEB");
        product.unit = rs.getString("UNIT");
        product.weight = rs.getDouble("EIGHT");
        product.extra_unit = rs.getString("EXTRA_UNIT");
        product.apply_discount = rs.getBoolean("APPLY_DISCOUNT");
        return product;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice_buy() {
        return price_buy;
    }

    public void setPrice_buy(double price_buy) {
        this.price_buy = price_buy;
    }

    public double getPrice_sell() {
        return price_sell;
    }

    public void setPrice_sell(double price_sell) {
        this.price_sell = price_sell;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    /**
     * Gives the tax id as stored, not a rate; the Taxe with the same id holds the rate as a
     * fraction.
     */
    public String getTaxcategoryid() {
        return taxcategoryid;
    }

    public int getOrder_item() {
        return order_item;
    }

    public boolean getSp() {
        return sp;
    }

    public void setSp(boolean sp) {
        this.sp = sp;
    }

    public boolean getEmp() {
        return emp;
    }

    public void setEmp(boolean emp) {
        this.emp = emp;
    }

    public boolean getLv() {
        return lv;
    }

    public void setLv(boolean lv) {
        this.lv = lv;
    }

    public boolean getBar() {
        return bar;
    }

    public void setBar(boolean bar) {
        this.bar = bar;
    }

    public boolean getTerasse() {
        return terasse;
    }

    public void setTerasse(boolean terasse) {
        this.terasse = terasse;
    }

    public boolean getHappy_hour() {
        return happy_hour;
    }

    public void setHappy_hour(boolean happy_hour) {
        this.happy_hour = happy_hour;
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

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public String getPath() {
        return path;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public boolean isMany_size() {
        return many_size;
    }

    public void setMany_size(boolean many_size) {
        this.many_size = many_size;
    }

    public boolean isDifferent_price() {
        return different_price;
    }

    public void setDifferent_price(boolean different_price) {
        this.different_price = different_price;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTaxemp() {
        return taxemp;
    }

    public String getTaxlv() {
        return taxlv;
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean hasLabel) {
        this.hasLabel = hasLabel;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public void setPrinterLabel(int printerLabel) {
        this.printerLabel = printerLabel;
    }

    public int getDisplayKitchen() {
        return displayKitchen;
    }

    public int getOption_free() {
        return option_free;
    }

    public boolean isSpecial_option() {
        return special_option;
    }

    public void setSpecial_option(boolean special_option) {
        this.special_option = special_option;
    }

    public int getNumber_line() {
        return number_line;
    }

    public void setNumber_line(int number_line) {
        this.number_line = number_line;
    }

    public int getNumber_column() {
        return number_column;
    }

    public void setNumber_column(int number_column) {
        this.number_column = number_column;
    }

    public int getMax_line() {
        return max_line;
    }

    public void setMax_line(int max_line) {
        this.max_line = max_line;
    }

    public boolean isAdditional_sale() {
        return additional_sale;
    }

    public void setAdditional_sale(boolean additional_sale) {
        this.additional_sale = additional_sale;
    }

    public boolean isMoment_product() {
        return moment_product;
    }

    public void setMoment_product(boolean moment_product) {
        this.moment_product = moment_product;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getExtra_unit() {
        return extra_unit;
    }

    public void setExtra_unit(String extra_unit) {
        this.extra_unit = extra_unit;
    }

    public boolean isApply_discount() {
        return apply_discount;
    }

    public void setApply_discount(boolean apply_discount) {
        this.apply_discount = apply_discount;
    }

    public double getRate_tax() {
        return rate_tax;
    }

    /**
     * Stores the rate as given, with no range check; nothing in this class keeps it in step with
     * taxcategoryid.
     */
    public void setRate_tax(double rate_tax) {
        this.rate_tax = rate_tax;
    }

    public double getRate_tax_emp() {
        return rate_tax_emp;
    }

    public void setRate_tax_emp(double rate_tax_emp) {
        this.rate_tax_emp = rate_tax_emp;
    }

    public double getRate_tax_lv() {
        return rate_tax_lv;
    }

    public void setRate_tax_lv(double rate_tax_lv) {
        this.rate_tax_lv = rate_tax_lv;
    }

    /**
     * Returns the live list, not a copy; adding or removing here changes the product's sizes.
     */
    public List<ProductSize> getListSizes() {
        return listSizes;
    }

    /**
     * Takes a tax id, not a rate; setTaxemp and setTaxlv below do the same for the other two ids.
     */
    public void setTaxcategoryid(String taxcategoryid) {
        this.taxcategoryid = taxcategoryid;
    }

    public void setTaxemp(String taxemp) {
        this.taxemp = taxemp;
    }

    public void setTaxlv(String taxlv) {
        this.taxlv = taxlv;
    }
}
