/*
 * Runs a point-of-sale order screen: it builds paged grids of category and product buttons, keeps
 * the current ticket's lines in a basket list, and stores tickets as pending, paid or updated
 * orders through the order data object. init must run first, because it wires the three data
 * objects to the shared connection, starts a fresh ticket, loads the arrow images and builds the
 * category pages. A category click builds product pages with loadProduct, a product click goes
 * through addToPanier to grow or append a line, and every basket change redraws the whole list
 * with loadPanier. The oldOrder flag switches between the new-order and existing-order panels and
 * decides which label shows the total, while setTable, loadAfterPayment and loadMAJOrder take in a
 * chosen table, a payment result and an existing order.
 */
package com.mycompany.controllers;

import com.mycompany.components.ButtonCategory;
import com.mycompany.components.HBoxCell;
import com.mycompany.connection.ConnectionDB;
import com.mycompany.modeles.Category;
import com.mycompany.modeles.IngredientTicket;
import com.mycompany.modeles.OptionTicket;
import com.mycompany.modeles.Payment;
import com.mycompany.modeles.Product;
import com.mycompany.modeles.ProductTicket;
import com.mycompany.modeles.Table;
import com.mycompany.modeles.Taxe;
import com.mycompany.modeles.Ticket;
import com.mycompany.modeles.TicketAvoir;
import com.mycompany.modeles.TicketLine;
import com.mycompany.modeles.User;
import com.mycompany.utils.PaymentUtils;
import com.mycompany.utils.Utils;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class CaisseController {
    
    /**
     * Host view that swaps the displayed screen through loadView; it is also handed to the table,
     * payment and follow-up controllers this class opens.
     */
    private MainController parent;
    private Stage stage;
    
    @FXML Button btn_table;
    @FXML Button btn_table_update;
    @FXML Button btn_valid;
    @FXML Button btn_encaisse;
    @FXML Button btn_next;
    @FXML Button btn_previous;
    @FXML Button btn_attente;
    
    // affchage
    private int widthCategory,  heightCategory;
    /**
     * Product cell size in pixels, recomputed on every loadProduct call and reused by
     * addBtnNextPrevious so the page-button cell matches the product cells.
     */
    private int widthProduct, heightProduct;
    @FXML GridPane pane_category;
    @FXML GridPane pane_list;
    /**
     * Replaced by a new ListView on every loadPanier call through createList, so the basket node
     * shown on screen is never reused between redraws.
     */
    private ListView listView ;
    private List<HBoxCell> m_listItems;
    private ObservableList observableList;
    @FXML GridPane pane_categories;
    @FXML GridPane pane_left;
    @FXML GridPane pane_btn_newOrder;
    @FXML GridPane pane_btn_updateOrder;
    @FXML GridPane pane_product;
   
    @FXML GridPane pane_valid;
    @FXML GridPane pane_valid_newOrder;
    @FXML GridPane pane_valid_updateOrder;
    @FXML Label price_order;
    // categority grid
    private Category currentCategory;
    /**
     * A category page holds 4 columns by 2 rows, so 8 buttons per page.
     */
    private static int numberColumnCategory = 4;
    private static int numberRowCategory = 2;
    /**
     * Cells per category page, set to 8 in loadCategories and used both for the page count and to
     * decide whether the page-change panel is needed.
     */
    private int supportCategory ;
    /**
     * One grid per category page; only the grid at pageCategory is attached to pane_categories at
     * any time.
     */
    private GridPane[] panesCategory;
    private int pageCategory;
    /**
     * Fill cursor for category buttons: page index here, cell in rowCategory and columnCategory;
     * row and column are the matching cursor for product buttons.
     */
    private int indexCategory; 
    private int row;
    private int rowCategory;        
    private int columnCategory;   
    private int column;
    @FXML GridPane pane_change_category;
    
    // product grid
    private static int numberColumnProduct = 4;
    /**
     * A product page holds 4 by 4 cells, so 16, but once there is more than one page, the last
     * cell of each page holds the page buttons.
     */
    private static int numberRowProduct = 4;
    private int supportProduct ;
    /**
     * One grid per product page, rebuilt on every category click; the page-button handlers read
     * this field at click time, so they always follow the latest product set.
     */
    private GridPane[] panesProduct;
    private int pageProduct;
    private int indexProduct;
       
    private int numberPageCategory;      
    /**
     * Number of product pages for the current category; next and previous clamp pageProduct to 0
     * through this value minus one.
     */
    private int numberPage;
    private int itemsSize;

    //ticket
    private Ticket ticket ;
    private List<Category> categories;
    /**
     * Category buttons keyed by category id, each kept with its base colour so the highlight can
     * be reset on every category click.
     */
    private HashMap<Integer, ButtonCategory> btnsCategory;
    
    
    /**
     * Order type text; "Sur Place" is the default and, with "A Emporter", picks both the catalog
     * queried and the sell price used for products with two prices.
     */
    private String typeOrder;
    private Image imageNext;
    private Image imagePrevious;
    
    /**
     * True while an existing order is being edited; it decides whether the total goes to
     * price_order or btn_valid and which table button gets the table number.
     */
    private boolean oldOrder;
    
    // database
    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private DatalogicSystem dlSystem;
    

    /**
     * Option, ingredient and sub-product lists handed to the basket; chooseProduct replaces them
     * with new empty lists on each product click.
     */
    private List<OptionTicket> listChoiceSupplement;
    private List<IngredientTicket> listChoiceIngredient ;
    private List<ProductTicket> listProducts;
    
    
    public CaisseController() {
    }
    
    public void init(MainController parent, Stage stage) {
        try {
            // Starting in new-order mode: the new-order button and validation panels are put back
            // in place of any update panels.
            oldOrder = false;
            this.parent = parent;
            this.stage = stage;
            ticket = new Ticket() ;
            typeOrder = "Sur Place";
            
            pane_category.getChildren().clear();
            pane_left.getChildren().clear();
            pane_left.add(pane_btn_newOrder, 0, 0);
            
            pane_valid.getChildren().clear();
            pane_valid.add(pane_valid_newOrder, 0, 0);

            btnsCategory = new HashMap<>();
            
            // All three data objects share the same static connection, so they see the same
            // database session.
            dlItems = new DatalogicItems(ConnectionDB.connection);
            dlOrders = new DatalogicOrders(ConnectionDB.connection);
            dlSystem = new DatalogicSystem(ConnectionDB.connection);
            
            btn_encaisse.setTextAlignment(TextAlignment.CENTER);
            
            // init Ticket
            initTicket();
            
            // The arrow images must be loaded before any product page is built, since
            // addBtnNextPrevious uses them; if initTicket above throws, these images and the
            // category grid are skipped and the error is only logged.
            imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
            imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
            Image imageAttente = new Image(getClass().getResourceAsStream("/images/hourglass.png"));
            
            btn_attente.setGraphic( new ImageView(imageAttente) );
            btn_next.setGraphic( new ImageView(imageNext) );
            btn_previous.setGraphic( new ImageView(imagePrevious) );
            
            loadCategories();
        } catch (SQLException ex) {
            // Any SQL failure stops init at that step and is only logged, leaving the screen
            // partly built.
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reloads all categories and rebuilds the paged category grids from scratch; with no
     * categories nothing is added, and the category area stays empty.
     */
    public void loadCategories() throws SQLException{
        
        categories = dlItems.getCategories();
        btnsCategory.clear();
        supportCategory = numberColumnCategory*numberRowCategory;
        int sizeCategory = categories.size();
        pane_category.getChildren().clear();
        if (sizeCategory > 0){
            // With more than 8 categories the grid takes 80% of the screen width, leaving 20% for
            // the page-change panel; on a 1000 px wide screen, 10 categories give (int)800/4 = 200
            // px per button, while 8 or fewer give 250 px.
            if(sizeCategory > supportCategory ){
                widthCategory = (int )(Utils.getSize().getWidth() * 0.8) / numberColumnCategory;                    
            }else{
                widthCategory = (int )Utils.getSize().getWidth() / numberColumnCategory;
            }
            // Buttons share 16.5% of the screen height over two rows; an 800 px high screen gives
            // (int)132/2 = 66 px.
            heightCategory = (int )(Utils.getSize().getHeight() * 0.165) /numberRowCategory;
            
            pane_categories.getChildren().clear();
            
            // Pages are rounded up, so 10 categories over 8 cells give ceil(1.25) = 2 pages.
            numberPageCategory = (int)Math.ceil( (double)sizeCategory/(double)supportCategory);
            
            panesCategory = new GridPane[numberPageCategory];
            indexCategory = 0;
            rowCategory = 0;
            columnCategory = 0;
            for(int i = 0 ; i < numberPageCategory ; i++){
                panesCategory[i] = new GridPane();
                panesCategory[i].setHgap(2);
                panesCategory[i].setVgap(2);
            }
            for(Category category : categories){
                Button btnCategory = new Button(category.getName());    
     
                btnCategory.setPrefWidth(widthCategory );
                btnCategory.setPrefHeight(heightCategory);
                btnCategory.setWrapText(true);  
                String color_hex = "#f5a623";
                if (category.getColor() !=null ){
                    color_hex = Utils.getColor(category.getColor());
                }                
                btnCategory.setStyle("-fx-background-color: " + color_hex +"; -fx-font-size: 12pt;");
                // The button is stored with the colour it started with, so a later click can
                // restore every other button to its own colour.
                btnsCategory.put(category.getId(), new ButtonCategory(btnCategory, color_hex));
                btnCategory.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        // Remembers the chosen category, rebuilds its products, then resets every
                        // category button to its base colour before highlighting this one; after
                        // the first click all category buttons use the 18px font instead of 12pt.
                        try {
                            currentCategory = category;
                            loadProduct(category.getId());
                            
                            for(ButtonCategory btn : btnsCategory.values()){
                                btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + "; -fx-font-size: 18px;");
                            }
                            btnCategory.setStyle("-fx-background-color: #6597d1; -fx-font-size: 18px;");
                        } catch (SQLException ex) {
                            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                
                // Places the button at the cursor on the current page, then advances the cursor in
                // row-major order and moves to a new page after the last cell.
                panesCategory[indexCategory].add(btnCategory, columnCategory, rowCategory);
                nextStep_Category();
            } 
            // add empty category to grille
            if(indexCategory < numberPageCategory){
                // The last page is padded with empty buttons until the cursor leaves the second
                // row; for 10 categories the cursor stands at column 2 of row 0 on page 1, so 6
                // empty cells are added. When categories fill their pages exactly, the cursor has
                // already moved past the last page, so no padding is done and no page outside the
                // array is touched.
                while( rowCategory < numberRowCategory  && columnCategory < numberColumnCategory){
                    Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthCategory);
                    btnEmpty.setPrefHeight(heightCategory);
                     
                    btnEmpty.getStyleClass().add("btn_product_empty");
                    panesCategory[ indexCategory ].add(btnEmpty, columnCategory, rowCategory);
                
                    if (columnCategory < numberColumnCategory -1){
                        columnCategory++;
                    }else{
                        rowCategory++;
                        columnCategory = 0;
                    }
                }
            }           
                
            // The first page is always shown after a reload, whatever page was shown before.
            pageCategory = 0;
            if (sizeCategory <= supportCategory ){
                pane_categories.setPrefWidth( Utils.getSize().getWidth() );
            }else{
                pane_categories.setPrefWidth( Utils.getSize().getWidth() * 0.8);
                pane_change_category.setPrefWidth(Utils.getSize().getWidth() * 0.2);
            }            
            pane_categories.add(panesCategory[pageCategory], 0, 0);
            
            pane_category.add(pane_categories, 0, 0);           
            // The page-change panel is only added when there is more than one page's worth of
            // categories.
            if(sizeCategory > supportCategory ){
                pane_category.add(pane_change_category, 1, 0);
            }
        }
    }
    
    /**
     * Swaps the style classes so the button shows as selected; the contains checks keep each class
     * from being added twice.
     */
    private void selectBtnTypeOrder(Button button){
        if(button.getStyleClass().contains("type_order"))
            button.getStyleClass().remove("type_order") ;
        if(!button.getStyleClass().contains("type_order_selected"))
            button.getStyleClass().add("type_order_selected") ;
    }

    private void deSelectBtnTypeOrder(Button button){
        if(button.getStyleClass().contains("type_order_selected"))
            button.getStyleClass().remove("type_order_selected") ;
        if(!button.getStyleClass().contains("type_order"))
            button.getStyleClass().add("type_order") ;
    }
            
    /**
     * Opens the table plan with no view tag, so a table picked there is only recorded by setTable
     * and no save or payment follows.
     */
    public void showPlan(){
        try {
            goToPlan(null);
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }    
        
    }
    
    public void discount(){
    }
    
    public void loadPrint(){
    }
    
    /**
     * Leaves edit mode without writing the order: the ticket is replaced by a fresh one and the
     * basket is redrawn.
     */
    public void cancelUpdateOrder(){
        // initialiser l'interface
        try {
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Saves the edited order, then returns to the new-order state; if saving throws, the reset is
     * skipped and the edited ticket stays on screen.
     */
    public void updateAndPrintKitchen(){
        // initialiser l'état de l'interface pour ajourner des commandes
        try {
            validUpdate();
            loadAfterUpdate();
            
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    public void updateAndPrintCaisse(){
        try {
            validUpdate();
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Appends a separator line flagged as next; such lines are skipped when amounts are computed
     * and stop addToPanier from growing any line placed before them.
     */
    public void next(){
        
        TicketLine ticketNext = new TicketLine();
        ticketNext.setNext(true);
        ticketNext.setNextRetourn("---------Faire Suivre-------------");
        ticket.getLines().add(ticketNext);
        loadPanier();
    }
    public void initOrder(){
    }
    
    /**
     * Without a table, the plan opens with the "pending" tag; setTable then sets the table and
     * calls this method again, which now takes the first branch.
     */
    public void saveOrderPending(){
        if (ticket.getTable() != null){
            orderAttente(ticket.getTable(), 0, typeOrder);
        }else{
            try {
                goToPlan("pending");
            } catch (IOException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public void orderAttente(Table table, int bipper, String orderType){
        // An empty ticket is not saved and the call does nothing; a table already on the ticket is
        // kept instead of the one passed in.
        if( ticket.getLinesCount() > 0 ){
            // check if there are tablenumber
            if ( ticket.getTable() == null ){
                ticket.setTable(table);
            }
            ticket.setBipper(bipper);
            ticket.setType(orderType);
            try {
                for(TicketLine line : ticket.getLines()){
                    if(!line.isNext()){
                        // Amounts include tax, so the net is split out of the gross: price 11,
                        // unit 2, no discount and rate 0.10 give 22/1.1 = 20 net and 2 tax.
                        Double ht = (line.getPrice()*line.getUnit() - line.getValDiscount())/(1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount((line.getPrice()*line.getUnit() - line.getValDiscount()) - ht);
                    }
                }                
                // The current counter becomes this order's number and counter plus one is written
                // back before the ticket is saved; if the save throws, incrementNumber has already
                // been called and the ticket stays on screen.
                int numberOrder = dlOrders.getNumberOrder();
                ticket.setNumero_order(numberOrder);
                dlOrders.incrementNumber(numberOrder+1);
                dlOrders.saveTicketAttente(ticket);
                
                // initialiser ticket
                
                initTicket();
           
                // update interface
                loadPanier();
                // Only after a successful save is a fresh ticket started, the basket cleared and
                // the table label reset.
                loadAfterSaveOrder();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    private void loadAfterSaveOrder(){
        // btn table Number        
        btn_table.setText("N° Table");
    }
    public void updateOrder(){
        try {
            validUpdate();
            
            // update interface
            loadAfterUpdate();
            
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Recomputes net and tax for each non-separator line, then updates the stored ticket; a ticket
     * with no lines is not written at all.
     */
    public void validUpdate() throws SQLException{
        if( ticket.getLinesCount() > 0 ){
            for(TicketLine line : ticket.getLines()){
                if( !line.isNext() ){
                    Double ht = (line.getPrice()*line.getUnit() - line.getValDiscount())/(1 + line.getTaxRate());                    
                    line.setHt_amount(ht);
                    line.setTax_amount((line.getPrice()*line.getUnit() - line.getValDiscount()) - ht);
                }
            }
            dlOrders.updateTicket(ticket);
        }
    }
    
    /**
     * Moves the category cursor one cell in row-major order: from column 3 of row 0 to column 0 of
     * row 1, and from the last cell of the 4 by 2 grid to the first cell of the next page.
     */
    private void nextStep_Category(){

    // next step
        if( columnCategory == (numberColumnCategory - 1 ) && rowCategory == ( numberRowCategory -1) ){
            indexCategory++;
            rowCategory = 0;
            columnCategory = 0;
        }else{
            if( columnCategory < numberColumnCategory -1){
                columnCategory++;
            }else{
                rowCategory++;
                columnCategory = 0;
            }
        }
    }
    
    /**
     * Rebuilds the product pages for one category; the sizes use the full screen width over 4
     * columns and 33% of the height over 4 rows, so an 800 px high screen gives (int)264/4 = 66
     * px.
     */
    public void loadProduct(int idCategory) throws SQLException{
        widthProduct = (int )Utils.getSize().getWidth()/numberColumnProduct;
        heightProduct = (int )(Utils.getSize().getHeight() * 0.33) /numberRowProduct;
        supportProduct = numberColumnProduct*numberRowProduct;

        pane_product.getChildren().clear();
        List<Product> products =new ArrayList<>();
        // "A Emporter" queries the "emp" catalog; "Sur Place" and any other type fall back to
        // "sp".
        switch (typeOrder){
        case "Sur Place" :                
                products = dlItems.getProductCatalogType(idCategory, "sp");
                break;
        case "A Emporter" :
                products = dlItems.getProductCatalogType(idCategory, "emp");
                break;
        default:
            products = dlItems.getProductCatalogType(idCategory, "sp");
            break;
        }
        
        int sizeProducts = products.size();
        itemsSize = products.size();
        
        // With no products the product area is just left cleared.
        if (itemsSize > 0){
            // Pages are rounded up over 16 cells, or over 15 when there is more than one page,
            // since the last cell then holds the page buttons. For example, 31 products give 3.
            numberPage= (int)  Math.ceil( (double)sizeProducts/(double)(sizeProducts > supportProduct ? supportProduct - 1 : supportProduct) );
            panesProduct = new GridPane[numberPage];
            indexProduct = 0;
            row = 0;
            column = 0;
            
            for(int i = 0 ; i < numberPage ; i++){
                panesProduct[i] = new GridPane();
                panesProduct[i].setHgap(2);
                panesProduct[i].setVgap(2);
            }
            for(Product product : products){
                Button btnProduct = new Button();
                // For products with two prices, the sell price is overwritten on the Product
                // object itself, so the button text and the price later added to the basket match
                // the current order type.
                if (product.isDifferent_price()){
                    switch (typeOrder){
                        case "Sur Place" :                
                                product.setPrice_sell(product.getPrice_sp());
                                break;
                        case "A Emporter" :
                                product.setPrice_sell(product.getPrice_emp());
                                break;
                        default:
                            product.setPrice_sell(product.getPrice_sp());
                            break;
                    }
                }
                btnProduct.setPrefWidth( widthProduct );
                btnProduct.setPrefHeight(heightProduct);
                String color ="#235bf5";
                if (product.getColor() !=null ){
                    color = Utils.getColor(product.getColor());
                }
                btnProduct.setStyle("-fx-background-color: " + color +"; -fx-font-size: 12pt;");
                
                String name = product.getName() + "\n" + Utils.currencyFormat(product.getPrice_sell());
                btnProduct.setText(name);
                
                btnProduct.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        chooseProduct(product);
                    }
                });
                // After each product the cursor moves on; nextStep_Product inserts the page
                // buttons and starts a new page when the last cell of a multi-page set is reached.
                panesProduct[ indexProduct ].add(btnProduct, column, row);                
                nextStep_Product(sizeProducts);
            }
            // add empty product to grille
            if(indexProduct < numberPage){
                // Pads the last partial page with empty cells; with more than one page, the last
                // cell receives the page buttons and column is pushed to 4, which ends the loop.
                // For 20 products, page 1 holds 5 products, 9 empty cells and the buttons.
                while( row < numberRowProduct  && column < numberColumnProduct){                     
                    Button btnProduct = new Button();
                    btnProduct.setPrefWidth(widthProduct);
                    btnProduct.setPrefHeight(heightProduct);
                     
                    btnProduct.getStyleClass().add("btn_product_empty");
                    panesProduct[ indexProduct ].add(btnProduct, column, row);
                
                    if (column < numberColumnProduct -1){
                        column++;
                        if( (column == numberColumnProduct -1 ) && ( row == numberRowProduct -1) && (sizeProducts > supportProduct) ){
                            addBtnNextPrevious();
                            column++;
                        }
                    }else{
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
     * Advances the product cursor in row-major order; with more than 16 products, reaching column
     * 3 of row 3 places the page buttons there and opens the next page, so each page holds 15
     * products, and with 16 or fewer all 16 cells hold products.
     */
    private void nextStep_Product(int sizeProducts){
        // next step
        if( column == ( numberColumnProduct - 1 ) && row == ( numberRowProduct -1) ){
            indexProduct++;
            row = 0;
            column = 0;
        }else{
            if( column < numberColumnProduct -1){
                column++;
                if((column == numberColumnProduct -1) && ( row == numberRowProduct -1) && (sizeProducts > supportProduct)){
                    addBtnNextPrevious();
                    indexProduct++;
                    row = 0;
                    column = 0;
                }
            }else{
                row++;
                column = 0;
            }
        }
    }
    /**
     * Builds one cell split into two half-width buttons, previous on the left and next on the
     * right, placed at the current cursor of the current page.
     */
    private void addBtnNextPrevious(){
        
        // pane next and previous
        GridPane paneBtn = new GridPane();
        paneBtn.setPrefHeight(heightProduct);
        paneBtn.setPrefWidth(widthProduct);
        // add button next and previous
        Button btnNext = new Button();
        Button btnPrevious = new Button();
        
        btnNext.getStyleClass().add("bg-5613c8");
        btnPrevious.getStyleClass().add("bg-5613c8");
        
        btnNext.setGraphic( new ImageView(imageNext) );
        
        btnNext.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Both handlers clamp the page: next stops at numberPage minus one and previous
                // stops at 0, so the array is never indexed out of range.
                if(pageProduct < numberPage -1 ){
                    pageProduct++;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);                    
                }
            }
        });
        btnPrevious.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                if(pageProduct > 0){
                    pageProduct--;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);                    
                }
            }
        });
        btnPrevious.setGraphic( new ImageView(imagePrevious) );
        
        btnNext.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth()/2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
      
        panesProduct[ indexProduct ].add(paneBtn, column, row);
    
    }
        
    
    /**
     * A product click adds one unit at its sell price with no options, ingredients, sub-products,
     * size, note or discount.
     */
    private void chooseProduct(Product product) {

        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        
        // add product to panier
        
        addToPanier(product, 1, product.getPrice_sell(), listChoiceIngredient, listChoiceSupplement, product.isMenu() , listProducts, null, null, 0.0, null, null);   
    }
    
    /**
     * Either grows an existing basket line or appends a new one, then always redraws the basket,
     * even when the new line could not be created.
     */
    protected void addToPanier(Product prod, double quantity, double price, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, String name_sizeProduct, double discount, String note, String labelDiscount){

        // check if product exist in current basket
        int index = -1;
        List<TicketLine> lines = ticket.getLines();
        int j = 0;
        for(TicketLine line : lines){
            // A line is a merge candidate only when it is unpaid, has the same product id, neither
            // side has supplements, ingredients or sub-products, and the size strings are the same
            // reference, so two null sizes match; the scan keeps going, so the last candidate
            // wins.
            if (!line.isPaid() && prod.getId() == line.getProduct()){
                // only lines without supplements, ingredients or sub-products are merged
                int condition = 0;
                int nombreSupplement = 0;
                int nombreIngredient = 0;
                int nombreProduit = 0;
                if (nombreSupplement == line.getListSupplements().size() && nombreSupplement == listSupplements.size()
                        && nombreIngredient == line.getListIngredients().size() && nombreIngredient == listIngredients.size()
                        && nombreProduit == line.getListProducts().size() && nombreProduit == listProducts.size()){
                    condition =1;
                }
                if (condition == 1){
                    if(line.getListIngredients().size() == listIngredients.size() 
                            && line.getListSupplements().size() == listSupplements.size()
                            && line.getListProducts().size() == listProducts.size()
                            && line.getSize_product() == sizeProduct){
                        index= j;                        
                    }
                }
            }
            j++;
        }
        if (index !=-1){

            // check if there is next in next ings
            boolean existNext = false;
            // If a separator sits at or after the matched line, a new line is appended instead:
            // with lines [burger x1, separator], another burger becomes a third line, while with
            // [burger x1] alone the line grows to unit 2.
            for(int k = index; k < ticket.getLines().size();k++){
                if (ticket.getLine(k).isNext()){
                    existNext= true;
                    break;
                }
            }
            
            if(existNext){
                addTicketLine( prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, name_sizeProduct, discount, note, labelDiscount );
            }else{
                ticket.getLine(index).setUnit(ticket.getLine(index).getUnit()+quantity);
            }
        }else{
            addTicketLine( prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, name_sizeProduct, discount, note, labelDiscount );
        }

        loadPanier();
    }
       
    private void addTicketLine( Product prod, double quantity, double price, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, String name_sizeProduct, double discount, String note, String labelDiscount ){
        
        try {
            
            // The tax is read from the product's tax category for each new line; if that lookup
            // throws, no line is added and the error is only logged.
            Taxe tax = dlOrders.getTaxeById(prod.getTaxcategoryid());
            TicketLine line = new TicketLine(-1 , prod.getId(), quantity, price, tax, menu, false, note, discount, sizeProduct, name_sizeProduct, labelDiscount, prod.getName(), listIngredients, listSupplements, listProducts);
            ticket.getLines().add(line);
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Rebuilds the whole basket view from the ticket: each line gets a cell with a remove button,
     * each discounted line gets an extra discount row, and an order discount adds a final row.
     */
    private void loadPanier() {
        createList();
        // Cells are 30 px narrower than the list, taken from the list size that createList copies
        // from pane_list.
        double widthList = listView.getPrefWidth() - 30;
        
        // load lines
        int index = 0;
        for(TicketLine line : ticket.getLines()){            
            HBoxCell componentLine = new HBoxCell(line, index, true, widthList);
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>(){
                 
                @Override public void handle(ActionEvent e) {
                 // Removing a cell drops the line from the ticket and redraws, so the basket and
                 // total always reflect the ticket.
                 ticket.getLines().remove(line);
                 //remove this item from the list, as well as from the observableList
                 m_listItems.remove(componentLine); 
                 observableList.remove(componentLine);
                 listView.getItems().remove(componentLine);
                 loadPanier();
                }
            });
            m_listItems.add(componentLine);
            if(line.getDiscount() > 0){
                HBoxCell componentLineDiscount = new HBoxCell(line, index, widthList);
                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>(){
                    @Override public void handle(ActionEvent e) {
                        // Clears only this line's discount and writes the line back at its
                        // position in the ticket, which is the index counted in this loop.
                        componentLineDiscount.getLine().setDiscount(0);
                        ticket.setLine(componentLineDiscount.getIndex(), componentLineDiscount.getLine());
                        //remove this item from the list, as well as from the observableList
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
        
        // load discount
        if( ticket.getDiscount() > 0 ){
            String text = "Promotion globale";
            String price = ticket.printDiscount();
            // For a percentage discount the value is shown truncated to a whole number, so 12.5
            // shows as "12%".
            if( "pourcentage".equals(ticket.getType_discount())){
                text += " " + (int)ticket.getDiscount() +"%";
            }
            HBoxCell componentOrderDiscount = new HBoxCell(text, price, widthList);
            componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>(){
 
                @Override public void handle(ActionEvent e) {
                   
                 ticket.setDiscount(0);
                 //remove this item from the list, as well as from the observableList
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
        
        // In edit mode the total goes to the update panel's label; otherwise it goes to the
        // validate button's text.
        if(oldOrder){
            price_order.setText(ticket.printTotal());
        }else{
            btn_valid.setText(ticket.printTotal());
        }
        
    }
    
    /**
     * values must hold a Table first and an Integer cover count second; any other types fail on
     * the casts.
     */
    public void setTable( Object[] values, String view){
        
        Table table = (Table) values[0];
        int couvert = (int) values[1];
        ticket.setTable(table);
        ticket.setCouverts(couvert);
        
        if(oldOrder){
            btn_table_update.setText("Table " + table.getNumber());
        }else{
            btn_table.setText("Table  " + table.getNumber());
        }
        
        // The view tag resumes the action that opened the plan: "pending" saves the order as
        // waiting and "encaissement" goes back to payment, both now with the table set; a null or
        // other tag only records the table.
        if( view != null ){
            switch ( view ){
                case  "pending" : // event coming from table -> order pending / payment ...etc.
                    saveOrderPending();
                    break;
                case  "encaissement" : // event coming from table -> order pending / payment ...etc.
                    try {
                        encaisserOrder();
                    } catch (IOException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    break;
            }
        }
    }
    
    /**
     * The view tag is handed to the table controller, and setTable branches on the same tags; the
     * loaded root is shown through the parent view.
     */
    private void goToPlan(String view ) throws IOException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_table.fxml"));
        Parent rootNode = (Parent) loader.load();
        TableController controller = (TableController) loader.getController();
        
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight()*0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        
        controller.init(parent, view, stage);
        parent.loadView(rootNode, true);
    }
    
    /**
     * Drops the current ticket and starts an empty one bound to the user returned by the system
     * data object.
     */
    public void initTicket() throws SQLException{
        ticket = new Ticket() ;
        User user = dlSystem.getUser();
        ticket.setUser(user);
    }
    
    /**
     * Shows the next category page, staying on the last page when already there.
     */
    public void nextCategory(){
        if(pageCategory < numberPageCategory-1){
            pageCategory++;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[ pageCategory ], 0, 0);
        }
    }
    
    public void previousCategory(){
        if(pageCategory > 0 ){
            pageCategory--;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[ pageCategory ], 0, 0);
        }
    }

    /**
     * Creates a new list and puts it in pane_list in place of the previous one, with the items,
     * observable list and backing list all emptied.
     */
    private void createList(){
        listView = new ListView();
        listView.getStyleClass().add("list-view-basket");
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();
        listView.setPrefHeight(pane_list.getPrefHeight());
        listView.setPrefWidth(pane_list.getPrefWidth());
        pane_list.getChildren().clear();
        pane_list.add(listView, 0, 0);
    }
    
    /**
     * The follow-up view's root and controller are stored on the parent, which keeps them after
     * this method returns.
     */
    public void showSuiviOrder() throws IOException{
        
        FXMLLoader loader = new FXMLLoader();
        parent.rootSuiviOrder = (Parent) loader.load(getClass().getResourceAsStream("/fxml/view_suiviOrder.fxml"));
        parent.suiviController = (SuiviOrderController) loader.getController();

        Scene scenePop = new Scene(parent.rootSuiviOrder, Utils.getSize().getWidth(), Utils.getSize().getHeight()*0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        parent.suiviController.init(parent);
        
        parent.loadView(parent.rootSuiviOrder, false);
        
    }
    
    /**
     * values[1] is the pay flag; only when it is true are the payment list in values[0] and the
     * credit notes in values[2] read and the order saved, otherwise the ticket stays on screen
     * unchanged.
     */
    void loadAfterPayment(Object[] values) {
        Boolean pay = (Boolean) values[1];
        List<Payment> m_aPaymentInfo = null;
        Map<Integer,TicketAvoir> ticketsAvoirs = null;
        if(pay){
            m_aPaymentInfo = (List<Payment>) values[0];
            ticketsAvoirs = (Map<Integer, TicketAvoir>) values[2];
            // check and save order
            saveOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }
    /**
     * Stores the current ticket as a paid order; nothing happens on an empty ticket.
     */
    private void saveOrder(List<Payment> payments, Map<Integer, TicketAvoir> ticketsAvoirs){
        if( ticket.getLinesCount() > 0 ){
            
            ticket.setBipper(0);
            ticket.setType(typeOrder);
            try {
                for(TicketLine line : ticket.getLines()){
                    if(!line.isNext()){
                        Double ht = (line.getPrice()*line.getUnit() - line.getValDiscount())/(1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount((line.getPrice()*line.getUnit() - line.getValDiscount()) - ht);
                    }
                }

                // A null payment list, used for a zero total, saves the order with an empty
                // payment list; otherwise the payments are converted together with any credit
                // notes.
                if(payments!= null){
                   ticket.setPayments(PaymentUtils.getPaymentToSave(payments, ticketsAvoirs, dlOrders));
                }else{
                    List<Payment> paymentList = new ArrayList<Payment>();
                    ticket.setPayments(paymentList);
                }
                // Takes the next order number the same way as orderAttente, then on success starts
                // a fresh ticket and clears the basket.
                int numberOrder = dlOrders.getNumberOrder();
                ticket.setNumero_order(numberOrder);
                dlOrders.incrementNumber(numberOrder+1);


                dlOrders.saveTicket(ticket);
                
                // initialiser ticket
                initTicket();
               
                // update interface
                loadPanier();
                loadAfterSaveOrder();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }        
        }
    }
    /**
     * Type and bipper are set on the ticket before it and its total are handed to the payment
     * view, so the saved order carries them.
     */
    private void showViewPayment(boolean separe) throws IOException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
        Parent rootNode = (Parent) loader.load();
        PaymentController controller = (PaymentController) loader.getController();
        
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight()*0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        
        ticket.setBipper(0);
        ticket.setType(typeOrder);
        controller.init(parent, separe, ticket.getTotal(), ticket, true, true);
        
        parent.loadView(rootNode, true);
    }
            
    /**
     * With a table, a positive total opens the payment view, and a zero total saves the order with
     * an empty payment list. Without one, the plan opens and setTable returns here with
     * "encaissement".
     */
    public void encaisserOrder() throws IOException{
        // An empty ticket is ignored, so no plan or payment view opens.
        if( ticket.getLinesCount() > 0 ){
            if ( ticket.getTable() != null ){
                if(ticket.getTotalLines() > 0){
                    showViewPayment(false);
                }else{
                    saveOrder(null, null);
                }
            }else{
                goToPlan("encaissement");                
            } 
        }
    }

    /**
     * Switches to edit mode and shows the given order in the basket; the order must have a table,
     * since its number is read at once for the button label.
     */
    void loadMAJOrder(Ticket order) {  
        System.out.println("++++++++++++++++++ order total : " + order.getTotal());    
        
        // load encaisement
        oldOrder = true;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_updateOrder, 0, 0);
        
        
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_updateOrder, 0, 0);
        // add service table
        this.ticket = order;
        btn_table_update.setText( "Table \n " + this.ticket.getTable().getNumber());
        loadPanier();
    }
    
    /**
     * Leaves edit mode: puts the new-order panels back, resets both table labels, starts a fresh
     * ticket and redraws the empty basket.
     */
    private void loadAfterUpdate() throws SQLException{
        oldOrder = false;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_newOrder, 0, 0);
        
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_newOrder, 0, 0);
        // add service table
        btn_table.setText("N° Table");
        btn_table_update.setText( "N° Table" );
        initTicket();
        loadPanier();
    }
}
