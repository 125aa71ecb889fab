/*
 * Runs a keypad dialog for a discount on the till's basket, either as a percentage or as a fixed
 * amount. Digit, point and back buttons edit the text of the discount label. Valider parses that
 * text, checks it against 100 or against the basket total, and stores value and type in result. It
 * then restores the main view and hands result to the till controller's loadAfterDiscount. close
 * goes back without a result and reloads the basket. init must run first, because it sets the
 * parent, the total and the result array.
 */
package com.brivevio.controllers;

import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class DiscountController {

    @FXML
    Label discount;
    private double discountReturn;
    private double total;
    private String type;
    @FXML
    Button btn_percent;
    @FXML
    Button btn_somme;
    private String currency = "€";
    private MainController parentPane;
    @FXML
    Label currencyText;
    /**
     * Slot 0 holds the discount value as a Double and slot 1 holds the type string. Slot 2 is not
     * written in this class.
     */
    private Object[] result;

    /**
     * The discountReturn argument is unboxed into a double, so it must not be null. A positive
     * earlier discount is copied into the label so the user can edit it.
     */
    public void init(MainController parent, double total, String type, Double discountReturn) {
        result = new Object[3];
        parentPane = parent;
        this.total = total;
        this.type = type;
        result[0] = this.discountReturn;
        result[1] = this.type;
        setType(this.type);
        this.discountReturn = discountReturn;
        if (this.discountReturn > 0) {
            discount.setText(String.valueOf(this.discountReturn));
        }
    }

    public void close() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();
    }

    /**
     * "pourcentage" selects percent, and any other string is treated as an amount and shows the
     * euro sign. The selected button gets the class bg-52b3d9 and the other gets bg-81cfe0. The
     * contains checks keep each class on a button at most once.
     */
    public void setType(String type) {
        if ("pourcentage".equals(type)) {
            currencyText.setText("%");
            if (btn_percent.getStyleClass().contains("bg-81cfe0")) {
                btn_percent.getStyleClass().remove("bg-81cfe0");
            }
            if (!btn_percent.getStyleClass().contains("bg-52b3d9")) {
                btn_percent.getStyleClass().add("bg-52b3d9");
            }

            if (btn_somme.getStyleClass().contains("bg-52b3d9")) {
                btn_somme.getStyleClass().remove("bg-52b3d9");
            }
            if (!btn_somme.getStyleClass().contains("bg-81cfe0")) {
                btn_somme.getStyleClass().add("bg-81cfe0");
            }
        } else {
            currencyText.setText(currency);
            if (btn_percent.getStyleClass().contains("bg-52b3d9")) {
                btn_percent.getStyleClass().remove("bg-52b3d9");
            }
            if (!btn_percent.getStyleClass().contains("bg-81cfe0")) {
                btn_percent.getStyleClass().add("bg-81cfe0");
            }

            if (btn_somme.getStyleClass().contains("bg-81cfe0")) {
                btn_somme.getStyleClass().remove("bg-81cfe0");
            }
            if (!btn_somme.getStyleClass().contains("bg-52b3d9")) {
                btn_somme.getStyleClass().add("bg-52b3d9");
            }
        }
    }

    public void selectPrercent() {
        type = "pourcentage";
        setType(type);
    }

    public void selectSomme() {
        type = "somme";
        setType(type);
    }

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

    public void selectBack() {
        // Does nothing when the text is empty.
        if (discount.getText().length() >= 1) {
            discount.setText(discount.getText().substring(0, discount.getText().length() - 1));
        }
    }

    /**
     * A point needs at least one digit before it: "5." can be typed, but a leading "." cannot.
     */
    public void selectPoint() {
        // a second decimal point would make the value unparsable
        if (discount.getText().length() >= 1 && !discount.getText().contains(".")) {
            discount.setText(discount.getText() + ".");
        }
    }

    /**
     * An empty entry clears the discount: the value becomes 0 and the type goes back to
     * percentage. A percentage is accepted up to 100 and an amount up to the total, both
     * inclusive. With a total of 20, typing 25 in amount mode shows the popup and keeps the dialog
     * open. The value stored is the number as typed.
     */
    public void Valider() {
        boolean valide = false;
        if (discount.getText().isEmpty()) {
            valide = true;
            discountReturn = 0;
            type = "pourcentage";
        } else {
            if ("pourcentage".equals(type)) {
                // The keypad only produces digits and a single point that is never first. A
                // trailing point still parses, for example "5." gives 5.0.
                if (Double.parseDouble(discount.getText()) <= 100) {
                    discountReturn = Double.parseDouble(discount.getText()) * total / 100;
                    discountReturn = Double.parseDouble(discount.getText());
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
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadAfterDiscount(getResult());
        } else {
            Utils.showPopupMessage("La promotion est supérieure au prix.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    public Object[] getResult() {
        return result;
    }
}
