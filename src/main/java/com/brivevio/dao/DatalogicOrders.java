/*
 * Reads and writes a point-of-sale database over a single JDBC connection using SQLite functions
 * such as last_insert_rowid and strftime. It covers tickets and their lines, payments, dining
 * tables, meal vouchers, credit notes (TICKET_AVOIR), the order counter, a log of removed cart
 * lines, and close-of-day totals. Writers switch auto-commit off and commit at their own end, so a
 * composite save such as saveTicket is a chain of separate commits, not one transaction. A ticket
 * must be inserted first, because its generated id is then written into its lines, table link and
 * payments. Report queries count only paid tickets of the open period (PAID = 1, STATUS 'paid',
 * CLOSED = 0).
 */
package com.brivevio.dao;

import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.Table;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketLine;
import com.brivevio.modeles.TicketResto;
import com.brivevio.modeles.User;
import com.brivevio.modeles.UserLine;
import com.brivevio.utils.NumericUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatalogicOrders {

    /**
     * Static, so each constructor replaces it and every instance then uses the connection passed
     * most recently.
     */
    private static Connection connection = null;
    /**
     * Shared by almost every method and reassigned by each query helper, so a caller must finish
     * reading its own result set before calling another method of this class.
     */
    private PreparedStatement pst = null;
    /**
     * Used only to read last_insert_rowid() right after an insert in addTable and AddTicket.
     */
    private Statement stmt;
    /**
     * SELECT prefix shared by the ticket list loaders; its trailing space lets a WHERE clause be
     * appended directly. COALESCE turns a missing table into -1, so getTableById later gets a
     * plain int, and it finds no row unless a table has that id.
     */
    private String requestTicket;

    public DatalogicOrders(Connection connection) {
        this.connection = connection;
        requestTicket = "SELECT ID, PERSON, STATUS, TOTAL, TYPE, CREATED, PAID, NUMERO_ORDER, COALESCE(ID_TABLE, -1) as ID_TABLE, DISCOUNT, TYPE_DISCOUNT, BIPPER, COUVERTS FROM TICKETS ";
    }

    /*
     * Return Taxe by ID
     */
    public Taxe getTaxeById(String Id) throws SQLException {
        // Only the first matching row is read; null when none matches, and for a null id, because
        // SQL equality with NULL matches nothing. Closing the statement also closes its result
        // set.
        pst = connection.prepareStatement("select * from TAXCATEGORIES where ID = ? ");
        pst.setString(1, Id);
        ResultSet rs = pst.executeQuery();
        Taxe taxe = rs.next() ? Taxe.getTaxe(rs) : null;
        pst.close();
        return taxe;

    }


    /*
     * Return unavailable tables
     */
    public List<Table> getUnavailableTables() throws SQLException {
        // AVAILABLE = 0 is the state setTableNoAvailable writes when a pending ticket takes a
        // table. The list is empty when every table is free.
        List<Table> tables = new ArrayList<Table>();
        pst = connection.prepareStatement("select * from TABLES where AVAILABLE = 0 ");
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tables.add(Table.getTable(rs));
        }
        return tables;
    }
    /*
     * Return Table by number
     */

    public Table getTableByNum(int number) throws SQLException {
        // Matches NUMBER, the number a table carries, not the row ID that getTableById uses.
        pst = connection.prepareStatement("select * from TABLES where NUMBER = ? ");
        pst.setInt(1, number);
        ResultSet rs = pst.executeQuery();
        Table table = rs.next() ? Table.getTable(rs) : null;
        pst.close();
        return table;

    }

    /*
     * Ajout Table
     */
    public Table addTable(Table table) throws SQLException {
        connection.setAutoCommit(false);
        // SALLE is always written as 1 (parameter 6). The new row id is read back on the same
        // connection before any other insert, since last_insert_rowid() reports the latest insert
        // of that connection. It is then narrowed to int and stays -1 if no row came back.
        String SQL = "INSERT INTO TABLES (NUMBER, TYPE, PERSONS, POSITIONX, POSITIONY, SALLE)"
                + " VALUES (?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, table.getNumber());
        pst.setString(2, table.getType());
        pst.setInt(3, table.getNumber_person());
        pst.setInt(4, table.getX());
        pst.setInt(5, table.getY());
        pst.setInt(6, 1);
        pst.executeUpdate();
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        stmt.close();
        table.setId((int) idResult);
        connection.commit();
        return table;
    }

    /*
     * Return Number Order
     */
    public final int getNumberOrder() throws SQLException {
        // The counter lives in the single ORDER_NUMBER row with id 1. The result is 0 when that
        // row does not exist.
        int number = 0;
        String SQL = "SELECT ORDERNUMBER from ORDER_NUMBER WHERE id = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            number = rs.getInt("ORDERNUMBER");
        }
        rs.close();
        pst.close();
        return number;
    }

    /*
     * Update Number Order
     */
    public void incrementNumber(int number) throws SQLException {
        // Stores the given value as is; nothing is added here, so a caller that read 41 passes 42.
        // With no row 1 the update changes nothing.
        connection.setAutoCommit(false);
        String SQL = "UPDATE ORDER_NUMBER SET ORDERNUMBER = ? WHERE id = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, number);
        pst.setInt(2, 1);
        pst.executeUpdate();
        connection.commit();
    }

    /*
     * Sauvegarde ticket en attente
     */
    public void saveTicketAttente(Ticket ticket) throws SQLException {
        // A pending ticket is stored unpaid, with status "pending" and type 0, and its table is
        // marked taken until paidOrder or cancelOrderPending frees it. AddTicket runs first so the
        // lines get the new ticket id. addLine and addNextLine do not write ids back, so the line
        // objects keep their previous ids until reloaded through loadLines.
        ticket.setPaid(false);
        ticket.setStatus("pending");
        ticket.setTicket_type(0);
        AddTicket(ticket);
        if (ticket.getTable() != null) {
            affectTable(ticket);
            setTableNoAvailable(ticket.getTable());
        }
        // Course separators (isNext) are stored as bare rows by addNextLine; every other line is
        // stored in full.
        for (TicketLine line : ticket.getLines()) {
            line.setTicket(ticket.getId());
            if (line.isNext()) {
                addNextLine(ticket);
            } else {
                addLine(line);
            }
        }
    }

    /*
     * Ajout ticket
     */
    public void AddTicket(Ticket ticket) throws SQLException {
        // TOTAL comes from getTotalLines. ID_TABLE and COUVERTS are not written here; affectTable
        // sets them afterwards. getUser() must return a user, since its id fills PERSON.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKETS(TICKETTYPE, PERSON, STATUS, TOTAL, "
                + "TYPE, PAID, NUMERO_ORDER, DISCOUNT, TYPE_DISCOUNT, BIPPER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getTicket_type());
        pst.setString(2, ticket.getUser().getId());
        pst.setString(3, ticket.getStatus());
        pst.setDouble(4, ticket.getTotalLines());
        pst.setString(5, ticket.getType());
        pst.setBoolean(6, ticket.isPaid());
        pst.setInt(7, ticket.getNumero_order());
        pst.setDouble(8, ticket.getDiscount());
        pst.setString(9, ticket.getType_discount());
        pst.setInt(10, ticket.getBipper());
        pst.executeUpdate();
        // The id stays -1 if the rowid query returns no row, and is narrowed from long to int.
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        stmt.close();
        ticket.setId((int) idResult);
        connection.commit();
    }

    /**
     * Expects the ticket id already set on the line and a non-null tax, whose id fills TAXID. Each
     * line is committed on its own.
     */
    private void addLine(TicketLine line) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKETLINES(TICKET, PRODUCT, UNITS, PRICE, TAXID, MENU, "
                + "HT_AMOUNT, TAX_AMOUNT, NOTE, DISCOUNT, SIZE_PRODUCT, NAME_SIZE_PRODUCT, LABEL_DISCOUNT, PAID, UNITS_PAID) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, line.getTicket());
        pst.setInt(2, line.getProduct());
        pst.setDouble(3, line.getUnit());
        pst.setDouble(4, line.getPrice());
        pst.setString(5, line.getTax().getId());
        pst.setBoolean(6, line.isMenu());
        pst.setDouble(7, line.getHt_amount());
        pst.setDouble(8, line.getTax_amount());
        pst.setString(9, line.getNote());
        pst.setDouble(10, line.getDiscount());
        pst.setString(11, line.getSize_product());
        pst.setString(12, line.getName_size_product());
        pst.setString(13, line.getLabel_discount());
        pst.setBoolean(14, line.isPaid());
        pst.setDouble(15, line.getUnit_paid());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Only TICKET and NEXT_ELEMENT are given, so PRODUCT and TAXID receive whatever the table
     * defines. The left join in loadLines relies on this. It takes the ticket rather than the
     * line, since the ticket id is all it writes.
     */
    private void addNextLine(Ticket ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKETLINES(TICKET, NEXT_ELEMENT) "
                + "VALUES (?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getId());
        pst.setBoolean(2, true);
        pst.executeUpdate();
        connection.commit();
    }

    /*
     * Return ticket en attente
     */
    public List<Ticket> loadTicketAttenteTable() throws SQLException {
        // Returns unpaid tickets that are not cancelled, newest first. Table and user are attached
        // only after the result set has been fully read, because getTableById and getUserById
        // reassign pst. Each ticket costs two more queries. Lines are not loaded here.
        List<Ticket> tickets = new ArrayList<>();
        pst = connection.prepareStatement(requestTicket + "where PAID = 0 AND STATUS <> 'cancel' ORDER BY CREATED DESC");
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(Ticket.getTicket(rs));
        }

        for (Ticket ticket : tickets) {
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        return tickets;
    }

    /*
     * Return tickets cancel
     */
    public List<Ticket> loadTicketCancelled() throws SQLException {
        // Cancelled tickets of the open period, whether or not they were paid, newest first, with
        // table and user attached as in loadTicketAttenteTable.
        List<Ticket> tickets = new ArrayList<>();
        pst = connection.prepareStatement(requestTicket + "where CLOSED = 0 AND STATUS = 'cancel' ORDER BY CREATED DESC");
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(Ticket.getTicket(rs));
        }

        for (Ticket ticket : tickets) {
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        return tickets;
    }

    /*
     * Return all lines of ticket by id
     */
    public List<TicketLine> loadLines(int id) throws SQLException {
        List<TicketLine> lines = new ArrayList<>();
        // The left join keeps the course separators, which have no PRODUCT, so updateLines can
        // delete one that was removed. Their NAME is null. The statement is local, since
        // getTaxeById below reuses the field.
        PreparedStatement pst = connection.prepareStatement("select T.ID, T.TICKET, T.PRODUCT, T.UNITS, T.PRICE, T.TAXID, T.MENU, T.HT_AMOUNT, "
                + "T.TAX_AMOUNT, T.NEXT_ELEMENT, T.NOTE, T.DISCOUNT, T.SIZE_PRODUCT, T.NAME_SIZE_PRODUCT, T.LABEL_DISCOUNT, T.PAID, "
                + "T.UNITS_PAID, P.NAME from TICKETLINES T LEFT JOIN PRODUCTS P ON T.PRODUCT  = P.ID where TICKET = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        TicketLine line;
        while (rs.next()) {
            line = TicketLine.getLine(rs);
            // For a separator TAXID is null, so getTaxeById finds no row and the line's tax is
            // null.
            line.setTax(getTaxeById(rs.getString("TAXID")));
            lines.add(line);
        }
        pst.close();
        return lines;
    }

    private Table getTableById(int id_table) throws SQLException {
        pst = connection.prepareStatement("select * from TABLES where ID = ? ");
        pst.setInt(1, id_table);
        ResultSet rs = pst.executeQuery();
        Table table = rs.next() ? Table.getTable(rs) : null;
        pst.close();
        return table;
    }

    /**
     * MAX over an empty table gives SQL NULL, which getInt reads as 0, so the first credit note
     * sees 0. The value is also pushed into TicketAvoir's static last id.
     */
    public int getLastAvoirId() throws SQLException {
        int number = 0;
        String SQL = "select max(ID) as last_id from TICKET_AVOIR ";
        pst = connection.prepareStatement(SQL);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            number = rs.getInt("last_id");
        }
        TicketAvoir.setLastId(number);
        return number;
    }

    /**
     * Ajout Avoir
     *
     * @param avoir
     * @return
     * @throws SQLException
     */
    public TicketAvoir AddAvoir(TicketAvoir avoir) throws SQLException {
        // The amount is stored rounded and as an absolute value, so a credit note of -15 is saved
        // as 15. getExpiration_date() must hold a Timestamp or null, or the cast throws
        // ClassCastException.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKET_AVOIR  ( AMOUNT, USED, EXPIRATION_DATE, BAR_CODE,ORIGIN)"
                + "  VALUES( ? , ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, NumericUtils.round(Math.abs(avoir.getAmount())));
        pst.setBoolean(2, avoir.isUsed());
        pst.setTimestamp(3, (Timestamp) avoir.getExpiration_date());
        pst.setString(4, avoir.getBar_code());
        pst.setString(5, avoir.getOrigin());
        pst.executeUpdate();
        // Returns the same object as given, its id filled from the inserted row.
        ResultSet generatedKeys = connection.createStatement().executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            avoir.setId(generatedKeys.getInt(1));
        }
        connection.commit();
        return avoir;
    }

    /**
     * Update avoir
     *
     * @param avoir
     * @throws SQLException
     */
    public void updateTicketAvoir(TicketAvoir avoir) throws SQLException {
        // Applies the same rounding and absolute value as AddAvoir and matches on ID. ORIGIN is
        // left unchanged.
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKET_AVOIR SET  AMOUNT = ?, USED = ?, "
                + "EXPIRATION_DATE =?, BAR_CODE = ? WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, NumericUtils.round(Math.abs(avoir.getAmount())));
        pst.setBoolean(2, avoir.isUsed());
        pst.setTimestamp(3, (Timestamp) avoir.getExpiration_date());
        pst.setString(4, avoir.getBar_code());
        pst.setInt(5, avoir.getId());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * chercher Ticket resto par numéro
     *
     * @param num
     * @return
     * @throws SQLException
     */
    public TicketResto getTicketResto(String num) throws SQLException {
        // Looks up a voucher number stored by addTicketResto and returns only the first match, or
        // null. deleteTicketResto removes the number again.
        pst = connection.prepareStatement("select * from TICKET_RESTO where NUM = ? ");
        pst.setString(1, num);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            return TicketResto.getTicketResto(rs);
        } else {
            return null;
        }

    }

    /**
     * Ajouter un ticket resto
     *
     * @param resto
     * @throws SQLException
     */
    public void addTicketResto(TicketResto resto) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKET_RESTO (NUM, TYPE, "
                + "AMOUNT, VALIDITY_YEAR)"
                + " VALUES (?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, resto.getNum());
        pst.setInt(2, resto.getType());
        pst.setDouble(3, NumericUtils.round(resto.getAmount()));
        pst.setInt(4, resto.getValidity_year());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Forgets a stored meal voucher, so that it can be taken again.
     *
     * @param num
     * @throws SQLException
     */
    public void deleteTicketResto(String num) throws SQLException {
        connection.setAutoCommit(false);
        pst = connection.prepareStatement("DELETE FROM TICKET_RESTO WHERE NUM = ? ");
        pst.setString(1, num);
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Chercher ticket avoir par la valeur de barcode
     *
     * @param num
     * @return
     * @throws SQLException
     */
    public TicketAvoir findTicketAvoirByBarCode(String num) throws SQLException {
        // The argument is used as a LIKE pattern, so a '%' or '_' in it acts as a wildcard. Only
        // the first matching row is returned, or null.
        pst = connection.prepareStatement("select * from TICKET_AVOIR where BAR_CODE like ? ");
        pst.setString(1, num);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            return TicketAvoir.getTicketAvoir(rs);
        } else {
            return null;
        }

    }

    /**
     * Sauvegarder un ticket
     *
     * @param ticket
     * @throws SQLException
     */
    public void saveTicket(Ticket ticket) throws SQLException {
        // Stores an immediately paid sale with status "paid". Unlike saveTicketAttente, the table
        // is only linked and never marked unavailable. Each product line is flagged paid before
        // insert, and payments are written last, once the ticket id is known.
        ticket.setPaid(true);
        ticket.setStatus("paid");
        ticket.setTicket_type(0);
        AddTicket(ticket);
        if (ticket.getTable() != null) {
            affectTable(ticket);
        }
        for (TicketLine line : ticket.getLines()) {
            line.setTicket(ticket.getId());
            if (line.isNext()) {
                addNextLine(ticket);
            } else {
                line.setPaid(true);
                addLine(line);
            }

        }
        addPayment(ticket);

    }

    /**
     * Inserts one PAYMENTS row per payment of the ticket, each committed separately.
     */
    private void addPayment(Ticket ticket) throws SQLException {
        for (Payment payment : ticket.getPayments()) {
            addPaymentTicket(ticket, payment);
        }
    }

    /**
     * TOTAL and TENDERED are rounded before storage. A negative TOTAL on an 'Avoir' payment is
     * reported apart from positive ones by loadPayment.
     */
    private void addPaymentTicket(Ticket ticket, Payment payment) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PAYMENTS (TICKET, PAYMENT, TOTAL, TENDERED, AVOIR_ORIGIN) "
                + "VALUES (?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getId());
        pst.setString(2, payment.getNamePayment());
        pst.setDouble(3, NumericUtils.round(payment.getTotal()));
        pst.setDouble(4, NumericUtils.round(payment.getPaid()));
        pst.setString(5, payment.getOrigin());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Settles a pending ticket: header flagged paid, table freed, every line flagged paid,
     * payments added. Lines are matched by stored id, so they should come from loadLines; a line
     * with id -1 updates nothing. The helpers commit too, so the header update is committed with
     * the first helper's commit and the final commit covers whatever remains.
     */
    public void paidOrder(Ticket ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETS SET PAID = 1 , STATUS = 'paid' WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getId());
        pst.executeUpdate();
        if (ticket.getTable() != null) {
            setTableAvailable(ticket.getTable());
        }
        for (TicketLine line : ticket.getLines()) {
            paidLine(line);
        }
        addPayment(ticket);
        connection.commit();
    }

    /**
     * Sets only PAID; UNITS_PAID is left as stored.
     */
    private void paidLine(TicketLine line) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETLINES SET PAID = 1 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, line.getId());
        pst.executeUpdate();
        connection.commit();

    }

    /**
     * Frees a table for a new ticket; getUnavailableTables no longer lists it.
     */
    private void setTableAvailable(Table table) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TABLES SET AVAILABLE = 1 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, table.getId());
        pst.executeUpdate();
        connection.commit();

    }

    /**
     * Marks a table taken; getUnavailableTables lists it until setTableAvailable runs.
     */
    private void setTableNoAvailable(Table table) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TABLES SET AVAILABLE = 0 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, table.getId());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * The header and table link go first, then table availability from the old and new table, then
     * the lines compared with what is stored.
     */
    public void updateTicket(Ticket ticket) throws SQLException {
        updateOrder(ticket);
        changeTable(ticket);
        updateLines(ticket);
    }

    private void updateOrder(Ticket ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE  TICKETS SET TOTAL = ?, TYPE = ?, DISCOUNT = ?, "
                + "TYPE_DISCOUNT =?, COUVERTS = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, ticket.getTotalLines());
        pst.setString(2, ticket.getType());
        pst.setDouble(3, ticket.getDiscount());
        pst.setString(4, ticket.getType_discount());
        pst.setInt(5, ticket.getCouverts());
        pst.setInt(6, ticket.getId());
        pst.executeUpdate();
        connection.commit();
        // affectTable writes COUVERTS again along with the table id. Without a table, the
        // ticket's table is cleared.
        if (ticket.getTable() != null) {
            affectTable(ticket);
        } else {
            pst = connection.prepareStatement("UPDATE TICKETS SET ID_TABLE = NULL WHERE ID = ?");
            pst.setInt(1, ticket.getId());
            pst.executeUpdate();
            connection.commit();
        }

    }

    /**
     * The old table is freed when the table was removed or changed to another id. The current
     * table is always marked unavailable, even when unchanged.
     */
    private void changeTable(Ticket ticket) throws SQLException {
        // Example: old table 3 and new table 5 frees 3 and takes 5. Old 3 and new 3 only takes 3
        // again. An old table with no new one frees 3.
        if (ticket.getOldTable() != null
                && (ticket.getTable() == null || ticket.getOldTable().getId() != ticket.getTable().getId())) {
            setTableAvailable(ticket.getOldTable());

        }
        if (ticket.getTable() != null) {
            setTableNoAvailable(ticket.getTable());
        }

    }

    /**
     * Compares the ticket with what is stored. Lines whose id is -1 are new and get inserted.
     * Stored lines whose id is no longer on the ticket are deleted. Each deleted product line is
     * written to LOG_PANIER before the delete, while its data is still at hand.
     */
    private void updateLines(Ticket ticket) throws SQLException {
        List<TicketLine> oldLines = loadLines(ticket.getId());
        for (TicketLine oldLine : oldLines) {
            int found = -1;
            for (TicketLine line : ticket.getLines()) {
                if (line.getId() == oldLine.getId()) {
                    found = 1;
                }
            }
            if (found == -1) {
                //ligne suprimée, on enregistre la ligne dans le log panier avant de supprimer
                if (!oldLine.isNext()) {
                    addLog(oldLine);
                }
                deleteLine(oldLine.getId());
            }
        }
        // Deletes run before inserts. Existing product lines are rewritten, existing separators
        // are left as they are, and lines with id -1 are inserted for this ticket.
        for (TicketLine line : ticket.getLines()) {
            if (line.getId() != -1) {
                if (!line.isNext()) {
                    updateLine(line);
                }
            }

            if (line.getId() == -1) {
                line.setTicket(ticket.getId());
                if (line.isNext()) {
                    addNextLine(ticket);
                } else {
                    addLine(line);
                }
            }
        }
    }

    /**
     * Removes one line by id and commits at once. updateLines calls it only after the line has
     * been logged.
     */
    private void deleteLine(int id) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "delete from TICKETLINES WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id);
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Rewrites quantities, amounts, note and discount. PRODUCT, TAXID, PAID and UNITS_PAID stay as
     * stored.
     */
    private void updateLine(TicketLine line) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETLINES SET UNITS =?, PRICE =?, MENU =?,"
                + " HT_AMOUNT =?, TAX_AMOUNT =?, NOTE =?, DISCOUNT =?, SIZE_PRODUCT =?, "
                + "NAME_SIZE_PRODUCT =?, LABEL_DISCOUNT =? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, line.getUnit());
        pst.setDouble(2, line.getPrice());
        pst.setBoolean(3, line.isMenu());
        pst.setDouble(4, line.getHt_amount());
        pst.setDouble(5, line.getTax_amount());
        pst.setString(6, line.getNote());
        pst.setDouble(7, line.getDiscount());
        pst.setString(8, line.getSize_product());
        pst.setString(9, line.getName_size_product());
        pst.setString(10, line.getLabel_discount());
        pst.setInt(11, line.getId());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Matches PEOPLE.ID with LIKE, so wildcard characters in the id take effect. Returns the first
     * user found, or null.
     */
    private User getUserById(String id_user) throws SQLException {
        pst = connection.prepareStatement("select * from PEOPLE where ID like ? ");
        pst.setString(1, id_user);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            return User.getUser(rs);
        } else {
            return null;
        }
    }

    /**
     * The inner join drops lines without a product, so a separator id yields null here, unlike in
     * loadLines. The tax is loaded by a second query.
     */
    public TicketLine getTicketLineById(int id) throws SQLException {
        pst = connection.prepareStatement("select T.ID, T.TICKET, T.PRODUCT, T.UNITS, T.PRICE, T.TAXID, T.MENU, T.HT_AMOUNT, "
                + "T.TAX_AMOUNT, T.NEXT_ELEMENT, T.NOTE, T.DISCOUNT, T.SIZE_PRODUCT, T.NAME_SIZE_PRODUCT, T.LABEL_DISCOUNT, T.PAID, "
                + "T.UNITS_PAID, P.NAME from TICKETLINES T JOIN PRODUCTS P ON T.PRODUCT  = P.ID where T.ID = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        TicketLine line;
        if (rs.next()) {
            line = TicketLine.getLine(rs);
            line.setTax(getTaxeById(rs.getString("TAXID")));
        } else {
            line = null;
        }
        return line;

    }

    /**
     * Marks the ticket cancelled and stores the reason. PAID and the lines are untouched. The
     * table is freed after the cancel is committed. The ticket then shows in loadTicketCancelled
     * until the period is closed.
     */
    public void cancelOrderPending(Ticket ticket, String reason) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE  TICKETS SET STATUS = 'cancel',  reason_cancel = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, reason);
        pst.setInt(2, ticket.getId());
        pst.executeUpdate();
        connection.commit();
        if (ticket.getTable() != null) {
            setTableAvailable(ticket.getTable());
        }
    }

    /*
     * Return Taxe du jours
     */
    public List<TaxLine> getTaxesClose() throws SQLException {
        // Groups lines of paid, unclosed tickets by tax category and returns the gross sum of
        // PRICE*UNITS, the HT sum and the tax sum. Lines at rate X of 2 units at 5 and 1 unit at 3
        // give a gross of 13. The inner join with TAXCATEGORIES leaves out separators, whose TAXID
        // is null.
        List<TaxLine> taxes = new ArrayList<TaxLine>();
        String sql = "SELECT X.ID, X.NAME, X.RATE, SUM(L.PRICE*L.UNITS), SUM(L.HT_AMOUNT), "
                + "SUM(L.TAX_AMOUNT) FROM TICKETS T JOIN TICKETLINES L ON T.ID = L.TICKET "
                + "JOIN TAXCATEGORIES X ON L.TAXID = X.ID WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 "
                + "GROUP BY X.NAME, X.ID, X.RATE";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            taxes.add(TaxLine.getTaxe(rs));
        }
        return taxes;
    }


    public List<PaymentLine> loadPayment() throws SQLException {
        // The first query sums each payment method over paid, unclosed tickets, keeping only
        // positive 'Avoir' rows. The second adds negative 'Avoir' rows as a separate entry, so the
        // list can hold 'Avoir' twice. Payments of +20 and -5 give an entry of 20 with count 1,
        // then -5 with count 1.
        List<PaymentLine> payments = new ArrayList<PaymentLine>();
        String sql = "SELECT P.PAYMENT, SUM(P.TOTAL), COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID "
                + " WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 AND (P.PAYMENT<>'Avoir' OR (P.PAYMENT='Avoir' AND P.TOTAL > 0 ) ) "
                + "GROUP BY P.PAYMENT";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            payments.add(PaymentLine.getPayment(rs));
        }
        //Recuperer le montant d'avoirs générer pendant les ventes (somme l'avoir de chaque ticket)
        sql = "SELECT P.PAYMENT, SUM(P.TOTAL), COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID "
                + " WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 AND "
                + " P.PAYMENT='Avoir' AND P.TOTAL<0 GROUP BY P.PAYMENT";
        pst = connection.prepareStatement(sql);
        rs = pst.executeQuery();
        while (rs.next()) {
            payments.add(PaymentLine.getPayment(rs));
        }
        return payments;
    }

    /**
     * Turnover per person, summing TOTAL of paid, unclosed tickets and grouping by id and name. A
     * person without such tickets does not appear.
     */
    public List<UserLine> getCAByUser() throws SQLException {
        List<UserLine> users = new ArrayList<UserLine>();
        String sql = "SELECT P.ID, P.NAME, SUM(T.TOTAL) FROM TICKETS T JOIN PEOPLE P ON T.PERSON = P.ID "
                + " WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 GROUP BY P.ID, P.NAME";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            users.add(UserLine.getUser(rs));
        }
        return users;
    }

    /**
     * COUNT always returns one row, so the loop reads it once; 0 when no ticket qualifies.
     */
    public int getNbOrder() throws SQLException {
        String sql = "SELECT COUNT(DISTINCT T.ID) FROM TICKETS T WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        int number_order = 0;
        while (rs.next()) {
            number_order = rs.getInt(1);
        }
        return number_order;
    }

    /**
     * SUM over no rows is SQL NULL, which getDouble reads as 0, so an empty period gives 0.
     */
    public double getCA() throws SQLException {
        String sql = "SELECT SUM(T.TOTAL) FROM TICKETS T WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        double total = 0;
        while (rs.next()) {
            total = rs.getDouble(1);
        }
        return total;
    }

    /**
     * Counts payment rows named 'Ticket Resto', not their amount. One ticket paid with three
     * vouchers counts 3 if each voucher was a separate payment row.
     */
    public int getNbTicketResto() throws SQLException {
        String sql = "SELECT  COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID"
                + " WHERE T.PAID = 1 AND "
                + " T.STATUS = 'paid' AND T.CLOSED = 0 AND P.PAYMENT='Ticket Resto' ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        int number_tr = 0;
        while (rs.next()) {
            number_tr = rs.getInt(1);
        }
        return number_tr;
    }

    /**
     * The branch is chosen case-insensitively, but the SQL filter compares TYPE_DISCOUNT with the
     * argument exactly as given. For a percentage, DISCOUNT 20 and TOTAL 80 give 20*80/(100-20) =
     * 20, the difference between 100 and 80. Any other type sums the stored DISCOUNT amounts. A
     * null argument throws NullPointerException. An empty result reads as 0, never null.
     */
    public final Double getDiscountOrderByType(String typeDiscount) throws SQLException {
        String query;
        if (typeDiscount.equalsIgnoreCase("pourcentage")) {
            query = "select sum (T.DISCOUNT*TOTAL/(100-DISCOUNT)) from TICKETS T where ";
        } else {
            query = "select sum (DISCOUNT) from TICKETS T where ";
        }
        query += "T.PAID = 1  "
                + " AND T.STATUS = 'paid' AND T.CLOSED = 0 "
                + "AND TYPE_DISCOUNT = ?  ";
        pst = connection.prepareStatement(query);
        pst.setString(1, typeDiscount);
        ResultSet rs = pst.executeQuery();
        double discount = 0;
        while (rs.next()) {
            discount = rs.getDouble(1);
        }
        return discount;
    }

    /**
     * SUM skips the NULL discounts of separator rows. With no qualifying lines the result is 0.
     */
    public final Double getDiscountLines() throws SQLException {
        // The discount is a percent of the line, PRICE times UNITS, as TicketLine takes it. A 10
        // percent discount on 2 units at 5 gives 1.
        String query = "select sum (L.DISCOUNT*L.PRICE*L.UNITS/100) from TICKETLINES L JOIN TICKETS T ON L.TICKET = T.ID "
                + "WHERE T.PAID = 1 AND T.STATUS = 'paid' AND T.CLOSED = 0";
        pst = connection.prepareStatement(query);
        ResultSet rs = pst.executeQuery();
        double discount = 0;
        while (rs.next()) {
            discount = rs.getDouble(1);
        }
        return discount;
    }

    /**
     * Keeps what the report needs after a line is deleted. NAME_PRODUCT comes from the products
     * join in loadLines, since TICKETLINES stores only the product id.
     */
    private void addLog(TicketLine line) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO LOG_PANIER(TICKET, UNITS, PRICE, NAME_PRODUCT, DISCOUNT, LABEL_DISCOUNT) "
                + "VALUES (?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, line.getTicket());
        pst.setDouble(2, line.getUnit());
        pst.setDouble(3, line.getPrice());
        pst.setString(4, line.getNameProduct());
        pst.setDouble(5, line.getDiscount());
        pst.setString(6, line.getLabel_discount());
        pst.executeUpdate();
        connection.commit();
    }

    /**
     * Removed lines of every ticket in the open period except cancelled ones. Only id, units,
     * price and product name are read.
     */
    public List<LogPanier> getLogPanier() throws SQLException {
        List<LogPanier> logs = new ArrayList<LogPanier>();
        String query = "SELECT L.ID, L.UNITS, L.PRICE, L.NAME_PRODUCT FROM LOG_PANIER L JOIN TICKETS T ON L.TICKET = T.ID "
                + "WHERE T.STATUS <> 'cancel' AND T.CLOSED = 0";
        pst = connection.prepareStatement(query);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            logs.add(LogPanier.getLogPanier(rs));
        }
        return logs;
    }

    /**
     * Links the ticket to its table and stores the cover count. getTable() must not be null.
     */
    private void affectTable(Ticket ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETS SET ID_TABLE = ?, COUVERTS = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getTable().getId());
        pst.setInt(2, ticket.getCouverts());
        pst.setInt(3, ticket.getId());
        pst.executeUpdate();
        connection.commit();
    }

    /*
     * Return ticket loaded par jour
     */
    public List<Ticket> loadTicketToPrint(Date date) throws SQLException {
        List<Ticket> tickets = new ArrayList<>();
        // Builds the year, month and day strings that SQLite's strftime returns for CREATED.
        // Calendar.MONTH starts at 0, so 1 is added and values below 10 get a leading zero. Month
        // index 2 and day 5 give "03" and "05". The date is split using the default time zone.
        String month;
        String day;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + String.valueOf(cal.get(Calendar.MONTH) + 1);
        } else {
            month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        }
        // strftime('%d') is zero-padded, like the month
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        } else {
            day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        }
        pst = connection.prepareStatement(requestTicket + "where strftime('%Y',CREATED) = ? AND strftime('%m',CREATED)  = ? AND strftime('%d',CREATED) = ? ORDER BY CREATED "
                + "DESC");
        pst.setString(1, (String.valueOf(cal.get(Calendar.YEAR))));
        pst.setString(2, month);
        pst.setString(3, day);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(Ticket.getTicket(rs));
        }

        // Table and user are attached only after the result set has been fully read, as in
        // loadTicketAttenteTable.
        for (Ticket ticket : tickets) {
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        return tickets;
    }
}
