/*
 * Models one order line, either a product with quantity, unit price, options, ingredients,
 * sub-products, tax and percentage discount, or a course separator. getLine builds it from a
 * stored row; the caller then sets the tax. getPriceLine computes the total from the base price
 * plus priced options, times quantity, less the discount. printName gives the "quantity x name"
 * text built by printQuantity, and the paid and amount fields hold stored values that this class
 * reads but never computes.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of an order: a product with its quantity, unit price, tax and discount, or a course
 * separator (next) that splits the kitchen tickets. The discount is a percentage of the line.
 */
public class TicketLine {

    /**
     * -1 until the line is stored.
     */
    private int id = -1;
    /**
     * Id of the order the line belongs to, filled from the TICKET column or by setTicket.
     */
    private int ticket;
    private int product;
    /**
     * Quantity, which may be fractional, which is why printQuantity chooses between a whole and a
     * decimal format.
     */
    private double unit;
    /**
     * Base price of one unit before options; getUnitPrice adds the options to it.
     */
    private double price;
    private Taxe tax;
    private boolean menu;
    private boolean next;
    /**
     * Every separator is a "Faire Suivre" one, the text that the kitchen tickets look for.
     */
    private String nextRetourn = "---------Faire Suivre-------------";
    private String note;
    private double discount;
    private String size_product;
    private String name_size_product;
    private String label_discount;
    private String nameProduct;
    private boolean paid;
    private double unit_paid;
    /**
     * The stored net and tax amounts are taken from the row as they are and are not recomputed
     * from getPriceLine.
     */
    private double ht_amount;
    private double tax_amount;
    /**
     * -1 until a printer is assigned with setId_printer.
     */
    private int id_printer = -1;
    private String typeUpdate;
    /**
     * These empty lists are replaced by whatever the full constructor receives, so a line built
     * that way needs a non-null listSupplements before getUnitPrice or getPriceLine runs.
     */
    private List<IngredientTicket> listIngredients = new ArrayList<>();
    private List<OptionTicket> listSupplements = new ArrayList<>();
    private List<ProductTicket> listProducts = new ArrayList<>();

    public TicketLine() {
    }

    /**
     * menu is a Boolean unboxed into a boolean field, so passing null throws a
     * NullPointerException.
     */
    public TicketLine(int id, int product, double unit, double price, Taxe tax, Boolean menu, boolean next, String note,
            double discount, String size_product, String name_size_product, String label_discount, String nameProduct,
            List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, List<ProductTicket> listProducts) {
        this.id = id;
        this.product = product;
        this.unit = unit;
        this.price = price;
        this.tax = tax;
        this.menu = menu;
        this.next = next;
        this.note = note;
        this.discount = discount;
        this.size_product = size_product;
        this.name_size_product = name_size_product;
        this.label_discount = label_discount;
        this.nameProduct = nameProduct;
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
    }

    /**
     * Reads a stored line joined with its product's NAME. The tax is set afterwards by the caller.
     */
    public static TicketLine getLine(ResultSet rs) throws SQLException {
        // The tax is left null here, so getTaxRate returns 0 until setTax is called.
        TicketLine line = new TicketLine(rs.getInt("ID"), rs.getInt("PRODUCT"), rs.getDouble("UNITS"), rs.getDouble("PRICE"), null,
                rs.getBoolean("MENU"), rs.getBoolean("NEXT_ELEMENT"), rs.getString("NOTE"), rs.getDouble("DISCOUNT"),
                rs.getString("SIZE_PRODUCT"), rs.getString("NAME_SIZE_PRODUCT"), rs.getString("LABEL_DISCOUNT"), rs.getString("NAME"),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        line.ticket = rs.getInt("TICKET");
        line.ht_amount = rs.getDouble("HT_AMOUNT");
        line.tax_amount = rs.getDouble("TAX_AMOUNT");
        line.paid = rs.getBoolean("PAID");
        line.unit_paid = rs.getDouble("UNITS_PAID");
        return line;
    }

    /**
     * A whole quantity prints without decimals ("2"), another one with them ("1,5").
     */
    static String printQuantity(double quantity) {
        // Math.round of 2.0 is 2, equal, so the integer format is used; Math.round of 1.5 is 2,
        // not equal, so the decimal format is used.
        return quantity == Math.round(quantity) ? Formats.INT.formatValue(quantity) : Formats.DOUBLE.formatValue(quantity);
    }

    /**
     * The price of one unit with its options.
     */
    private double getUnitPrice() {
        double unitPrice = price;
        // Options with a null price are skipped; each priced one counts price times its number,
        // e.g. 12.00 + 1.50 x 2 = 15.00.
        for (OptionTicket option : listSupplements) {
            if (option.getPrice() != null) {
                unitPrice += option.getPrice() * option.getNumberOption();
            }
        }
        return unitPrice;
    }

    /**
     * The amount of the line's discount: its percentage of the line before discount.
     */
    public double getValDiscount() {
        // A 10 % discount on 2 units at 15.00 gives 15.00 x 2 x 10 / 100 = 3.00; the result is not
        // rounded here.
        return getUnitPrice() * unit * discount / 100.0;
    }

    /**
     * The line's total: quantity times the unit price with options, less the discount.
     */
    public double getPriceLine() {
        // With the same numbers, 15.00 x 2 - 3.00 = 27.00.
        return getUnitPrice() * unit - getValDiscount();
    }

    public double getTaxRate() {
        // A line without a tax, such as one just read by getLine, counts as rate 0.
        return tax == null ? 0 : tax.getRate();
    }

    public String printMultiply() {
        return printQuantity(unit);
    }

    /**
     * Quantity and name, as the basket and the kitchen show a line: "2 x Burger".
     */
    public String printName() {
        return printMultiply() + " x " + nameProduct;
    }

    public int getId() {
        return id;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getProduct() {
        return product;
    }

    public double getUnit() {
        return unit;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return price;
    }

    public Taxe getTax() {
        return tax;
    }

    public void setTax(Taxe tax) {
        this.tax = tax;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public String getNextRetourn() {
        return nextRetourn;
    }

    /**
     * Replaces the separator text for this line only; the default stays on the others.
     */
    public void setNextRetourn(String nextRetourn) {
        this.nextRetourn = nextRetourn;
    }

    public String getNote() {
        return note;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getSize_product() {
        return size_product;
    }

    public String getName_size_product() {
        return name_size_product;
    }

    public String getLabel_discount() {
        return label_discount;
    }

    public void setLabel_discount(String label_discount) {
        this.label_discount = label_discount;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public double getUnit_paid() {
        return unit_paid;
    }

    public double getHt_amount() {
        return ht_amount;
    }

    public void setHt_amount(double ht_amount) {
        this.ht_amount = ht_amount;
    }

    public double getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(double tax_amount) {
        this.tax_amount = tax_amount;
    }

    public int getId_printer() {
        return id_printer;
    }

    public void setId_printer(int id_printer) {
        this.id_printer = id_printer;
    }

    public String getTypeUpdate() {
        return typeUpdate;
    }

    public void setTypeUpdate(String typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public List<IngredientTicket> getListIngredients() {
        return listIngredients;
    }

    public List<OptionTicket> getListSupplements() {
        return listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }
}
