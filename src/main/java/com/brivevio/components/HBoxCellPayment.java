package com.brivevio.components;

import com.brivevio.modeles.Payment;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * A list row for a payment: its type, the amount paid and a delete button, sized at 60, 30 and 10
 * percent of the list width like the basket rows.
 */
public class HBoxCellPayment extends HBox {

    private final Button button = new Button("X");

    public HBoxCellPayment(Payment payment, double widthList) {
        Label label = new Label(payment.getNamePayment());
        Label labelPrice = new Label(payment.printPaid());
        label.setPrefWidth(widthList * 0.6);
        labelPrice.setPrefWidth(widthList * 0.3);
        button.setPrefWidth(widthList * 0.1);
        button.getStyleClass().add("btn_delete_list");
        getChildren().addAll(label, labelPrice, button);
    }

    public Button getButton() {
        return button;
    }
}
