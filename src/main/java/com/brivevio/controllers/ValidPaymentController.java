/*
 * Shows a read-only summary of a ticket, with its lines, discounts and total, and opens the
 * payment screen when the user confirms. init stores the ticket and fills the list through
 * loadPanier. Valider loads the payment view, gives it the ticket and its total, and shows it
 * through the parent controller. closePopUp returns to the main view without paying.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCell;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketLine;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

public class ValidPaymentController {
    private MainController parentPane ; 
    private Ticket ticket;
    @FXML
    ListView listView;
    @FXML
    Label total_order;
    private ObservableList observableList; 
    private  List<HBoxCell> m_listItems;
    private boolean accepted ; 
    
    public void init(MainController controller,Ticket ticket){
        this.parentPane = controller ; 
        this.ticket = ticket;
        accepted = false ; 
        loadPanier(ticket);
    }
    
    public void closePopUp(){
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
    }
        
    private void showViewPayment(boolean separe) throws IOException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
        Pane rootNode = loader.load();
        // The payment pane is as wide as the screen and 0.9 times its height.
        rootNode.setPrefHeight(Utils.getSize().getHeight()*0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        PaymentController controller = loader.getController();
        Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(),Utils.getSize().getHeight()*0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        // The bipper is set to 0 before the ticket reaches PaymentController.
        ticket.setBipper(0);
        // Valider always passes false for separe.
        controller.init(parentPane, separe, ticket.getTotal(), ticket,true,true);
        parentPane.loadView(rootNode,true);
    }
    
    public void Valider(){
        try {
            
            showViewPayment(false);
        } catch (IOException ex) {
            Logger.getLogger(ValidPaymentController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
     /**
      * Rebuilds the list from scratch on every call, so rows are never duplicated across loads.
      */
     private void loadPanier(Ticket ticket) {
        createList();
        double widthList = Utils.getSize().getWidth() - 30;

        int index = 0;
        for (TicketLine line : ticket.getLines()) {
            // Lines flagged by isNext get no row, and index counts only the lines that are shown.
            if(!line.isNext()){
                HBoxCell componentLine;
                componentLine = new HBoxCell(line, index, true, widthList, false);
                 m_listItems.add(componentLine);
                // A discounted line gets a second row right after it with the same index. For
                // example, lines A with a discount and B give rows A, A-discount, B with indexes
                // 0, 0, 1.
                if(line.getDiscount() > 0){
                    HBoxCell componentLineDiscount = new HBoxCell(line, index, widthList, false);
                    m_listItems.add(componentLineDiscount);
                }
                index++;
            }
        }
        String text = "";
        if(ticket.getDiscount() > 0){
            if("pourcentage".equals(ticket.getType_discount())){
                // The cast truncates, so a 12.5 percentage discount is shown as "12%".
                text = "Promotion globale "+(int)ticket.getDiscount()+"%";
            }else{
                text = "Promotion globale";
            }
            HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount(), widthList, false);
            m_listItems.add(componentOrderDiscount);
        }
        // setAll replaces the whole content, and the list is then attached to the view.
        observableList.setAll(m_listItems);
        this.listView.setItems(observableList);
        this.total_order.setText(ticket.printTotal());
    }
     
    private void createList() {
        // Fresh observable list and backing item list.
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();
    }
}
