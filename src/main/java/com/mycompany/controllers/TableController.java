/*
 * Numeric keypad popup for entering a table number and a cover count. Both text fields share the
 * digit buttons: clicking a field sets textTable, which decides the field that select0 to select9
 * and selectBack edit. Valider looks the table up by number through DatalogicOrders and then takes
 * one of three paths: it rejects a reserved table, accepts an available one, or creates a missing
 * one. On success it fills result and hands it, with nextView, to the parent's cash view. init
 * must run before any other method.
 */
package com.mycompany.controllers;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.modeles.Table;
import com.mycompany.utils.Utils;
import com.brivevio.dao.DatalogicOrders;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class TableController {

    private MainController parentPane;
    @FXML
    TextField num_table;
    @FXML
    TextField num_couvert;
    private Stage stage;
    /**
     * true sends keypad input to num_table and false sends it to num_couvert.
     */
    private boolean textTable;
    /**
     * Has three slots: the chosen Table, the cover count as an Integer, and a Boolean set to true
     * once a table is accepted. init resets them to null, 0 and false.
     */
    private Object[] result;
    private String nextView;
    private DatalogicOrders dlOrders;
    /**
     * Filled in init, and left null if that query throws.
     */
    private List<Table> unavailableTables;

    public void init(MainController controller, final String nextViewName, final Stage stage) {
        nextView = nextViewName;
        this.stage = stage;
        parentPane = controller;
        result = new Object[3];
        result[0] = null;
        result[1] = 0;
        result[2] = false;
        dlOrders = new DatalogicOrders(ConnectionDB.connection);
        try {
            // The cast through the raw List turns the returned list into List<Table> without a
            // runtime element check.
            unavailableTables = (List<Table>) (List) dlOrders.getUnavailableTables();
        } catch (SQLException ex) {
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Keypad input goes to the table number until the cover field is clicked.
        textTable = true;
        num_table.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                textTable = true;
            }
        });

        num_couvert.setOnMouseClicked(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                textTable = false;
            }
        });
    }

    public void Valider() {
        try {
            // Both fields must hold text. If either is empty, only a popup is shown and result is
            // left untouched.
            if (!num_table.getText().isEmpty() && !num_couvert.getText().isEmpty()) {
                //check if table is already created and available or to create it
                Table table = dlOrders.getTableByNum(Integer.parseInt(num_table.getText()));
                if (table != null) {
                    // For example, if table 12 exists and is available with covers "4", result
                    // becomes [table 12, 4, true].
                    if (table.isAvailable()) {
                        result[0] = table;
                        result[1] = Integer.parseInt(num_couvert.getText());
                        result[2] = true;
                        validTable();
                    } else {
                        Utils.showPopupMessage("Cette table est déjà réservée", stage);
                    }
                } else {
                    // For an unknown number, a table is built from the typed number and covers,
                    // with the other constructor values fixed.
                    Table tableDB = new Table(-1, Integer.parseInt(num_table.getText()), "table", Integer.parseInt(num_couvert.getText()), 0, 0, true, -1);
                    Table tableResult = dlOrders.addTable(tableDB);
                    // If addTable returns null, the popup stays open and no message is shown.
                    if (tableResult != null) {
                        result[0] = tableResult;
                        result[1] = Integer.parseInt(num_couvert.getText());
                        result[2] = true;
                        validTable();
                    }
                }
            } else {
                Utils.showPopupMessage("Merci de remplir les champs necessaires", stage);
            }
        } catch (SQLException ex) {
            Logger.getLogger(TableController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns to the main view without passing a table, so result is not handed on.
     */
    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
    }

    /**
     * Appends the digit to the active field; for example, "1" followed by select2 gives "12".
     * select1 to select9 follow the same pattern.
     */
    public void select0() {
        if (textTable) {
            num_table.setText(num_table.getText() + "0");
        } else {
            num_couvert.setText(num_couvert.getText() + "0");
        }
    }

    public void select1() {
        if (textTable) {
            num_table.setText(num_table.getText() + "1");
        } else {
            num_couvert.setText(num_couvert.getText() + "1");
        }
    }

    public void select2() {
        if (textTable) {
            num_table.setText(num_table.getText() + "2");
        } else {
            num_couvert.setText(num_couvert.getText() + "2");
        }
    }

    public void select3() {
        if (textTable) {
            num_table.setText(num_table.getText() + "3");
        } else {
            num_couvert.setText(num_couvert.getText() + "3");
        }
    }

    public void select4() {
        if (textTable) {
            num_table.setText(num_table.getText() + "4");
        } else {
            num_couvert.setText(num_couvert.getText() + "4");
        }
    }

    public void select5() {
        if (textTable) {
            num_table.setText(num_table.getText() + "5");
        } else {
            num_couvert.setText(num_couvert.getText() + "5");
        }

    }

    public void select6() {
        if (textTable) {
            num_table.setText(num_table.getText() + "6");
        } else {
            num_couvert.setText(num_couvert.getText() + "6");
        }
    }

    public void select7() {
        if (textTable) {
            num_table.setText(num_table.getText() + "7");
        } else {
            num_couvert.setText(num_couvert.getText() + "7");
        }
    }

    public void select8() {
        if (textTable) {
            num_table.setText(num_table.getText() + "8");
        } else {
            num_couvert.setText(num_couvert.getText() + "8");
        }
    }

    public void select9() {
        if (textTable) {
            num_table.setText(num_table.getText() + "9");
        } else {
            num_couvert.setText(num_couvert.getText() + "9");
        }
    }

    public void selectBack() {
        if (textTable) {
            // This guard skips empty text, where substring(0, -1) would throw.
            if (num_table.getText().length()>=1) {
                num_table.setText(num_table.getText().substring(0, num_table.getText().length() - 1));
            }
        } else {
            if (num_couvert.getText().length()>=1) {
                num_couvert.setText(num_couvert.getText().substring(0, num_couvert.getText().length() - 1));
            }

        }
    }

    /**
     * Returns the field itself, not a copy, so the caller sees any later changes.
     */
    public Object[] getResult() {
        return result;
    }

    /**
     * The main view is loaded first, and the accepted table and nextView are then passed to the
     * cash view it exposes.
     */
    private void validTable() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().setTable(getResult(), nextView);
    }
}
