/*
 * Runs the till's order screen: init builds the data-access objects on the shared
 * ConnectionDB.connection and pages of category buttons, a category click builds paged product
 * buttons, and a product click adds or merges a line in the current Ticket. After every change,
 * loadPanier rebuilds the basket list and the total from the ticket lines. Saving a pending order
 * (orderAttente) or a paid one (saveOrder) computes tax per line, fills the shared printers and
 * productToSend lists through prepareTicketCuisine, takes the next order number, stores, prints
 * and starts a fresh ticket. Editing a stored order (loadMAJOrder) swaps the button panes, and
 * updateOrder compares lines with the stored ones before printing the differences. Table, payment
 * and discount views open in the parent, and setTable, loadAfterPayment and loadAfterDiscount take
 * their Object[] results.
 */
package com.brivevio.controllers;

import com.brivevio.components.ButtonCategory;
import com.brivevio.components.HBoxCell;
import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.modeles.Category;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.Table;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketLine;
import com.brivevio.modeles.User;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class CaisseController {

    /**
     * The order of steps matters: the lists and listDiscount must exist before loadDiscount, the
     * three DAOs before initTicket (needs dlSystem) and loadCategories (needs dlItems), and the
     * arrow images before any product page is built. A SQLException from initTicket or
     * loadCategories is only logged, and the steps after it are skipped.
     */
    public void init(MainController controller, Stage stage) {
        try {
            this.printers = new ArrayList<>();
            this.productToSend = new ArrayList<>();
            this.listDelete = new ArrayList<>();
            this.listDiscount = new HashMap<>();
            loadDiscount();
            this.oldOrder = false;
            this.parent = controller;
            this.stage = stage;
            ticket = new Ticket();
            // The default order type, which initTicket copies into every new ticket and
            // loadProduct uses to choose the catalogue and prices.
            typeOrder = "Sur Place";
            pane_category.getChildren().clear();
            pane_left.getChildren().clear();
            // The screen starts in new-order mode; loadMAJOrder and loadAfterUpdate swap these
            // same two slots between the new-order and update-order panes.
            pane_left.add(pane_btn_newOrder, 0, 0);
            pane_valid.getChildren().clear();
            pane_valid.add(pane_valid_newOrder, 0, 0);
            btnsCategory = new HashMap<>();
            // All three DAOs share the one static connection.
            dlItems = new DatalogicItems(ConnectionDB.connection);
            dlOrders = new DatalogicOrders(ConnectionDB.connection);
            dlSystem = new DatalogicSystem(ConnectionDB.connection);
            initTicket();
            // imageNext and imagePrevious are kept in fields because addBtnNextPrevious reuses
            // them on every product page.
            imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
            imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
            Image imageAttente = new Image(getClass().getResourceAsStream("/images/hourglass.png"));
            btn_attente.setGraphic(new ImageView(imageAttente));
            btn_next.setGraphic(new ImageView(imageNext));
            btn_previous.setGraphic(new ImageView(imagePrevious));
            loadCategories();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Lays categories on pages of numberColumnCategory × numberRowCategory (4 × 2 = 8) cells. With
     * more categories than one page holds, the buttons take 80% of the screen width and the other
     * 20% goes to the page-change pane. For example, 10 categories on a 1000-pixel width give 2
     * pages with 800 / 4 = 200-pixel buttons. With no categories, the area stays empty.
     */
    public void loadCategories() throws SQLException {
        categories = dlItems.getCategories();
        btnsCategory.clear();
        supportCategory = numberColumnCategory * numberRowCategory;
        int sizeCategory = categories.size();
        pane_category.getChildren().clear();
        if (sizeCategory > 0) {
            if (sizeCategory > supportCategory) {
                widthCategory = (int) (Utils.getSize().getWidth() * 0.8) / numberColumnCategory;
            } else {
                widthCategory = (int) Utils.getSize().getWidth() / numberColumnCategory;
            }
            heightCategory = (int) (Utils.getSize().getHeight() * 0.165) / numberRowCategory;
            pane_categories.getChildren().clear();
            // Example: 10 categories / 8 per page = 1.25, rounded up to 2 pages; 8 categories give
            // exactly 1 page.
            numberPageCategory = (int) Math.ceil((double) sizeCategory / (double) supportCategory);
            panesCategory = new GridPane[numberPageCategory];
            indexCategory = 0;
            rowCategory = 0;
            columnCategory = 0;
            for (int i = 0; i < numberPageCategory; i++) {
                panesCategory[i] = new GridPane();
                panesCategory[i].setHgap(2);
                panesCategory[i].setVgap(2);
            }
            // Each button goes into the current cell of page indexCategory, and nextStep_Category
            // then moves the cursor, turning the page after the last cell.
            for (final Category category : categories) {
                final Button btnCategory = new Button(category.getName());
                btnCategory.setPrefWidth(widthCategory);
                btnCategory.setPrefHeight(heightCategory);
                btnCategory.setWrapText(true);
                String color_hex = "#16a085";
                btnCategory.setStyle("-fx-background-color: " + color_hex + "; -fx-font-size: 9pt;");
                // The default colour is kept with the button so that a later click can restore
                // every button before highlighting the one chosen.
                btnsCategory.put(category.getId(), new ButtonCategory(btnCategory, color_hex));
                btnCategory.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        // Remembers the category, loads its products for the current order type,
                        // then resets every category button to its own colour and highlights this
                        // one.
                        try {
                            currentCategory = category;
                            loadProduct(category.getId());
                            for (ButtonCategory btn : btnsCategory.values()) {
                                btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + "; -fx-font-size: 9pt;");
                            }
                            btnCategory.setStyle("-fx-background-color: #64dbc4; -fx-font-size: 9pt;");
                        } catch (SQLException ex) {
                            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                panesCategory[indexCategory].add(btnCategory, columnCategory, rowCategory);
                nextStep_Category();
            }
            // Pads the last page with placeholder buttons. When the categories fill their last
            // page exactly, nextStep_Category has already moved indexCategory past the end, so
            // this test stops an out-of-range index. Example with 10 categories: the cursor stops
            // at page 1, column 2, row 0, and 6 empty cells are filled.
            if (indexCategory < numberPageCategory) {
                while ((rowCategory < numberRowCategory) && (columnCategory < numberColumnCategory)) {
                    final Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthCategory);
                    btnEmpty.setPrefHeight(heightCategory);
                    btnEmpty.getStyleClass().add("btn_category_empty");
                    panesCategory[indexCategory].add(btnEmpty, columnCategory, rowCategory);
                    if (columnCategory < numberColumnCategory - 1) {
                        columnCategory++;
                    } else {
                        rowCategory++;
                        columnCategory = 0;
                    }
                }

            }
            pageCategory = 0;
            // The previous/next category pane is only placed next to the grid when there is more
            // than one page.
            if (sizeCategory <= supportCategory) {
                pane_categories.setPrefWidth(Utils.getSize().getWidth());
            } else {
                pane_categories.setPrefWidth(Utils.getSize().getWidth() * 0.8);
                pane_change_category.setPrefWidth(Utils.getSize().getWidth() * 0.2);
            }
            pane_categories.add(panesCategory[pageCategory], 0, 0);
            pane_category.add(pane_categories, 0, 0);
            if (sizeCategory > supportCategory) {
                pane_category.add(pane_change_category, 1, 0);
            }
        }
    }

    /**
     * Swaps the style class "type_order" for "type_order_selected" and checks first so that no
     * class is added twice; deSelectBtnTypeOrder below does the reverse.
     */
    private void selectBtnTypeOrder(Button btn) {
        if (btn.getStyleClass().contains("type_order")) {
            btn.getStyleClass().remove("type_order");
        }
        if (!btn.getStyleClass().contains("type_order_selected")) {
            btn.getStyleClass().add("type_order_selected");
        }
    }

    private void deSelectBtnTypeOrder(Button btn) {
        if (btn.getStyleClass().contains("type_order_selected")) {
            btn.getStyleClass().remove("type_order_selected");
        }
        if (!btn.getStyleClass().contains("type_order")) {
            btn.getStyleClass().add("type_order");
        }
    }

    /**
     * Opens the table plan with no view tag, so choosing a table in it only sets the table and
     * does not go on to save or pay.
     */
    public void showPlan() {
        try {
            goToPlan(null);
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the print view, sizes it to the full width and 90% of the height, and hands the root
     * to the parent to show.
     */
    public void loadPrint() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_print.fxml"));
            Pane rootNode = loader.load();
            rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
            rootNode.setPrefWidth(Utils.getSize().getWidth());
            PrintController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            controller.init(parent);
            parent.loadView(rootNode, true);
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Discards the edit: loadAfterUpdate goes back to new-order mode with a fresh ticket and
     * writes nothing to the database.
     */
    public void cancelUpdateOrder() {
        try {
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps printers unique by id: a printer is appended only when no entry with the same id is
     * already in the list.
     */
    private void addPrinter(Printer printer) {
        int found = -1;
        for (Printer printer1 : printers) {
            if (printer1.getId() == printer.getId()) {
                found = 1;
            }
        }
        if (found == -1) {
            printers.add(printer);
        }
    }

    /**
     * Builds the update print for a stored order and must run before validUpdate, because it
     * compares the current lines with the database. New lines (id -1) go into productToSend tagged
     * "add", and stored lines whose quantity changed are tagged "update". Stored lines that are no
     * longer on the ticket go into listDelete. Only lines whose product has a kitchen printer are
     * kept, and printers collects each printer involved once.
     */
    public void prepareTicketCuisineMAJ() {
        printers.clear();
        productToSend.clear();
        listDelete.clear();
        for (TicketLine line : ticket.getLines()) {
            if (!line.isNext()) {
                // The id -1 is given to every line created by addTicketLine, so it marks a line
                // not yet stored.
                if (line.getId() == -1) {
                    boolean sendProduct = false;
                    try {
                        Product productTmp = dlItems.getProductById(line.getProduct());
                        // A printer id of -1 means the product has no kitchen printer, so the line
                        // is not sent.
                        if (productTmp.getPrinterID() != -1) {
                            sendProduct = true;
                            line.setId_printer(productTmp.getPrinterID());
                            Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                            addPrinter(printerTmp);
                        }
                        if (sendProduct) {
                            line.setTypeUpdate("add");
                            productToSend.add(line);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    int change = 0;
                    try {
                        TicketLine oldTicketLine = dlOrders.getTicketLineById(line.getId());
                        // Only a change of quantity counts as an update; a changed price or
                        // discount alone produces no kitchen line.
                        if (oldTicketLine.getUnit() != line.getUnit()) {
                            change = 1;
                        }
                        boolean sendProduct = false;
                        if (change != 0) {
                            Product productTmp = dlItems.getProductById(line.getProduct());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setId_printer(productTmp.getPrinterID());
                                Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                addPrinter(printerTmp);
                            }
                        }
                        // The product and printer are looked up a second time here; addPrinter
                        // ignores the printer when it is already listed.
                        if (sendProduct) {
                            line.setTypeUpdate("update");
                            Product productTmp = dlItems.getProductById(line.getProduct());
                            if (productTmp.getPrinterID() != -1) {
                                line.setId_printer(productTmp.getPrinterID());
                                Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                addPrinter(printerTmp);
                            }
                            productToSend.add(line);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            } else {
                // A "next" marker becomes a separator only when the last entry is not already one,
                // so markers in a row collapse into one. Example: new A, marker, marker gives A,
                // separator. The first entry may also be a separator.
                if (productToSend.size() > 0) {
                    if (productToSend.get(productToSend.size() - 1).isNext() == false) {
                        TicketLine linePrevious = new TicketLine();
                        linePrevious.setNext(true);
                        productToSend.add(linePrevious);
                    }
                } else {
                    TicketLine linePrevious = new TicketLine();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
        try {
            // Stored lines are matched to current lines by id. A stored line with a kitchen
            // printer and no current line of the same id was removed during the edit, so it is
            // queued for a deletion print.
            for (TicketLine ticketLineInfo : dlOrders.loadLines(ticket.getId())) {
                System.out.println("++++++++++++++++ ticketLineInfo name : " + ticketLineInfo.getNameProduct());
                if (!ticketLineInfo.isNext()) {
                    Product productTmp = dlItems.getProductById(ticketLineInfo.getProduct());
                    if (productTmp != null) {
                        if (productTmp.getPrinterID() != -1) {
                            int found = -1;
                            for (TicketLine l : ticket.getLines()) {
                                System.out.println("++++++++++++++++ line name : " + l.getNameProduct());
                                if (ticketLineInfo.getId() == l.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                ticketLineInfo.setId_printer(productTmp.getPrinterID());
                                listDelete.add(ticketLineInfo);
                                if (productTmp.getPrinterID() != -1) {
                                    Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                    addPrinter(printerTmp);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves the edited order and prints a recap on the till printer (from dlSystem) when one is
     * set, with no kitchen print, then returns to new-order mode. The header is only built when
     * company details exist; otherwise null is passed to the printer.
     */
    public void updateAndPrintCaisse() {
        try {
            validUpdate();
            MarqueNFC marqueNF = dlItems.getMarqueNF();
            Entete enteteTicket = null;
            if (marqueNF != null) {
                enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(),
                        marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(),
                        marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), ticket.getCreated(), "Commande", ticket.getLinesCount(),
                         ticket.getId(), "pending", "");
            }
            Printer printerCaisse = dlSystem.getPrinter();
            if (printerCaisse != null) {
                PrinterHelper printer = new PrinterHelper();
                printer.printRappelTickets(ticket, enteteTicket, 0, printerCaisse);
            }
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Appends a marker line with no product. The kitchen preparation turns it into a separator,
     * and addToPanier no longer merges into lines before it.
     */
    public void next() {
        TicketLine ticketNext = new TicketLine();
        ticketNext.setNext(true);
        ticketNext.setNextRetourn("---------Faire Suivre-------------");
        ticket.getLines().add(ticketNext);
        loadPanier();
    }

    /**
     * Asks for confirmation. Only OK replaces the ticket with an empty one, and the basket is then
     * redrawn.
     */
    public void initOrder() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Initialier la commande");
        alert.setContentText("\u00eates-vous s\u00fbr?");
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            try {
                initTicket();
                loadPanier();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A dine-in ticket without a table opens the plan tagged "pending"; once a table is picked,
     * setTable calls this method again, and with the table set it goes on to orderAttente.
     * Take-away tickets skip the plan.
     */
    public void saveOrderPending() {
        if (ticket.getTable() == null && !ticket.getType().equals("A Emporter")) {
            try {
                goToPlan("pending");
            } catch (IOException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            orderAttente(ticket.getTable(), 0, typeOrder);
        }
    }

    /**
     * Does nothing on an empty ticket. A table already on the ticket is kept over orderTable.
     * Steps in order: per-line tax amounts, the kitchen lists, the order number, the save, the
     * kitchen print, and only then a fresh ticket, so printKitchen still gets the saved one.
     */
    public void orderAttente(Table orderTable, int bipper, String orderType) {
        if (ticket.getLinesCount() > 0) {
            if (ticket.getTable() == null) {
                ticket.setTable(orderTable);
            }
            ticket.setBipper(bipper);
            ticket.setType(orderType);
            try {
                for (TicketLine line : ticket.getLines()) {
                    if (!line.isNext()) {
                        // The tax-free amount is the line total after discount divided by 1 +
                        // rate. For example, price 10, unit 2, discount 0, rate 0.1 gives HT = 20
                        // / 1.1 ≈ 18.18 and tax ≈ 1.82.
                        Double ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                    }
                }
                prepareTicketCuisine();
                int numberOrder = dlOrders.getNumberOrder();
                ticket.setNumero_order(numberOrder);
                // The stored counter is set one past the number just used. For example, 42 goes on
                // this ticket and 43 is stored for the next.
                dlOrders.incrementNumber(numberOrder + 1);
                dlOrders.saveTicketAttente(ticket);
                printKitchen(ticket);
                initTicket();
                loadPanier();
                loadAfterSaveOrder();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void loadAfterSaveOrder() {
        btn_table.setText("N° Table");
    }

    /**
     * prepareTicketCuisineMAJ must come before validUpdate: once the ticket is written, the stored
     * lines would already match the current ones and no change would be found.
     */
    public void updateOrder() {
        try {
            prepareTicketCuisineMAJ();
            validUpdate();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTicketsMAJ(ticket, printers, productToSend, listDelete);
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Writes the ticket only when it has lines; an edit that empties the basket leaves the stored
     * order as it was.
     */
    public void validUpdate() throws SQLException {
        if (ticket.getLinesCount() > 0) {
            for (TicketLine line : ticket.getLines()) {
                if (!line.isNext()) {
                    // As when saving, the line's discount amount is taken off the line total. For
                    // example, price 11, unit 3, discount 3.3, rate 0.1 gives HT = 29.7 / 1.1 =
                    // 27 and tax = 2.7.
                    Double ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                    line.setHt_amount(ht);
                    line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                }
            }
            dlOrders.updateTicket(ticket);
        }
    }

    /**
     * Moves the category cursor in row order: (3,0) goes to (0,1), and the last cell (3,1) moves
     * to the next page at (0,0).
     */
    private void nextStep_Category() {
        if ((columnCategory == numberColumnCategory - 1) && (rowCategory == numberRowCategory - 1)) {
            indexCategory++;
            rowCategory = 0;
            columnCategory = 0;
        } else if (columnCategory < numberColumnCategory - 1) {
            columnCategory++;
        } else {
            rowCategory++;
            columnCategory = 0;
        }
    }

    /**
     * Fetches the category's products under the catalogue code "sp" for "Sur Place" and any other
     * type, or "emp" for "A Emporter". Pages are 4 × 4 = 16 cells. On a catalogue that needs more
     * than one page, the last cell of each page holds the previous/next buttons, so one cell per
     * page is counted on top of the products. With no products, pane_product stays empty.
     */
    public void loadProduct(int idCategory) throws SQLException {
        widthProduct = (int) Utils.getSize().getWidth() / numberColumnProduct;
        heightProduct = (int) (Utils.getSize().getHeight() * 0.33) / numberRowProduct;
        supportProduct = numberColumnProduct * numberRowProduct;
        pane_product.getChildren().clear();
        List<Product> products = new ArrayList<>();
        switch (typeOrder) {
            case "Sur Place":
                products = dlItems.getProductCatalogType(idCategory, "sp");
                break;
            case "A Emporter":
                products = dlItems.getProductCatalogType(idCategory, "emp");
                break;
            default:
                products = dlItems.getProductCatalogType(idCategory, "sp");
                break;
        }
        int sizeProducts = products.size();
        itemsSize = products.size();
        if (itemsSize > 0) {
            // Example: 16 products give 1 page plus 1 reserved cell = 17, so 2 pages: 15 products
            // on page 0, the arrows in the last cell, and 1 product on page 1. With 10 products,
            // 11 cells fit on 1 page and no arrows are added.
            int numberPageProductTmp = (int) Math.ceil((double) sizeProducts / (double) supportProduct);
            sizeProducts += numberPageProductTmp;
            numberPage = (int) Math.ceil((double) sizeProducts / (double) supportProduct);
            panesProduct = new GridPane[numberPage];
            indexProduct = 0;
            row = 0;
            column = 0;
            for (int i = 0; i < numberPage; i++) {
                panesProduct[i] = new GridPane();
                panesProduct[i].setHgap(2);
                panesProduct[i].setVgap(2);
            }
            for (final Product product : products) {
                System.out.println("+++++++++++++++ product name: " + product.getName());
                System.out.println("+++++++++++++++ product tax: " + product.getTaxcategoryid());
                final Button btnProduct = new Button();
                // Products with separate prices have price_sell overwritten on the Product object
                // according to the current order type; chooseProduct then uses it as the line
                // price.
                if (product.isDifferent_price()) {
                    switch (typeOrder) {
                        case "Sur Place":
                            product.setPrice_sell(product.getPrice_sp());
                            break;
                        case "A Emporter":
                            product.setPrice_sell(product.getPrice_emp());
                            break;
                        default:
                            product.setPrice_sell(product.getPrice_sp());
                            break;
                    }
                }
                btnProduct.setPrefWidth(widthProduct);
                btnProduct.setPrefHeight(heightProduct);
                String color_hex = "#30336b";
                btnProduct.setWrapText(true);
                btnProduct.setStyle("-fx-background-color: " + color_hex + "; -fx-font-size: 9pt;");
                String name = product.getName();
                btnProduct.setText(name);
                btnProduct.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        chooseProduct(product);
                    }
                });
                panesProduct[indexProduct].add(btnProduct, column, row);
                nextStep_Product(sizeProducts);
            }
            // Pads the last page with placeholders. When the cursor reaches the last cell of a
            // multi-page catalogue, the arrows go there and column moves past the grid to end the
            // loop.
            if (indexProduct < numberPage) {
                while ((row < numberRowProduct) && (column < numberColumnProduct)) {
                    final Button btnProduct = new Button();
                    btnProduct.setPrefWidth(widthProduct);
                    btnProduct.setPrefHeight(heightProduct);
                    btnProduct.getStyleClass().add("btn_product_empty");
                    panesProduct[indexProduct].add(btnProduct, column, row);
                    if (column < numberColumnProduct - 1) {
                        column++;
                        if ((column == numberColumnProduct - 1) && (row == numberRowProduct - 1) && (sizeProducts > supportProduct)) {
                            addBtnNextPrevious();
                            column++;
                        }
                    } else {
                        row++;
                        column = 0;
                    }
                }
            }
            pageProduct = 0;
            pane_product.add(panesProduct[pageProduct], 0, 0);
        }
    }

    /**
     * Moves the product cursor like nextStep_Category, except that on a multi-page catalogue
     * reaching the last cell (3,3) places the arrows there and turns the page at once, so no
     * product lands in that cell.
     */
    private void nextStep_Product(int sizeProducts) {
        if ((column == numberColumnProduct - 1) && (row == numberRowProduct - 1)) {
            indexProduct++;
            row = 0;
            column = 0;
        } else if (column < numberColumnProduct - 1) {
            column++;
            if ((column == numberColumnProduct - 1) && (row == numberRowProduct - 1) && (sizeProducts > supportProduct)) {
                addBtnNextPrevious();
                indexProduct++;
                row = 0;
                column = 0;
            }
        } else {
            row++;
            column = 0;
        }
    }

    /**
     * Fills one grid cell with half-width previous and next buttons. Their handlers read
     * pageProduct, numberPage and panesProduct when clicked, keep the page within 0 and numberPage
     * - 1, and swap the page shown in pane_product.
     */
    private void addBtnNextPrevious() {
        GridPane paneBtn = new GridPane();
        paneBtn.setPrefHeight(heightProduct);
        paneBtn.setPrefWidth(widthProduct);
        paneBtn.setVgap(2);
        paneBtn.setHgap(2);
        Button btnNext = new Button();
        Button btnPrevious = new Button();
        btnNext.getStyleClass().add("bg-ea8685");
        btnPrevious.getStyleClass().add("bg-ea8685");
        btnNext.setGraphic(new ImageView(imageNext));
        btnNext.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (pageProduct < numberPage - 1) {
                    pageProduct = pageProduct + 1;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (pageProduct > 0) {
                    pageProduct = pageProduct - 1;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setGraphic(new ImageView(imagePrevious));
        btnNext.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
        panesProduct[indexProduct].add(paneBtn, column, row);
    }

    /**
     * A plain product click adds one unit at price_sell, with empty supplement, ingredient and
     * sub-product lists, no size and no discount.
     */
    private void chooseProduct(Product product) {
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        addToPanier(product, 1, product.getPrice_sell(), listChoiceIngredient, listChoiceSupplement, product.isMenu(), listProducts, null, null, 0, null, null);
    }

    /**
     * Looks for an unpaid line of the same product to merge into. If one is found and no "next"
     * marker follows it, the quantity is added to that line; otherwise a new line is appended.
     * Example: [Burger ×1] plus Burger gives [Burger ×2], but [Burger ×1, marker] plus Burger
     * appends a second Burger line. The basket is redrawn either way.
     */
    protected void addToPanier(Product prod, double quantity, double price, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements,
            Boolean menu, List<ProductTicket> listProducts, String sizeProduct, String name_sizeProduct, double discount, String note, String labelDiscount) {
        int index = -1;
        int j = 0;
        for (TicketLine line : ticket.getLines()) {
            if (!line.isPaid()) {
                if (prod.getId() == line.getProduct()) {
                    int sameOption = 0;
                    int sameIngredient = 0;
                    int sameProduct = 0;
                    boolean exist = false;
                    // The counters stay at 0, so this holds only when the line and the new item
                    // both have no supplements, no ingredients and no sub-products.
                    if ((sameOption == line.getListSupplements().size())
                            && (sameOption == listSupplements.size())
                            && (sameIngredient == line.getListIngredients().size())
                            && (sameIngredient == listIngredients.size())
                            && (sameProduct == line.getListProducts().size())
                            && (sameProduct == listProducts.size())) {
                        exist = true;
                    }
                    if (exist) {
                        // Sizes are compared with ==, so two null sizes (as sent by chooseProduct)
                        // match. When several lines match, the last one wins because index is
                        // overwritten.
                        if ((line.getListIngredients().size() == listIngredients.size())
                                && (line.getListSupplements().size() == listSupplements.size())
                                && (line.getListProducts().size() == listProducts.size())
                                && (line.getSize_product() == sizeProduct)) {
                            index = j;
                        }
                    }
                }

            }
            j++;
        }
        if (index != -1) {
            boolean existNext = false;
            // Any marker at or after the matched line sends the item to a new line, so items
            // ordered after a "next" stay apart from earlier ones.
            for (int k = index; k < ticket.getLines().size(); k++) {
                if (ticket.getLine(k).isNext()) {
                    existNext = true;
                    break;
                }
            }
            if (existNext) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, name_sizeProduct, discount, note, labelDiscount);
            } else {
                ticket.getLine(index).setUnit(ticket.getLine(index).getUnit() + quantity);
            }
        } else {
            addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, name_sizeProduct, discount, note, labelDiscount);
        }
        loadPanier();
    }

    /**
     * The new line gets id -1, which the update logic reads as unsaved, and the tax of the
     * product's tax category. On a SQLException, nothing is added and the error is only logged.
     */
    private void addTicketLine(Product prod, double quantity, double price, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements,
            Boolean menu, List<ProductTicket> listProducts, String sizeProduct, String name_sizeProduct, double discount, String note, String labelDiscount) {

        try {
            // apply the configured promotion to take-away products
            if (discount == 0 && prod.isApply_discount()) {
                if (ticket.getType() != null && ticket.getType().equals("A Emporter")) {
                    Object[] result = affectDiscount();
                    discount = (Double) result[0];
                    labelDiscount = (String) result[1];
                }
            }
            Taxe tax = dlOrders.getTaxeById(prod.getTaxcategoryid());
            System.out.println("+++++++++++++++ tax : " + tax);
            TicketLine line = new TicketLine(-1, prod.getId(), quantity, price, tax, menu, false, note, discount, sizeProduct, name_sizeProduct, labelDiscount, prod.getName(), listIngredients,
                    listSupplements, listProducts);
            ticket.getLines().add(line);
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Rebuilds the whole basket each time: a new ListView from createList, one cell per line, an
     * extra discount cell for each discounted line, and a cell for an order-wide discount. Each
     * remove button changes the ticket and calls loadPanier again. The total goes to price_order
     * in edit mode and to btn_valid otherwise.
     */
    public void loadPanier() {
        createList();
        double widthList = listView.getPrefWidth() - 30;
        int index = 0;
        for (TicketLine line : ticket.getLines()) {
            HBoxCell componentLine = new HBoxCell(line, index, true, widthList, true);
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    ticket.getLines().remove(line);
                    m_listItems.remove(componentLine);
                    observableList.remove(componentLine);
                    listView.getItems().remove(componentLine);
                    loadPanier();
                }
            });
            m_listItems.add(componentLine);
            if (line.getDiscount() > 0) {
                HBoxCell componentLineDiscount = new HBoxCell(line, index, widthList, true);
                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        // Clears the line's discount and writes the line back at the index
                        // captured when the cell was built.
                        componentLineDiscount.getLine().setDiscount(0);
                        // remove discount promo
                        ticket.setLine(componentLineDiscount.getIndex(), componentLineDiscount.getLine());
                        m_listItems.remove(componentLineDiscount);
                        observableList.remove(componentLineDiscount);
                        listView.getItems().remove(componentLineDiscount);
                        loadPanier();
                    }
                });
                m_listItems.add(componentLineDiscount);
            }
            index++;
        }
        // The order-wide discount cell only appears when the ticket has lines and a positive
        // discount. A "pourcentage" discount is cut to a whole number in the label, so 12.5 shows
        // as "Promotion globale 12%".
        if (ticket.getLinesCount() > 0 && ticket.getDiscount() > 0) {
            String text = "";
            if ("pourcentage".equals(ticket.getType_discount())) {
                text = "Promotion globale " + (int) ticket.getDiscount() + "%";
            } else {
                text = "Promotion globale";
            }
            HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount(), widthList, true);
            componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ticket.setDiscount(0);
                    m_listItems.remove(componentOrderDiscount);
                    observableList.remove(componentOrderDiscount);
                    listView.getItems().remove(componentOrderDiscount);
                    loadPanier();
                }
            });
            m_listItems.add(componentOrderDiscount);
        }


        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        if (oldOrder) {
            price_order.setText(ticket.printTotal());
        } else {
            btn_valid.setText(ticket.printTotal());
        }
    }

    /**
     * Takes values[0] as the Table and values[1] as the covers count, which must be an Integer for
     * the cast. In edit mode, the previous table is kept as oldTable. The view tag then resumes
     * the action that opened the plan: "pending" saves as pending and "encaissement" goes to
     * payment; null or any other tag only refreshes.
     */
    public void setTable(Object[] values, String view) {
        Table table = (Table) values[0];
        int couvert = (int) values[1];
        Table oldTable = ticket.getTable();
        ticket.setTable(table);
        ticket.setCouverts(couvert);
        btn_attente.setDisable(false);
        if (oldOrder) {
            ticket.setOldTable(oldTable);
            if (table != null) {
                btn_table_update.setText("Table " + table.getNumber());
            }
        } else {
            if (table != null) {
                btn_table.setText("Table  " + table.getNumber());
            }
        }
        loadPanier();
        if (view != null) {
            switch (view) {
                case "pending":
                    saveOrderPending();
                    break;
                case "encaissement":
                    try {
                        encaisserOrder();
                    } catch (IOException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the table plan and passes the view tag on to it; the tags used here are the ones
     * setTable's switch recognises.
     */
    private void goToPlan(String view) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_table.fxml"));
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        TableController controller = loader.getController();
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        controller.init(parent, view, stage);
        parent.loadView(rootNode, true);
    }

    /**
     * Opens the discount view only when the real total is positive, passing the current discount
     * and type so the view starts from them.
     */
    public void discount() {
        if (ticket.getRealTotal() > 0) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_discount.fxml"));
                Pane rootNode = loader.load();
                rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                rootNode.setPrefWidth(Utils.getSize().getWidth());
                DiscountController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                scenePop.getStylesheets().add("/styles/Styles.css");
                controller.init(parent, ticket.getRealTotal(), ticket.getType_discount(), ticket.getDiscount());
                parent.loadView(rootNode, true);
            } catch (IOException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A new ticket starts with the current user and the till's order type, which stays as it was
     * for the previous order. The waiting button stays disabled until a table or take-away is
     * chosen.
     */
    public void initTicket() throws SQLException {
        ticket = new Ticket();
        ticket.setType(typeOrder);
        User user = dlSystem.getUser();
        ticket.setUser(user);
        btn_attente.setDisable(true);
    }

    /**
     * Page changes are bounded: nothing happens on the last page for next or the first page for
     * previous.
     */
    public void nextCategory() {
        if (pageCategory < numberPageCategory - 1) {
            pageCategory = pageCategory + 1;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[pageCategory], 0, 0);
        }
    }

    public void previousCategory() {
        if (pageCategory > 0) {
            pageCategory = pageCategory - 1;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[pageCategory], 0, 0);
        }
    }

    /**
     * Replaces the ListView and both backing lists, so cells from the previous drawing are dropped
     * rather than reused.
     */
    public void createList() {
        listView = new ListView<>();
        listView.getStyleClass().add("list-view-basket");
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();
        listView.setPrefHeight(pane_list.getPrefHeight());
        listView.setPrefWidth(pane_list.getPrefWidth());
        pane_list.getChildren().clear();
        pane_list.add(listView, 0, 0);
    }

    /**
     * Stores the loaded view and its controller in parent's fields before showing it.
     */
    public void showSuiviOrder() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_suiviOrder.fxml"));
        parent.rootSuiviOrder = loader.load();
        parent.rootSuiviOrder.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        parent.rootSuiviOrder.setPrefWidth(Utils.getSize().getWidth());
        parent.suiviController = loader.getController();
        Scene scenePop = new Scene(parent.rootSuiviOrder, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        parent.suiviController.init(parent);
        parent.loadView(parent.rootSuiviOrder, false);
    }

    /**
     * Saves only when the flag in values[1] is true; values[0] holds the payments and values[2]
     * the credit notes keyed by integer.
     */
    void loadAfterPayment(Object[] values) {
        if ((boolean) values[1]) {
            List<Payment> m_aPaymentInfo = (List<Payment>) values[0];
            Map<Integer, TicketAvoir> ticketsAvoirs = (Map<Integer, TicketAvoir>) values[2];
            saveOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }

    /**
     * Does nothing on an empty ticket. With payments given, they are converted for storage
     * together with the credit notes. With null, one "Espece" payment for the total is recorded
     * when the total is positive, and no payment otherwise. Tax amounts, kitchen lists and the
     * order number follow the same order as orderAttente, and the till recap prints before the
     * kitchen tickets.
     */
    private void saveOrder(List<Payment> payments, Map<Integer, TicketAvoir> ticketsAvoirs) {
        if (ticket.getLinesCount() > 0) {
            ticket.setBipper(0);
            ticket.setType(typeOrder);
            try {
                for (TicketLine line : ticket.getLines()) {
                    if (!line.isNext()) {
                        Double ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                    }
                }
                if (payments != null) {
                    ticket.setPayments(PaymentUtils.getPaymentToSave(payments, ticketsAvoirs, dlOrders));
                } else {
                    List<Payment> paymentList = new ArrayList<>();
                    if (ticket.getTotalLines() > 0) {
                        paymentList.add(new Payment("Espece", ticket.getTotalLines(), ticket.getTotalLines()));
                    }
                    ticket.setPayments(paymentList);
                }
                prepareTicketCuisine();
                int numberOrder = dlOrders.getNumberOrder();
                ticket.setNumero_order(numberOrder);
                dlOrders.incrementNumber(numberOrder + 1);
                dlOrders.saveTicket(ticket);
                printCaisse(ticket);
                printKitchen(ticket);
                initTicket();
                loadPanier();
                loadAfterSaveOrder();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    private void showViewPayment(boolean separe) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        PaymentController controller = loader.getController();
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        ticket.setBipper(0);
        ticket.setType(typeOrder);
        controller.init(parent, separe, ticket.getTotal(), ticket, true, true);
        parent.loadView(rootNode, true);
    }

    private void showViewValidPayment() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_validPayment.fxml"));
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        ValidPaymentController controller = loader.getController();
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        controller.init(parent, ticket);
        parent.loadView(rootNode, true);
    }

    /**
     * Ignores an empty ticket. A ticket without a table, take-away included, goes to the plan
     * tagged "encaissement" and comes back through setTable. With a table, a positive total opens
     * payment validation, and a zero total is saved at once with no payment.
     */
    public void encaisserOrder() throws IOException {
        if (ticket.getLinesCount() > 0) {
            if (ticket.getTable() != null) {
                if ((ticket.getTotalLines() > 0)) {
                    showViewValidPayment();
                } else {
                    saveOrder(null, null);
                }
            } else {
                goToPlan("encaissement");
            }
        }
    }

    /**
     * Puts the screen in edit mode on the given ticket object itself, so changes in the basket act
     * on it directly.
     */
    void loadMAJOrder(Ticket order) {
        oldOrder = true;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_updateOrder, 0, 0);
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_updateOrder, 0, 0);
        ticket = order;
        if (ticket.getTable() != null) {
            btn_table_update.setText("Table \n " + ticket.getTable().getNumber());
        }
        loadPanier();
    }

    /**
     * Leaves edit mode, resets both table labels and starts an empty ticket.
     */
    private void loadAfterUpdate() throws SQLException {
        oldOrder = false;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_newOrder, 0, 0);
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_newOrder, 0, 0);
        btn_table.setText("N° Table");
        btn_table_update.setText("N° Table");
        initTicket();
        loadPanier();
    }

    /**
     * Rebuilds printers and productToSend for a full kitchen print: every line whose product has a
     * printer is sent, and each printer appears once. Unlike the update version, each marker adds
     * its own separator, and a product or printer that is not found is skipped.
     */
    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        for (TicketLine line : ticket.getLines()) {
            if (!line.isNext()) {
                try {
                    Product productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null) {
                        if (productTmp.getPrinterID() != -1) {
                            line.setId_printer(productTmp.getPrinterID());
                            productToSend.add(line);
                            Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                            if (printerTmp != null) {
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
                    }
                } catch (SQLException ex) {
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
     * Sends the printers and productToSend lists as they stand, so prepareTicketCuisine must have
     * run for this ticket first.
     */
    public void printKitchen(Ticket ticket) {
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTickets(ticket, printers, productToSend);
    }

    /**
     * Prints the recap on the till printer when one is set. The header is only built when company
     * details exist; otherwise null is passed.
     */
    private void printCaisse(Ticket ticket) {
        try {
            MarqueNFC marqueNF = dlItems.getMarqueNF();
            Entete enteteTicket = null;
            if (marqueNF != null) {
                enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(),
                        marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(),
                        marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), ticket.getCreated(), "Commande", ticket.getLinesCount(),
                         ticket.getId(), "pending", "");
            }
            Printer printerCaisse = dlSystem.getPrinter();
            if (printerCaisse != null) {
                PrinterHelper printer = new PrinterHelper();
                printer.printRappelTickets(ticket, enteteTicket, 0, printerCaisse);
            }
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Expects values[0] to be a Double amount and values[1] the discount type string.
     */
    public void loadAfterDiscount(Object values[]) {
        ticket.setDiscount((Double) values[0]);
        ticket.setType_discount((String) values[1]);
        loadPanier();
    }

    /**
     * Reads "promo" from the app config as a number and uses it only when its whole part is a key
     * of listDiscount. "10" gives [10.0, "Promotion 10%"], "12" gives [0.0, null], and "10.5"
     * gives [10.5, "Promotion 10%"]. A value that is not a number makes parseDouble throw.
     */
    private Object[] affectDiscount() {
        Object result[] = new Object[2];
        double discount_val = 0;
        if (AppConfig.props.get("promo") != null) {
            discount_val = Double.parseDouble(AppConfig.props.get("promo").toString());
        }
        if (discount_val != 0) {
            if (listDiscount.containsKey((int) discount_val)) {
                result[0] = discount_val;
                result[1] = listDiscount.get((int) discount_val);
            } else {
                result[0] = 0.0;
                result[1] = null;
            }
        } else {
            result[0] = 0.0;
            result[1] = null;
        }
        return result;
    }

    /**
     * The allowed promotion values and their labels: 5, 10, 15, 20 and 50 as percentages, and 100
     * labelled "Offert".
     */
    private void loadDiscount() {
        listDiscount.put(5, "Promotion 5%");
        listDiscount.put(10, "Promotion 10%");
        listDiscount.put(15, "Promotion 15%");
        listDiscount.put(20, "Promotion 20%");
        listDiscount.put(50, "Promotion 50%");
        listDiscount.put(100, "Offert");
    }

    /**
     * Starts a fresh ticket with the old order's lines, discount and type, and marks every line
     * unpaid so that it can be merged and paid again. The table is not carried over.
     */
    void duplicateOrder(Ticket oldTicket) {
        try {
            initTicket();
            ticket.setLines(oldTicket.getLines());
            ticket.setDiscount(oldTicket.getDiscount());
            ticket.setType_discount(oldTicket.getType_discount());
            ticket.setType(oldTicket.getType());
            for (TicketLine line : ticket.getLines()) {
                line.setPaid(false);
            }
            loadPanier();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Switches the till and the current ticket to take-away, enables the waiting button, and gives
     * the configured promotion to each line whose product allows it and that has no discount yet.
     * The promotion is not removed when going back to dine-in.
     */
    public void orderTakeAway() {
        typeOrder = "A Emporter";
        ticket.setType("A Emporter");
        btn_attente.setDisable(false);
        // apply the configured promotion to lines already in the basket
        for (TicketLine line : ticket.getLines()) {
            try {
                Product product = dlItems.getProductById(line.getProduct());
                if (line.getDiscount() == 0 && product.isApply_discount()) {
                    if (ticket.getType() != null && ticket.getType().equals("A Emporter")) {
                        Object[] resultDiscount = affectDiscount();
                        line.setDiscount((Double) resultDiscount[0]);
                        line.setLabel_discount((String) resultDiscount[1]);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        loadPanier();
    }

    @FXML
    Button btn_attente, btn_table, btn_table_update, btn_valid, btn_encaisse, btn_previous, btn_next;
    @FXML
    GridPane pane_categories, pane_product, pane_list, pane_change_category, pane_category, pane_left, pane_valid,
            pane_btn_newOrder, pane_valid_newOrder, pane_btn_updateOrder, pane_valid_updateOrder;

    @FXML
    Label price_order;

    /**
     * Grid sizes shared by every category page; loadCategories derives the page capacity and
     * button sizes from them.
     */
    private static int numberColumnCategory = 4;
    private static int numberRowCategory = 2;
    /**
     * Cursor and paging state written by loadCategories and nextStep_Category and read by
     * nextCategory and previousCategory.
     */
    private int widthCategory, heightCategory, supportCategory,
            pageCategory, columnCategory, rowCategory, indexCategory, numberPageCategory;
    private GridPane[] panesCategory, panesProduct;
    private List<Category> categories;
    /**
     * Product grid sizes; 4 × 4 gives 16 cells per page, one of them kept for the arrows on
     * multi-page catalogues.
     */
    private static int numberColumnProduct = 4;
    private static int numberRowProduct = 4;
    private int widthProduct;
    private int heightProduct;
    private int supportProduct;
    private int itemsSize;
    private int pageProduct;
    /**
     * Cursor and paging state for products, written by loadProduct and nextStep_Product and read
     * by the arrow handlers.
     */
    private int column, row;
    private int numberPage;
    private int indexProduct;

    /**
     * Lines for the kitchen print, separators included. prepareTicketCuisine or
     * prepareTicketCuisineMAJ refills it, and the print calls read it.
     */
    private List<TicketLine> productToSend;
    private Ticket ticket;

    /**
     * True while a stored order is being edited; it decides which panes are shown and which label
     * receives the total.
     */
    private boolean oldOrder;

    private List<HBoxCell> m_listItems;
    /**
     * Printers taken from the lines' products, unique by id, refilled with productToSend.
     */
    private List<Printer> printers;
    private ListView listView;
    private ObservableList observableList;

    private DatalogicSystem dlSystem;
    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private MainController parent;
    /**
     * Either "Sur Place" or "A Emporter" as set here; it outlives each ticket, so a new ticket
     * keeps the last type chosen.
     */
    private String typeOrder;

    /**
     * Category buttons with their default colours, keyed by category id, cleared on each
     * loadCategories.
     */
    private HashMap<Integer, ButtonCategory> btnsCategory;
    private Stage stage;
    private List<OptionTicket> listChoiceSupplement;
    private List<IngredientTicket> listChoiceIngredient;
    private List<ProductTicket> listProducts;

    private Image imageNext;
    private Image imagePrevious;

    /**
     * Stored lines removed during an edit, filled by prepareTicketCuisineMAJ for the deletion
     * print.
     */
    private List<TicketLine> listDelete;

    private Category currentCategory;
    private double discount;
    /**
     * Promotion labels keyed by whole percentage, filled by loadDiscount and read by
     * affectDiscount.
     */
    private HashMap<Integer, String> listDiscount;
}
