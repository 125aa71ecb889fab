/*
 * Collects a table number and a cover count through an on-screen digit keypad, then hands the
 * chosen table to the cash view. The flag textTable decides which label each digit or backspace
 * edits, and clicking a label switches it. Valider looks the typed number up through dlOrders: an
 * available table is used, a reserved one is refused with a message, and an unknown number is
 * inserted as a new table. On success the result array is filled and validTable passes it, with
 * nextView, to the cash view. init must run first, since it creates dlOrders and result and
 * attaches the label click handlers.
 */
package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Table;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class TableController {

    private DatalogicOrders dlOrders ; 
    /**
     * Not read here except in validTable, which passes it unchanged to setTable.
     */
    private String nextView;
    @FXML
    Label num_couvert, num_table;
    private MainController parentPane ; 
    /**
     * Three slots: the chosen Table, the cover count as an Integer, and a flag that is set to true
     * once a table is accepted.
     */
    private  Object[] result;
    
    @FXML
    CheckBox take_away;
    private Stage stage ; 
    /**
     * Stays null if the query in init fails, because the error is only logged.
     */
    private List<Table> unavailableTables;
    /**
     * True sends keypad input to num_table, false to num_couvert.
     */
    private boolean textTable ; 
    public  void init(MainController controller,String nextView,Stage stage){
        this.nextView = nextView ; 
        this.stage = stage ; 
        this.parentPane = controller ;
        // A fresh array on each init, so a result from an earlier call is not carried over.
        result = new Object[3];
        result[0] = null; //table 
        result[1] = 0; // couverts
        result[2] = false;
        
        dlOrders = new  DatalogicOrders(ConnectionDB.connection);
        // A failed query does not stop init, so the click handlers below are still attached.
        try {
            unavailableTables = dlOrders.getUnavailableTables();
        } catch (SQLException ex) {
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // set cursor
        textTable  = true ; 
        num_table.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent event) {
                textTable = true ; 
            }
        });
        num_couvert.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent event) {
                textTable = false ; 
            }
        });
        
    }
    
    
    /**
     * Both fields must be non-empty. The select methods append only digits, so parseInt gets a
     * digit string; one too long for an int gets the same message as an empty field.
     */
    public void Valider(){
        try {
            if(num_table.getText().isEmpty() || num_couvert.getText().isEmpty()){
                    Utils.showPopupMessage("Merci de remplir les champs necessaires", stage, Utils.COLOR_GREEN);
            }else{
                if(!num_table.getText().isEmpty() && !num_couvert.getText().isEmpty()){
                    // The digit-only text is parsed here, so a number too large for an int jumps
                    // to the NumberFormatException handler.
                    Table table = dlOrders.getTableByNum(Integer.parseInt(num_table.getText())) ; 
                    if(table != null){
                        // A reserved table leaves result unchanged and keeps the popup open.
                        if(table.isAvailable()){
                            result[0] = table ; 
                            // The cover count comes from the typed field, not from the stored
                            // table.
                            result[1] = Integer.parseInt(num_couvert.getText());
                            result[2] = true ;
                            // The result is filled before validTable, because validTable hands
                            // this same array to the cash view.
                            validTable();
                        }else{
                            Utils.showPopupMessage("Cette table est déjà réservée", stage, Utils.COLOR_GREEN);
                        }
                    }else{
                        // An unknown table number creates a new table from the typed number and
                        // cover count. The table stored in the result is the one addTable
                        // returns.
                        Table table_db = new Table(-1, Integer.parseInt(num_table.getText()), "table", Integer.parseInt(num_couvert.getText()), 0, 0, true, -1); 
                        Table table_result = dlOrders.addTable(table_db);
                        // If addTable returns null, nothing is shown and the popup stays open.
                        if(table_result != null){
                            result[0] = table_result ; 
                            result[1] = Integer.parseInt(num_couvert.getText());
                            result[2] = true ;
                            validTable();
                        }
                    }
                }else{
                    result[2] = true ; 
                    validTable();
                }
            }
        } catch (SQLException ex) {
            // An SQL error from either the lookup or the insert is shown in red with the driver's
            // message, and is also logged.
            Utils.showPopupMessage(ex.getMessage(), stage, Utils.COLOR_RED);
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NumberFormatException ex) {
            Utils.showPopupMessage("Merci de remplir les champs necessaires", stage, Utils.COLOR_GREEN);
        }
    }

    /**
     * Leaves result as it is, returns to the main view and reloads the basket, without calling
     * setTable.
     */
    public void closePopUp(){
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();
    }
    

    /**
     * Appends to the current text, so typing 1 then 2 on the table field gives "12". select1 to
     * select9 follow the same pattern.
     */
    public void select0(){
        if(textTable){
            num_table.setText(num_table.getText()+"0");
        }else{
            num_couvert.setText(num_couvert.getText()+"0");
        }

    }
    public void select1() {
        if(textTable){
            num_table.setText(num_table.getText()+"1");
        }else{
            num_couvert.setText(num_couvert.getText()+"1");
        }

    }

    public void select2()   {
        if(textTable){
            num_table.setText(num_table.getText()+"2");
        }else{
            num_couvert.setText(num_couvert.getText()+"2");
        }
    }

    public void select3()   {
        if(textTable){
            num_table.setText(num_table.getText()+"3");
        }else{
            num_couvert.setText(num_couvert.getText()+"3");
        }
    }

    public void select4()   {
        if(textTable){
            num_table.setText(num_table.getText()+"4");
        }else{
            num_couvert.setText(num_couvert.getText()+"4");
        }
    }

    public void select5()   {
        if(textTable){
            num_table.setText(num_table.getText()+"5");
        }else{
            num_couvert.setText(num_couvert.getText()+"5");
        }
    }

    public void select6()   {
        if(textTable){
            num_table.setText(num_table.getText()+"6");
        }else{
            num_couvert.setText(num_couvert.getText()+"6");
        }
    }

    public void select7()   {
        if(textTable){
            num_table.setText(num_table.getText()+"7");
        }else{
            num_couvert.setText(num_couvert.getText()+"7");
        }
    }

    public void select8()   {
        if(textTable){
            num_table.setText(num_table.getText()+"8");
        }else{
            num_couvert.setText(num_couvert.getText()+"8");
        }
    }

    /**
     * The digit goes to whichever label was clicked last, or to the table label if neither has
     * been clicked.
     */
    public void select9()   {
        if(textTable){
            num_table.setText(num_table.getText()+"9");
        }else{
            num_couvert.setText(num_couvert.getText()+"9");
        }
    }

    /**
     * Removes the last character of the active field, so "12" becomes "1". The length check stops
     * substring(0, -1) from throwing when the field is empty.
     */
    public void selectBack(){
        if(textTable){
            if(num_table.getText().length() >= 1){
                num_table.setText(num_table.getText().substring(0, num_table.getText().length() - 1));
            }
        }else{
            if(num_couvert.getText().length() >= 1){
                num_couvert.setText(num_couvert.getText().substring(0, num_couvert.getText().length() - 1));
            }
        }
    }
    

    /**
     * Returns the field itself, so callers see any later writes to it.
     */
    public Object[] getResult() {
        return result;
    }
    
    /**
     * The cash view's list is recreated and the main view loaded before setTable receives the
     * result and nextView.
     */
    private void validTable(){
        this.parentPane.getVIEW_CAISSE().createList();
        this.parentPane.loadView(this.parentPane.getVIEW_MAIN(), true);
        this.parentPane.getVIEW_CAISSE().setTable(this.getResult(),this.nextView);
    }

}
