package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An order with its lines and payments. The order discount is a percentage when type_discount is
 * "pourcentage", else an amount; it applies to the lines' total after their own discounts.
 */
public class Ticket {

    private int id = -1;
    private int ticket_type;
    private String id_user;
    private User user;
    private String status;
    /**
     * The total stored with the order, used while its lines are not loaded.
     */
    private double total;
    private String type;
    private Date created = new Date();
    private boolean paid;
    private int numero_order;
    private int id_table = -1;
    private Table table;
    private Table oldTable;
    private double discount;
    private String type_discount;
    private int bipper;
    private int couverts;
    private List<TicketLine> lines = new ArrayList<>();
    private List<Payment> payments = new ArrayList<>();

    public Ticket() {
    }

    /**
     * Reads a row of the orders' base query. CREATED is stored as "yyyy-MM-dd HH:mm:ss".
     */
    public static Ticket getTicket(ResultSet rs) throws SQLException {
        Ticket ticket = new Ticket();
        ticket.id = rs.getInt("ID");
        ticket.id_user = rs.getString("PERSON");
        ticket.status = rs.getString("STATUS");
        ticket.total = rs.getDouble("TOTAL");
        ticket.type = rs.getString("TYPE");
        try {
            ticket.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rs.getString("CREATED"));
        } catch (ParseException ex) {
            throw new SQLException(ex);
        }
        ticket.paid = rs.getBoolean("PAID");
        ticket.numero_order = rs.getInt("NUMERO_ORDER");
        ticket.id_table = rs.getInt("ID_TABLE");
        ticket.discount = rs.getDouble("DISCOUNT");
        ticket.type_discount = rs.getString("TYPE_DISCOUNT");
        ticket.bipper = rs.getInt("BIPPER");
        ticket.couverts = rs.getInt("COUVERTS");
        return ticket;
    }

    /**
     * The lines' total after their own discounts, before the order discount.
     */
    public double getRealTotal() {
        double sum = 0;
        for (TicketLine line : lines) {
            if (!line.isNext()) {
                sum += line.getPriceLine();
            }
        }
        return sum;
    }

    /**
     * The order's total: the lines' total less the order discount.
     */
    public double getTotalLines() {
        double realTotal = getRealTotal();
        if ("pourcentage".equals(type_discount)) {
            return realTotal - realTotal * discount / 100.0;
        }
        return realTotal - discount;
    }

    /**
     * The order's total from its lines, or the stored total while no line is loaded.
     */
    public double getTotal() {
        return lines.isEmpty() ? total : getTotalLines();
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    /**
     * The amount that the order discount takes off.
     */
    public String printDiscount() {
        return Formats.CURRENCY.formatValue(getRealTotal() - getTotalLines());
    }

    /**
     * The number of products, separators left out.
     */
    public int getLinesCount() {
        int count = 0;
        for (TicketLine line : lines) {
            if (!line.isNext()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The number of articles: the quantities of all lines added up.
     */
    public int getNbrArticles() {
        int count = 0;
        for (TicketLine line : lines) {
            if (!line.isNext()) {
                count += (int) line.getUnit();
            }
        }
        return count;
    }

    /**
     * The totals by tax rate. The order discount is shared out over the lines in proportion, so the
     * amounts with tax add up to the order's total.
     */
    public List<TaxLine> getTaxes() {
        double realTotal = getRealTotal();
        double ratio = realTotal == 0 ? 1 : getTotalLines() / realTotal;
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, Taxe> taxes = new LinkedHashMap<>();
        for (TicketLine line : lines) {
            if (!line.isNext() && line.getTax() != null) {
                Taxe tax = line.getTax();
                double ttc = line.getPriceLine() * ratio;
                double ht = ttc / (1 + tax.getRate());
                double[] sum = sums.computeIfAbsent(tax.getId(), k -> new double[3]);
                sum[0] += ttc;
                sum[1] += ht;
                sum[2] += ttc - ht;
                taxes.put(tax.getId(), tax);
            }
        }
        List<TaxLine> result = new ArrayList<>();
        for (Map.Entry<String, double[]> entry : sums.entrySet()) {
            Taxe tax = taxes.get(entry.getKey());
            double[] sum = entry.getValue();
            result.add(new TaxLine(tax.getId(), tax.getName(), tax.getRate(), sum[0], sum[1], sum[2]));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(int ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getId_user() {
        return id_user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public int getId_table() {
        return id_table;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Table getOldTable() {
        return oldTable;
    }

    public void setOldTable(Table oldTable) {
        this.oldTable = oldTable;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getType_discount() {
        return type_discount;
    }

    public void setType_discount(String type_discount) {
        this.type_discount = type_discount;
    }

    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public int getCouverts() {
        return couverts;
    }

    public void setCouverts(int couverts) {
        this.couverts = couverts;
    }

    public List<TicketLine> getLines() {
        return lines;
    }

    public void setLines(List<TicketLine> lines) {
        this.lines = lines;
    }

    public TicketLine getLine(int index) {
        return lines.get(index);
    }

    public void setLine(int index, TicketLine line) {
        lines.set(index, line);
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}
