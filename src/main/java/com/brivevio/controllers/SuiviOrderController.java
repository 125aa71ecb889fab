/*
 * Shows the pending orders as a paged grid of buttons and lets the user select one, then pay,
 * print, reclaim, change or cancel it. init builds the three DAOs on the shared connection and
 * calls loadTable, which rebuilds the grid pages from the pending list and clears the selection.
 * Clicking a button runs chooseTable, which loads that order's lines and makes it currentOrder.
 * encaisser, updateOrder, reclameOrder, print and cancelOrder do nothing while currentOrder is
 * null. Payment either opens the payment view, whose result returns through loadAfterPayment, or
 * records cash directly; both paths end in encaisserOrder, which saves the order and rebuilds the
 * grid.
 */
package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketLine;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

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
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class SuiviOrderController {

    /**
     * Columns per grid page. With numberRowTable it fixes the page capacity (3 × 4 = 12 buttons)
     * and the button size.
     */
    private static int numberColumnTable = 3;

    private static int numberRowTable = 4;

    /**
     * la vue parent
     */
    private MainController parentPane;

    @FXML
    GridPane pane_table;

    @FXML
    Button next_btn;

    @FXML
    Button previous_btn;

    @FXML
    Button btn_encaisser;

    @FXML
    Button btn_print;

    @FXML
    Button btn_reclame;

    @FXML
    Button btn_cancel;

    @FXML
    Button btn_maj;

    /**
     * Button width and height, computed in loadTable from the screen size.
     */
    private int widthTable;

    private int heightTable;

    /**
     * Buttons per page, set in init as columns × rows.
     */
    private int supportTable;

    /**
     * Cursor of the next free cell while loadTable places buttons: a row and column inside page
     * indexTable. nextStep_Table advances it.
     */
    private int rowTable;

    private int columnTable;

    /**
     * Page being filled. After all orders are placed, it equals numberPageTable only when the last
     * page came out exactly full.
     */
    private int indexTable;

    /**
     * One grid per page. Only panesTable[pageTable] is attached to pane_table at a time.
     */
    private GridPane[] panesTable;

    private int numberPageTable;

    /**
     * Page on screen. nextTable and previousTable keep it within 0 to numberPageTable - 1.
     */
    private int pageTable;

    private List<Ticket> orders;

    /**
     * Selected order, set by chooseTable and reset to null by loadTable.
     */
    private Ticket currentOrder;

    /**
     * couche DAO pour les items
     */
    private DatalogicItems dlItems;

    /**
     * couche DAO pour les commandes
     */
    private DatalogicOrders dlOrders;

    /**
     * couche DAO pour les systems
     */
    private DatalogicSystem dlSystem;

    /**
     * Maps each order id to its button, so chooseTable can restore the colour of every other
     * button when one is selected.
     */
    private HashMap<Integer, Button> btnTables;

    /**
     * Distinct printers for the selected order's lines, rebuilt by prepareReclame before each
     * reclaim print.
     */
    private List<Printer> printers;

    public SuiviOrderController() {
    }

    public void init(MainController controller) {
        try {
            this.parentPane = controller;
            this.printers = new ArrayList<>();

            this.btnTables = new HashMap<>();
            this.dlOrders = new DatalogicOrders(ConnectionDB.connection);
            this.dlItems = new DatalogicItems(ConnectionDB.connection);
            this.dlSystem = new DatalogicSystem(ConnectionDB.connection);

            this.supportTable = numberColumnTable * numberRowTable;

            this.btn_reclame.setAlignment(Pos.CENTER);
            // The newlines put one letter per line, so the label reads vertically.
            this.btn_reclame.setText("R\nE\nC\nL\nA\nM\nE\nR");
            this.next_btn.setText(">>");
            this.previous_btn.setText("<<");

            // A database error while loading is only logged.
            loadTable();
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * cette fonction permet de charger la liste des tables en attente
     *
     * @throws SQLException
     */
    public void loadTable() throws SQLException {
        // A reload drops the selection, so after a payment or a cancel the user must pick an order
        // again.
        currentOrder = null;

        // On vide la zone
        this.pane_table.getChildren().clear();

        // On charge la liste des commandes en attente
        orders = dlOrders.loadTicketAttenteTable();
        // The old buttons belonged to the discarded pages. Clearing the map keeps it in line with
        // the orders just loaded.
        this.btnTables.clear();

        // On calcule la taille des boutons de chaque table
        int sizeTables = orders.size();
        if (sizeTables > 0) {
            // The cast applies to the width before the integer division, so a 1280-pixel width
            // gives 426 per button. The height splits 60% of the screen over 4 rows.
            widthTable = (int) Utils.getSize().getWidth() / numberColumnTable;
            heightTable = (int) (Utils.getSize().getHeight() * 0.6) / numberRowTable;

            // On calcule le nombre de page
            numberPageTable = (int) Math.ceil(sizeTables / (double) supportTable);
            panesTable = new GridPane[numberPageTable];

            indexTable = 0;
            rowTable = 0;
            columnTable = 0;

            for (int i = 0; i < numberPageTable; i++) {
                // On crée la grille
                panesTable[i] = new GridPane();

                //On paramètre la grille
                panesTable[i].setHgap(2);
                panesTable[i].setVgap(2);
            }

            for (Ticket order : orders) {
                String name, color;
                // Orders tied to a table show the table number with one style class. The others
                // show CMD plus the order number with another class.
                if (order.getTable() != null) {
                    name = "Table " + order.getTable().getNumber() + "\n" + order.printTotalOrder();
                    color = "bg-4a90e2";
                } else {
                    name = "CMD" + order.getNumero_order() + "\n" + order.printTotalOrder();
                    color = "bg-c91ead";
                }
                Button btnTable = new Button(name);
                btnTable.setPrefWidth(widthTable);
                btnTable.setPrefHeight(heightTable);
                btnTable.setWrapText(true);
                btnTable.getStyleClass().add(color);
                // The base style class is also stored in the button's properties, so chooseTable
                // can put it back after removing it for the highlight.
                btnTable.getProperties().put("color", color);
                btnTable.getStyleClass().add("text-size-12");
                this.btnTables.put(order.getId(), btnTable);
                btnTable.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            // The handler captures this order and this button. A database error
                            // while loading the lines is only logged.
                            chooseTable(btnTable, order);
                        } catch (SQLException ex) {
                            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                panesTable[indexTable].add(btnTable, columnTable, rowTable);
                // Each button goes into the current cell before the cursor moves to the next one.
                nextStep_Table();
            }

            // Fills the rest of the last page with empty bordered buttons, so the grid keeps its
            // shape. This is skipped when the last page came out exactly full, because
            // nextStep_Table has then moved indexTable past it. Example: with 13 orders the second
            // page holds one button at row 0, column 0, and the loop adds 11 empty ones, stopping
            // when rowTable reaches 4.
            if (indexTable < numberPageTable) {
                while (rowTable < numberRowTable && columnTable < numberColumnTable) {
                    Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthTable);
                    btnEmpty.setPrefHeight(heightTable);
                    btnEmpty.getStyleClass().add("border_4a90e2");
                    panesTable[indexTable].add(btnEmpty, columnTable, rowTable);
                    if (columnTable < numberColumnTable - 1) {
                        columnTable++;
                    } else {
                        rowTable++;
                        columnTable = 0;
                    }
                }
            }

            // The grid always reopens on the first page.
            pageTable = 0;
            this.pane_table.add(panesTable[pageTable], 0, 0);
            this.btn_reclame.setDisable(false);
            this.btn_cancel.setDisable(false);
            this.btn_maj.setDisable(false);
            this.btn_print.setDisable(false);
            this.btn_encaisser.setDisable(false);
        } else {
            // With no pending order there is nothing to select, so every action button is
            // disabled.
            Label messageTable = new Label("Aucune commande en attente");
            messageTable.setAlignment(Pos.CENTER);
            messageTable.getStyleClass().add("text-white");
            messageTable.getStyleClass().add("text-size-20");
            this.pane_table.add(messageTable, 0, 0);
            this.btn_reclame.setDisable(true);
            this.btn_cancel.setDisable(true);
            this.btn_maj.setDisable(true);
            this.btn_print.setDisable(true);
            this.btn_encaisser.setDisable(true);
        }

        // The page arrows appear only when the orders exceed one page, that is, with more than 12.
        if (supportTable < sizeTables) {
            this.previous_btn.setVisible(true);
            this.next_btn.setVisible(true);
        } else {
            this.previous_btn.setVisible(false);
            this.next_btn.setVisible(false);
        }

    }

    /**
     * Cette fonction permet de faire avancer le compteur de positionnement des
     * tables
     */
    private void nextStep_Table() {
        // On the last cell of a page (column 2, row 3), the cursor moves to cell 0,0 of the next
        // page. Otherwise it moves right, wrapping to the first column of the next row.
        if (columnTable == numberColumnTable - 1 && rowTable == numberRowTable - 1) {
            indexTable = indexTable + 1;
            rowTable = 0;
            columnTable = 0;
        } else if (columnTable < numberColumnTable - 1) {
            columnTable = columnTable + 1;
        } else {
            rowTable = rowTable + 1;
            columnTable = 0;
        }
    }

    public void encaisser() {
        if (currentOrder != null) {
            // An order without lines is ignored. With a positive total the payment view opens. At
            // zero or below, the order is settled at once with a single cash payment of that
            // total.
            if (currentOrder.getLinesCount() > 0) {
                if (currentOrder.getTotalLines() > 0.0) {
                    showViewPayment(false);
                    return;
                }
                encaisserOrder(null, null);
            }
        }
    }

    public void updateOrder() {
        if (currentOrder != null) {
            // Switches to the main view first, then hands the selected order to the caisse view
            // for editing.
            this.parentPane.loadView(this.parentPane.getVIEW_MAIN(), true);
            this.parentPane.getVIEW_CAISSE().loadMAJOrder(this.currentOrder);
        }
    }

    public void prepareReclame() {
        this.printers.clear();
        Product productTmp;
        Printer printerTmp;
        int found;
        // Only lines whose isNext is false count. Products that are not found, or that have
        // printer id -1, are skipped. Each printer is added once, compared by id, so it gets a
        // single print job.
        for (TicketLine line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {
                    productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                        found = -1;
                        for (Printer printer : printers) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            printers.add(printerTmp);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public void reclameOrder() {
        if (currentOrder != null) {
            // The printer list is rebuilt for this order just before printing, so it never holds
            // printers from an earlier selection.
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printOrder(this.currentOrder, this.printers);
        }
    }

    public void print() {
        try {
            if (this.currentOrder != null) {
                MarqueNFC marqueNF = dlItems.getMarqueNF();
                Entete enteteTicket = null;
                // Without a brand record the header stays null, and the reminder ticket is printed
                // without one.
                if (marqueNF != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(),
                            marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(),
                            marqueNF.getCountry(), marqueNF.getSiret(), marqueNF.getCodeNAF(),
                            marqueNF.getIntraTVA(), this.currentOrder.getCreated(),
                            "Commande", this.currentOrder.getLinesCount(), this.currentOrder.getId(), "pending", "");
                }

                Printer printerCaisse = dlSystem.getPrinter();
                // Nothing is printed when no cash-register printer is configured.
                if (printerCaisse != null) {
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(this.currentOrder, enteteTicket, 0L, printerCaisse);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void cancelOrder() {
        if (this.currentOrder != null) {
            try {
                // The cancel view gets the parent controller and is shown inside the main window.
                // If loading the FXML fails, the current view stays as it is.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_cancel.fxml"));
                Pane rootNode = loader.load();
                rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                rootNode.setPrefWidth(Utils.getSize().getWidth());
                CancelController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                scenePop.getStylesheets().add("/styles/Styles.css");
                controller.init(this.parentPane);
                this.parentPane.loadView(rootNode, true);
            } catch (IOException e) {
            }
        }
    }

    public void loadAfterCancel(String reason) {
        try {
            // Cancel before reloading. loadTable clears currentOrder, so the order to cancel must
            // be used first. On a database error, its message is shown.
            dlOrders.cancelOrderPending(currentOrder, reason);
            loadTable();
            Utils.showPopupMessage("Commande annulé.", MainApp.stageMain, Utils.COLOR_GREEN);
        } catch (SQLException e) {
            Utils.showPopupMessage(e.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * cette fonction permet d'aller à la page suivant des tables
     */
    public void nextTable() {
        // Stops at the last page rather than wrapping, and replaces the grid on screen with the
        // new page.
        if (pageTable < numberPageTable - 1) {
            this.pageTable = this.pageTable + 1;
            this.pane_table.getChildren().clear();
            this.pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * cette fonction permet d'aller à la page précédente des tables
     */
    public void previousTable() {
        if (pageTable > 0) {
            this.pageTable = this.pageTable - 1;
            this.pane_table.getChildren().clear();
            this.pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * Cette fonction permet de sélectionner une table
     *
     * @param btnTable
     * @param order
     * @throws SQLException
     */
    private void chooseTable(Button btnTable, Ticket order) throws SQLException {
        this.currentOrder = order;
        // The lines are read from the database on each selection, so payment, printing and reclaim
        // work on the order's current lines.
        List<TicketLine> lines = dlOrders.loadLines(currentOrder.getId());
        this.currentOrder.setLines(lines);
        String color;
        // Every button first loses the highlight class and gets its base class back, so only the
        // chosen button ends up highlighted.
        for (Button btn : this.btnTables.values()) {
            if (btn.getStyleClass().contains("bg-f5a623")) {
                btn.getStyleClass().remove("bg-f5a623");
            }

            color = (String) btn.getProperties().get("color");
            if (!btn.getStyleClass().contains(color)) {
                btn.getStyleClass().add(color);
            }
        }

        color = (String) btnTable.getProperties().get("color");
        // The selected button swaps its base class for the highlight class. The contains checks
        // keep the class list free of duplicates.
        if (btnTable.getStyleClass().contains(color)) {
            btnTable.getStyleClass().remove(color);
        }
        if (!btnTable.getStyleClass().contains("bg-f5a623")) {
            btnTable.getStyleClass().add("bg-f5a623");
        }
    }

    /**
     * Cette fonction permet de charger le résultat du paiement.
     *
     * @param result
     */
    void loadAfterPayment(Object[] result) {
        // result holds the payment list at index 0, a success flag at 1 and the tickets-avoir map
        // at 2. When the flag is false, nothing is saved.
        if ((Boolean) result[1]) {
            List<Payment> m_aPaymentInfo = (List<Payment>) result[0];
            Map<Integer, TicketAvoir> ticketsAvoirs = (Map<Integer, TicketAvoir>) result[2];
            encaisserOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }

    /**
     * cette fonction permet de payer cette cmd
     *
     * @param payments
     * @param ticketAvoirs
     */
    public void encaisserOrder(List<Payment> payments, Map<Integer, TicketAvoir> ticketAvoirs) {
        try {
            List<Payment> paymentsTosave;
            // Payments from the payment view go through PaymentUtils, together with the tickets
            // avoir and the DAO, to build the list to save. Without them, a single cash payment is
            // built, with the line total passed in both amount arguments.
            if (payments != null) {
                paymentsTosave = PaymentUtils.getPaymentToSave(payments, ticketAvoirs, dlOrders);
            } else {
                paymentsTosave = new ArrayList<>();
                paymentsTosave.add(new Payment("Espece", currentOrder.getTotalLines(), currentOrder.getTotalLines()));
            }
            // The payments must be set on the order before paidOrder saves it. The grid is then
            // rebuilt from the database.
            currentOrder.setPayments(paymentsTosave);
            dlOrders.paidOrder(currentOrder);
            loadTable();
        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cette fonction permet d'initialier le composant view_Payment à partir du
     * montant de la commande Cette fonction permet d'ouvrir la page de paiement
     *
     * @param separe
     */
    private void showViewPayment(boolean separe) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
            Pane rootNode = loader.load();
            rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
            rootNode.setPrefWidth(Utils.getSize().getWidth());
            PaymentController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            // The payment view receives the order total and the order itself. encaisser passes
            // separe as false.
            controller.init(parentPane, separe, currentOrder.getTotal(), this.currentOrder, false, false);
            this.parentPane.loadView(rootNode, true);
        } catch (IOException e) {
        }
    }
}
