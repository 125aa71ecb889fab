/*
 * Lists orders waiting at tables as buttons laid out in pages of 3 columns by 4 rows, and lets the
 * user select one to pay or edit, and flip through pages. loadTable fetches the waiting orders,
 * builds every page grid up front and shows the first one; choosing a button loads that order's
 * lines and highlights it as currentOrder. Paying goes either through the payment view, whose
 * result comes back in loadAfterPayment, or straight to encaisserOrder. After the order is saved
 * as paid the whole list is rebuilt and the selection cleared.
 */
package com.mycompany.controllers;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.modeles.Payment;
import com.mycompany.modeles.Ticket;
import com.mycompany.modeles.TicketAvoir;
import com.mycompany.modeles.TicketLine;
import com.mycompany.utils.PaymentUtils;
import com.mycompany.utils.Utils;
import com.brivevio.dao.DatalogicOrders;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class SuiviOrderController {

    private MainController parentPane;
    private List<Ticket> orders;
    private Ticket currentOrder;
    /**
     * Order id to its button, used to reset every button's highlight when another is chosen; two
     * orders with the same id would leave only the later button in it.
     */
    private HashMap<Integer, Button> btnTables;
    private DatalogicOrders dlOrders;
    private int heightTable;
    private int widthTable;
    /**
     * Grid size per page; supportTable is the product of these, 12 buttons per page.
     */
    private static int numberColumnTable = 3;
    private static int numberRowTable = 4;
    /**
     * columnTable, rowTable and indexTable form the cursor of the next free cell while pages are
     * filled: column, row and page index.
     */
    private int columnTable;
    private int indexTable;
    private GridPane[] panesTable;
    /**
     * Index of the page shown in pane_table, from 0 to numberPageTable - 1.
     */
    private int pageTable;
    private int numberPageTable;
    private int rowTable;
    private int supportTable;

    @FXML
    Button btn_cancel;
    @FXML
    Button btn_encaisser;
    @FXML
    Button btn_maj;
    @FXML
    Button btn_print;
    @FXML
    Button btn_reclame;
    @FXML
    Button next_btn;
    @FXML
    GridPane pane_table;
    @FXML
    Button previous_btn;

    /**
     * Sets up the database access and page size before loadTable, which relies on both; a database
     * error is logged and leaves the table empty.
     */
    public void init(MainController controller) {
        try {
            parentPane = controller;
            btnTables = new HashMap<>();
            dlOrders = new DatalogicOrders(ConnectionDB.connection);
            supportTable = numberColumnTable * numberRowTable;
            btn_reclame.setAlignment(Pos.CENTER);
            btn_reclame.setText("R\nE\nC\nL\nA\nM\nE\nR");
            next_btn.setText(">>");
            previous_btn.setText("<<");
            loadTable();
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds everything from the database, so it also serves as the refresh after a payment.
     * currentOrder is cleared first, so the order actions need a new selection.
     */
    public void loadTable() throws SQLException {
        currentOrder = null;
        pane_table.getChildren().clear();
        orders = (List<Ticket>) (List) dlOrders.loadTicketAttenteTable();
        btnTables.clear();
        int sizeTables = orders.size();

        if (sizeTables > 0) {
            // Cell size: a 1280 by 800 screen gives 1280 / 3 = 426 wide and 800 * 0.6 / 4 = 120
            // high.
            widthTable
                = (int) Utils.getSize().getWidth() / numberColumnTable;
            heightTable = (int) (Utils.getSize().getHeight() * 0.6)
                / numberRowTable;
            // Rounds up so a partial page still gets a grid: 13 orders make ceil(13 / 12) = 2
            // pages.
            numberPageTable = (int) Math.ceil((double) sizeTables / (double) supportTable);
            panesTable = new GridPane[numberPageTable];
            indexTable = 0;
            rowTable = 0;
            columnTable = 0;
            for (int i = 0; i < numberPageTable; i++) {
                panesTable[i] = new GridPane();
                panesTable[i].setHgap(2);
                panesTable[i].setVgap(2);
            }

            for (Ticket order : orders) {
                Button btnTable
                        = new Button("Table " + order.getTable().getNumber()
                                + "\n" + order.printTotalOrder());
                btnTable
                        .setPrefWidth(widthTable);
                btnTable
                        .setPrefHeight(heightTable);
                btnTable
                        .setWrapText(true);
                btnTable
                        .getStyleClass().add("bg-4a90e2");
                btnTable
                        .getStyleClass().add("text-size-12");
                btnTables
                        .put(order.getId(), btnTable);
                // Each handler captures its own button and order, so a click selects that order
                // whatever page is shown.
                btnTable.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            chooseTable(btnTable, order);
                        } catch (SQLException ex) {
                            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                panesTable[indexTable]
                        .add(btnTable, columnTable, rowTable);
                nextStep_Table();
            }

            // Fill the remaining cells of the last page with empty buttons
            if (indexTable < numberPageTable) {
                // With 13 orders the cursor stops at page 1, row 0, column 1, so 11 empty buttons
                // complete that page. With exactly 12, the last nextStep_Table moves indexTable to
                // 1, which equals numberPageTable, so the guard above skips filling and the array
                // is not indexed past its end.
                while (rowTable < numberRowTable
                        && columnTable < numberColumnTable) {
                    Button btnEmpty = new Button();
                    btnEmpty
                            .setPrefWidth(widthTable);
                    btnEmpty
                            .setPrefHeight(heightTable);
                    btnEmpty
                            .getStyleClass().add("border_4a90e2");
                    panesTable[indexTable]
                            .add(btnEmpty, columnTable, rowTable);
                    // Advances like nextStep_Table within one page; the loop ends once the row
                    // passes the last one.
                    if (columnTable < numberColumnTable - 1) {
                        columnTable++;
                    } else {
                        rowTable++;
                        columnTable = 0;
                    }
                }
            }

            pageTable = 0;
            pane_table.add(panesTable[pageTable], 0, 0);
            btn_reclame
                    .setDisable(false);
            btn_cancel
                    .setDisable(false);
            btn_maj
                    .setDisable(false);
            btn_print
                    .setDisable(false);
            btn_encaisser
                    .setDisable(false);
        } else {
            // With no waiting orders a message replaces the grid and every order action is
            // disabled, since nothing can be selected.
            Label messageTable
                    = new Label("Aucune commande en attente");
            messageTable
                    .setAlignment(Pos.CENTER);
            messageTable
                    .getStyleClass().add("text-white");
            messageTable
                    .getStyleClass().add("text-size-20");
            pane_table.add(messageTable, 0, 0);
            btn_reclame
                    .setDisable(true);
            btn_cancel
                    .setDisable(true);
            btn_maj
                    .setDisable(true);
            btn_print
                    .setDisable(true);
            btn_encaisser
                    .setDisable(true);
        }

        // Page arrows appear only with more than 12 orders, that is, more than one page.
        if (supportTable < sizeTables) {
            previous_btn.setVisible(true);
            next_btn.setVisible(true);
        } else {
            previous_btn.setVisible(false);
            next_btn.setVisible(false);
        }
    }

    /**
     * Moves the cursor one cell: along the row, then to the start of the next row, and from the
     * last cell of a page to the first cell of the next page.
     */
    private void nextStep_Table() {
        if (columnTable == numberColumnTable - 1
                && rowTable == numberRowTable - 1) {
            indexTable++;
            rowTable = 0;
            columnTable = 0;
        } else if (columnTable < numberColumnTable - 1) {
            columnTable++;
        } else {
            rowTable++;
            columnTable = 0;
        }
    }

    /**
     * Needs a selected order whose lines were loaded by chooseTable. A positive total opens the
     * payment view; a total of zero or less is settled directly with no payments.
     */
    public void encaisser() {
        if (currentOrder != null
                && currentOrder.getLinesCount() > 0) {
            if (currentOrder.getTotalLines() > 0) {
                showViewPayment(false);
            } else {
                encaisserOrder(null, null);
            }
        }

    }

    /**
     * Shows the register view and hands the selected order to its controller for editing.
     */
    public void updateOrder() {
        if (currentOrder != null) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadMAJOrder(currentOrder);
        }
    }

    public void reclameOrder() {
    }

    public void print() {

    }

    public void cancelOrder() {

    }

    public void loadAfterCancel(String reason) {

    }

    /**
     * Page turns are bounded by the page count, so extra presses at either end do nothing.
     */
    public void nextTable() {
        if (pageTable < numberPageTable - 1) {
            pageTable++;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    public void previousTable() {
        if (pageTable > 0) {
            pageTable--;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * Lines are fetched from the database on each selection and attached to the order, which
     * encaisser needs. All buttons are first reset to the normal class, then only the chosen one
     * gets the bg-f5a623 highlight.
     */
    private void chooseTable(Button btnTable, Ticket order)
            throws SQLException {
        currentOrder = order;
        List<TicketLine> lines
                = (List<TicketLine>) (List) dlOrders.loadLines(currentOrder.getId());
        currentOrder.setLines(lines);
        for (Button btn : btnTables.values()) {
            if (btn.getStyleClass().contains("bg-f5a623")) {
                btn.getStyleClass().remove("bg-f5a623");
            }
            if (!btn.getStyleClass().contains("bg-4a90e2")) {
                btn.getStyleClass().add("bg-4a90e2");
            }
        }
        if (btnTable.getStyleClass().contains("bg-4a90e2")) {
            btnTable.getStyleClass().remove("bg-4a90e2");
        }
        if (!btnTable.getStyleClass().contains("bg-f5a623")) {
            btnTable.getStyleClass().add("bg-f5a623");
        }

    }

    /**
     * Index 1 is a Boolean telling whether the payment went through; when true, index 0 holds the
     * payments and index 2 the TicketAvoir map, both passed to encaisserOrder. A false flag leaves
     * the order unpaid and still selected.
     */
    void loadAfterPayment(Object[] result) {
        if ((Boolean) result[1]) {
            List<Payment> m_aPaymentInfo = (List<Payment>) result[0];

            Map<Integer, TicketAvoir> ticketsAvoirs
                    = (Map<Integer, TicketAvoir>) result[2];
            encaisserOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }

    /**
     * Null payments mean nothing to collect, so an empty list is saved. Otherwise PaymentUtils
     * turns the payments and TicketAvoir entries into the list to store. The order is marked paid
     * in the database and the list reloaded, which drops the paid order and the selection; a
     * database error is logged and leaves the screen as it was.
     */
    public void encaisserOrder(List<Payment> payments, Map<Integer, TicketAvoir> ticketAvoirs) {
        try {
            List<Payment> paymentsTosave;
            if (payments != null) {
                paymentsTosave
                    = PaymentUtils.getPaymentToSave(payments, ticketAvoirs, dlOrders);
            } else {
                paymentsTosave = new ArrayList<>();
            }
            currentOrder.setPayments(paymentsTosave);
            dlOrders.paidOrder(currentOrder);
            loadTable();
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the payment view from FXML and initialises it with the main controller, the split
     * flag, the selected order and its total, then shows it in the main pane with the back button
     * hidden.
     */
    private void showViewPayment(boolean separe) {
        try {
            FXMLLoader loader
                    = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));

            Parent rootNode = (Parent) loader.load();
            PaymentController controller = (PaymentController) loader.getController();
            Scene scenePop
                    = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            controller.init(parentPane, separe, currentOrder.getTotal(), currentOrder, false, false);
            parentPane.loadView(rootNode, true);
        } catch (IOException e) {
        }
    }
}
