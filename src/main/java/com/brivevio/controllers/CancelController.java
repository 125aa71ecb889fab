/*
 * Backs the dialog that asks why an order is being cancelled. Both buttons return to the parent's
 * order-tracking view. Only valider with a non-empty reason first passes that reason to the
 * tracking controller's loadAfterCancel. init must set the parent before either button is used.
 */
package com.brivevio.controllers;

import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CancelController {

    private MainController parentPane;
    @FXML
    TextArea raisonCancel;

    public CancelController() {
    }

    public void init(MainController parent) {
        this.parentPane = parent;
    }

    public void cancel(){
        sendInfo(raisonCancel.getText(), false);
    }
    
    public void valider() {      
        // Whitespace counts as text here, so a reason of only spaces is accepted.
        if (!raisonCancel.getText().isEmpty()) {
            sendInfo(raisonCancel.getText(), true);
        } else {
            Utils.showPopupMessage("Raison d'annulation est obligatoire.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }
    
    private void sendInfo(String raison, boolean cancel){
        if (cancel) {
            parentPane.getSuiviController().loadAfterCancel(raison);
        }
        parentPane.loadView(parentPane.getRootSuiviOrder(), false);
    }
}
