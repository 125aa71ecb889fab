/*
 * Lists one day's tickets so they can be reprinted, and lets the user step from day to day,
 * reprint a ticket to the kitchen or register printer, or copy it into the till. init wires the
 * table columns, a selection listener and the day buttons, then loads today's tickets. Each day
 * change reloads the list through loadOrder, which also drops the selection. Selecting a row sets
 * currentOrder to the element of orders at the same position and loads its lines; printKitchen,
 * printCaisse and duplicate all work only on that selected ticket.
 */
package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.format.Formats;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketInfoView;
import com.brivevio.modeles.TicketLine;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PrintController {

    @FXML
    Label jdate;
    @FXML
    Button btn_next_date;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn table_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn total_order;
    @FXML
    Button btn_previous_date;

    private Date dateEnd;
    private Date dateStart;
    /**
     * The day being shown; it starts at the current time in init, and next and previous move it by
     * whole days.
     */
    private Date date;
    /**
     * Tickets for date, matched to table rows by position when a row is selected.
     */
    private List<Ticket> orders;
    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private DatalogicSystem dlSystem;
    private MainController parentPane;
    /**
     * Rebuilt by prepareTicketCuisine on each kitchen print: the distinct printers needed and the
     * lines to send, in ticket order.
     */
    private List<Printer> printers;
    private List<TicketLine> productToSend;
    /**
     * Date column format: two-digit day and month, four-digit year, then 24-hour time.
     */
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    /**
     * Selected ticket with its lines loaded; null when nothing is selected or after a reload, and
     * every action checks for that.
     */
    private Ticket currentOrder;

    /**
     * Needs FXML injection done first, since it uses the buttons, columns and tableView. The
     * next-day button starts hidden because the view opens on today and next hides it again
     * whenever today is reached.
     */
    public void init(MainController controller) {
        Image imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
        btn_next_date.setGraphic(new ImageView(imageNext));
        Image imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
        btn_previous_date.setGraphic(new ImageView(imagePrevious));
        this.parentPane = controller;

        printers = new ArrayList<>();
        productToSend = new ArrayList<>();
        dlItems = new DatalogicItems(ConnectionDB.connection);
        dlOrders = new DatalogicOrders(ConnectionDB.connection);
        dlSystem = new DatalogicSystem(ConnectionDB.connection);

        // Lines are reloaded from the database on every selection, so a reprint uses the stored
        // lines. If that read fails the ticket stays selected with the lines it already held.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // Replacing the rows clears the selection, which fires this listener with index
                // -1; that case is skipped.
                if (tableView.getSelectionModel().getSelectedIndex() != -1) {
                    int row = tableView.getSelectionModel().getSelectedIndex();
                    if (row != -1) {
                        currentOrder = orders.get(row);
                        try {
                            List<TicketLine> lines = dlOrders.loadLines(currentOrder.getId());
                            currentOrder.setLines(lines);
                        } catch (SQLException ex) {
                            Logger.getLogger(PrintController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                }

            }
        });
        date = new Date();
        btn_next_date.setVisible(false);
        jdate.setText("Aujourd'hui");

        // Each name must match a getter on TicketInfoView, for example "numOrder" reads
        // getNumOrder(); a name with no getter leaves that column's cells empty.
        num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
        date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
        etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
        total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        loadOrder();

    }

    /**
     * Switches the parent back to its main view and has the till view reload its basket.
     */
    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();

    }

    /**
     * Moves one day forward and picks the label: the formatted date by default, "Aujourd'hui" with
     * the next button hidden when the new day is today, "Hier" when it is yesterday. Days are
     * compared by year, month and day of month, so the time of day does not count; from the day
     * before yesterday, next gives "Hier" with the button visible.
     */
    public void next() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);

        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }

        if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");

        }
        date = cal.getTime();
        //get orders by date
        loadOrder();

    }

    /**
     * Same labelling as next, one day back; from today it gives "Hier" and shows the next button.
     * The comparison code is repeated in next, so a label change has to be made in both.
     */
    public void previous() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);

        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if (today.getTime().getYear() == cal.getTime().getYear() && today.getTime().getMonth() == cal.getTime().getMonth() && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }

        if (yesterday.getTime().getYear() == cal.getTime().getYear() && yesterday.getTime().getMonth() == cal.getTime().getMonth() && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");

        }
        date = cal.getTime();
        //get orders by date
        loadOrder();
    }

    /**
     * Filled by FXML injection; the selection listener and loadOrder both work on it.
     */
    @FXML
    TableView tableView;

    /**
     * Rebuilds the table rows for date. A ticket without a table shows an empty table cell. A
     * status that getStatus() does not know shows as null. The rows are replaced, so the selected
     * order is dropped with them. If the orders cannot be read, the list is emptied and the
     * database's message shown.
     */
    private void loadOrder() {
        // Cleared first so no action can use a ticket from the list being replaced.
        currentOrder = null;
        try {
            System.out.println("++++++++++++ date : " + date);
            orders = dlOrders.loadTicketToPrint(date);
        } catch (SQLException ex) {
            // An empty list lets the row building below run and leaves an empty table after a read
            // error.
            orders = new ArrayList<>();
            Utils.showPopupMessage(ex.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
            Logger.getLogger(PrintController.class.getName()).log(Level.SEVERE, null, ex);
        }
        List<TicketInfoView> items = new ArrayList<>();
        for (Ticket order : orders) {
            if (order != null) {
                String table = "";
                if (order.getTable() != null) {
                    table = String.valueOf(order.getTable().getNumber());
                }
                String status = getStatus(order.getStatus());
                items.add(new TicketInfoView(order.getNumero_order(), table, dateFormatterFull.format(order.getCreated()), status, order.printTotalOrder()));
            }

        }
        ObservableList<TicketInfoView> data = FXCollections.observableArrayList(items);
        tableView.setItems(data);

    }

    /**
     * Builds the kitchen print job from currentOrder's lines. A normal line is sent only if its
     * product has a printer other than -1; the printer id is set on the line and the printer added
     * once, matched by id. A line marked next becomes a blank line marked next, kept in its place.
     * For example lines A (printer 2), next, B (printer 2), C (no printer) give productToSend A,
     * blank, B, and printers holding printer 2 once.
     */
    private void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLine line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {
                    Product productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        line.setId_printer(productTmp.getPrinterID());
                        productToSend.add(line);
                        Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                        if (printerTmp != null) {
                            // Stays -1 unless a printer with the same id is already in the list.
                            int found = -1;
                            for (Printer printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // A failed lookup skips only that line; the others are still prepared.
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                TicketLine linePrevious = new TicketLine();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            }
        }
    }

    /**
     * Does nothing with no ticket selected; the lists are cleared and rebuilt each time, so
     * repeated prints do not pile up lines.
     */
    public void printKitchen() {
        if (currentOrder != null) {
            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTickets(currentOrder, printers, productToSend);
        }
    }

    /**
     * Reprints the selected ticket on the register printer, headed with the brand details and the
     * ticket's creation date, line count and id. Without a brand record the header is null;
     * without a register printer nothing prints. Lookup errors are only logged.
     */
    public void printCaisse() {
        if (currentOrder != null) {
            try {
                MarqueNFC marqueNF = dlItems.getMarqueNF();
                Entete enteteTicket = null;
                if (marqueNF != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(),
                            marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), currentOrder.getCreated(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), "pending", "");

                }
                Printer printerCaisse = dlSystem.getPrinter();
                if (printerCaisse != null) {
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, printerCaisse);
                }
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Switches to the main view first, then hands the selected ticket, lines included, to the till
     * view's duplicateOrder.
     */
    public void duplicate() {
        if (currentOrder != null) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().duplicateOrder(currentOrder);
        }
    }

    /**
     * Turns stored status codes into French labels. Matching is case-sensitive, so "Refund"
     * matches but "refund" gives null, as do null and any other code.
     */
    private String getStatus(String status) {
        if (status != null) {
            switch (status) {
                case "livre":
                    return "Livrée";
                case "paid":
                    return "Terminée";
                case "cancel":
                    return "Annulée";
                case "pending":
                    return "En cours";
                case "Refund":
                    return "remboursement";
            }
        }
        return null;
    }
}
