/*
 * Lets the user enter a discount on an order total with an on-screen keypad, either as a
 * percentage or as a fixed amount in euros. init receives the parent MainController, the total and
 * the previous discount and type, and seeds the shared result array. The keypad methods edit only
 * the discount label's text. Valider checks that text and, when it passes, writes the value and
 * type into result, which the caller reads through getResult. close hands the screen back to the
 * parent's main view.
 */
package com.mycompany.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class DiscountController {

    private MainController parentPane;
    /**
     * Order total that caps a fixed-amount discount in Valider.
     */
    private double total;
    /**
     * Currently selected mode, either "pourcentage" or "somme"; Valider reads it to choose which
     * check applies.
     */
    private String type;
    private double discountReturn;
    private String currency = "€";
    /**
     * Index 0 holds the discount value and index 1 its type; index 2 is never set here and stays
     * null.
     */
    private Object[] result;

    @FXML
    Button btn_percent;
    @FXML
    Button btn_somme;
    @FXML
    Label currencyText;
    @FXML
    Label discount;

    /**
     * Must run after FXML injection, since setType and the label update touch injected controls.
     * The result starts as the passed discount and type, so leaving without a valid Valider
     * returns them unchanged. A discount of 0 leaves the label as loaded.
     */
    public void init(MainController controller, double oTotal,
            String discountType, Double d) {
        parentPane = controller;
        total = oTotal;
        type = discountType;
        result = new Object[3];
        result[0] = d;
        result[1] = type;
        setType(type);
        discountReturn = d;
        if (discountReturn > 0) {
            discount.setText(String.valueOf(discountReturn));
        }
    }

    /**
     * Shows the parent's main register view again with the back button hidden; the result array is
     * left as it is.
     */
    public void close() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
    }

    // Updates only the display; the selected type field is left unchanged.
    public void setType(String type) {
        if ("pourcentage".equals(type)) {
            currencyText.setText("%");
            if (btn_percent.getStyleClass().contains("btn_typeOrder")) {
                btn_percent.getStyleClass().remove("btn_typeOrder");
            }
            if (!btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_percent.getStyleClass().add("btn_typeOrder_selected");
            }
            if (btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_somme.getStyleClass().remove("btn_typeOrder_selected");
            }
            if (!btn_somme.getStyleClass().contains("btn_typeOrder")) {
                btn_somme.getStyleClass().add("btn_typeOrder");
            }
        } else {
            currencyText.setText(currency);
            if (btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_percent.getStyleClass().remove("btn_typeOrder_selected");
            }
            if (!btn_percent.getStyleClass().contains("btn_typeOrder")) {
                btn_percent.getStyleClass().add("btn_typeOrder");
            }
            if (btn_somme.getStyleClass().contains("btn_typeOrder")) {
                btn_somme.getStyleClass().remove("btn_typeOrder");
            }
            if (!btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
                btn_somme.getStyleClass().add("btn_typeOrder_selected");
            }
        }
    }

    /**
     * Sets the mode to percentage and swaps the style classes so only the percent button of the
     * two carries btn_typeOrder_selected; the contains checks keep each class from being added
     * twice.
     */
    public void selectPrercent() {
        type = "pourcentage";
        currencyText.setText("%");
        if (btn_percent.getStyleClass().contains("btn_typeOrder")) {
            btn_percent.getStyleClass().remove("btn_typeOrder");
        }
        if (!btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_percent.getStyleClass().add("btn_typeOrder_selected");
        }
        if (btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_somme.getStyleClass().remove("btn_typeOrder_selected");
        }
        if (!btn_somme.getStyleClass().contains("btn_typeOrder")) {
            btn_somme.getStyleClass().add("btn_typeOrder");
        }
    }

    /**
     * Mirror of selectPrercent for the fixed-amount mode, showing the currency sign instead of a
     * percent sign.
     */
    public void selectSomme() {
        type = "somme";
        currencyText.setText(currency);
        if (btn_percent.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_percent.getStyleClass().remove("btn_typeOrder_selected");
        }
        if (!btn_percent.getStyleClass().contains("btn_typeOrder")) {
            btn_percent.getStyleClass().add("btn_typeOrder");
        }
        if (btn_somme.getStyleClass().contains("btn_typeOrder")) {
            btn_somme.getStyleClass().remove("btn_typeOrder");
        }
        if (!btn_somme.getStyleClass().contains("btn_typeOrder_selected")) {
            btn_somme.getStyleClass().add("btn_typeOrder_selected");
        }
    }

    /**
     * Digit keys append to the label text with no length limit; the label text is the only store
     * of the entered value.
     */
    public void select0() {
        discount.setText(discount.getText() + "0");
    }

    public void select1() {
        discount.setText(discount.getText() + "1");
    }

    public void select2() {
        discount.setText(discount.getText() + "2");
    }

    public void select3() {
        discount.setText(discount.getText() + "3");
    }

    public void select4() {
        discount.setText(discount.getText() + "4");
    }

    public void select5() {
        discount.setText(discount.getText() + "5");
    }

    public void select6() {
        discount.setText(discount.getText() + "6");
    }

    public void select7() {
        discount.setText(discount.getText() + "7");
    }

    public void select8() {
        discount.setText(discount.getText() + "8");
    }

    public void select9() {
        discount.setText(discount.getText() + "9");
    }

    /**
     * Drops the last character; on an empty label it does nothing.
     */
    public void selectBack() {
        if (discount.getText().length() >= 1) {
            discount.setText(discount.getText().substring(0,
                    discount.getText().length() - 1));
        }
    }

    /**
     * A point is only appended after at least one character and only once, so the text never
     * starts with one and stays a number.
     */
    public void selectPoint() {
        if (discount.getText().length() >= 1 && !discount.getText().contains(".")) {
            discount.setText(discount.getText() + ".");
        }
    }

    /**
     * Checks the entered text against the mode and updates result only when it passes, so a
     * rejected entry leaves result at its previous value. For percentage, values up to 100 pass
     * and the stored value is the percentage itself, so "15" stores 15.0. For a fixed amount with
     * total 50, "30" stores 30.0 while "60" is rejected. A trailing point still parses, so "12."
     * gives 12.0.
     */
    public void Valider() {
        boolean valide = false;
        // Clearing the text removes the discount: the value becomes 0 and the type resets to
        // percentage.
        if (discount.getText().isEmpty()) {
            valide = true;
            discountReturn = 0;
            type = "pourcentage";
        } else {
            if ("pourcentage".equals(type)) {
                if (Double.parseDouble(discount.getText()) <= 100) {
                    discountReturn
                            = (Double.parseDouble(discount.getText())
                            * total) / 100;
                    discountReturn
                            = Double.parseDouble(discount.getText());
                    valide = true;
                }
            } else {
                if (Double.parseDouble(discount.getText()) <= total) {
                    discountReturn = Double.parseDouble(discount.getText());
                    valide = true;
                }
            }
        }
        if (valide) {
            result[0] = discountReturn;
            result[1] = type;
        }
    }

    /**
     * Returns the same array the controller updates, not a copy, so later Valider calls show
     * through it.
     */
    public Object[] getResult() {
        return result;
    }
}
