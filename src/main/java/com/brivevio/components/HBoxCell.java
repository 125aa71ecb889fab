/*
 * Builds one row of the ticket list as a horizontal box: a text label, a price label and,
 * optionally, an "X" delete button. Each of the three constructors fills the same three controls
 * from a different source: a discount on a ticket line, the ticket line itself, or free text with
 * a price. The width given by the caller is split 60/30/10 between label, price and button.
 * Callers attach their own handler to the button through getButton, and use getLine and getIndex
 * to find which ticket line the row belongs to.
 */
package com.brivevio.components;

import com.brivevio.format.Formats;
import com.brivevio.modeles.TicketLine;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class HBoxCell extends HBox {
    Label label = new Label();
    Label labelPrice = new Label();
    Button button = new Button();
    boolean discount;
    boolean discountOrder;
    private HBox hboxProduit = new HBox();
    private GridPane pane = new GridPane();
    TicketLine line;
    int indexLine;
    private double maxWidth;

    /**
     * Builds a discount row. The text is the line's own discount label if it has one, "Offert" if
     * the discount is exactly 100, and otherwise the percentage cast to int, so 12.5 shows
     * "promotion 12%". The price is the discount value in currency format with a leading minus.
     */
    public HBoxCell(TicketLine line, int indexLine, double widthList, boolean showBtn) {
        this.line = line;
        this.indexLine = indexLine;
        maxWidth = widthList;
        hboxProduit = new HBox();
        pane = new GridPane();
        String discountLabel;
        if (line.getLabel_discount() != null) {
            discountLabel = line.getLabel_discount();
        } else if (line.getDiscount() == 100) {
            discountLabel = "Offert";
        } else {
            discountLabel = "promotion " + (int) line.getDiscount() + "%";
        }
        label.setText(" " + discountLabel);
        labelPrice.setText("-" + Formats.CURRENCY.formatValue(line.getValDiscount()));

        // With widthList 400, the label gets 240, the price 120 and the button 40.
        label.setPrefWidth(maxWidth * 0.6);
        labelPrice.setPrefWidth(maxWidth * 0.3);

        button.setText("X");
        button.setPrefWidth(maxWidth * 0.1);
        button.getStyleClass().add("btn_delete_list");
        if (showBtn) {
            hboxProduit.getChildren().addAll(label, labelPrice, button);
        } else {
            hboxProduit.getChildren().addAll(label, labelPrice);
        }
        hboxProduit.setMaxWidth(Double.MAX_VALUE);
        pane.add(hboxProduit, 0, 0);
        getChildren().add(pane);
    }

    /**
     * A line flagged isNext shows only its return text and the button, split 90/10 and added
     * directly to this box without the grid. Any other line shows its name and price.
     */
    public HBoxCell(TicketLine line, int indexLine, boolean disc, double widthList, boolean showBtn) {
        this.line = line;
        maxWidth = widthList;
        hboxProduit = new HBox();
        pane = new GridPane();
        this.indexLine = indexLine;
        pane.setVgap(2);
        pane.setHgap(2);
        if (this.line.isNext()) {
            label.setText(this.line.getNextRetourn());
            label.setPrefWidth(maxWidth * 0.9);
            button.setPrefWidth(maxWidth * 0.1);
            button.setText("X");
            button.getStyleClass().add("btn_delete_list");
            getChildren().addAll(label, button);

        } else {
            label.setText(line.printName());
            labelPrice.setText(printPrice(line.getPriceLine()));

            label.setPrefWidth(maxWidth * 0.6);
            labelPrice.setPrefWidth(maxWidth * 0.3);

            button.setText("X");
            button.setPrefWidth(maxWidth * 0.1);
            button.getStyleClass().add("btn_delete_list");
            // The delete button appears only when showBtn is set and no unit of the line has been
            // paid yet.
            if (line.getUnit_paid() == 0 && showBtn) {
                hboxProduit.getChildren().addAll(label, labelPrice, button);
            } else {
                getChildren().addAll(label);
                hboxProduit.getChildren().addAll(label, labelPrice);
            }
            hboxProduit.setMaxWidth(Double.MAX_VALUE);
            pane.add(hboxProduit, 0, 0);
            pane.setMaxWidth(Double.MAX_VALUE);
            getChildren().add(pane);
        }
    }

    /**
     * Builds a row from ready-made text: the caller passes an already formatted price, and this
     * constructor only prefixes it with a minus.
     */
    public HBoxCell(String lab, String price, double widthList, boolean showBtn) {
        maxWidth = widthList;
        hboxProduit = new HBox();
        pane = new GridPane();
        label.setText(lab);
        labelPrice.setText("-" + price);

        label.setPrefWidth(maxWidth * 0.6);
        labelPrice.setPrefWidth(maxWidth * 0.3);

        button.setText("X");
        button.setPrefWidth(maxWidth * 0.1);
        button.getStyleClass().add("btn_delete_list");
        if (showBtn) {
            hboxProduit.getChildren().addAll(label, labelPrice, button);
        } else {
            hboxProduit.getChildren().addAll(label, labelPrice);
        }
        hboxProduit.setMaxWidth(Double.MAX_VALUE);
        pane.add(hboxProduit, 0, 0);
        getChildren().add(pane);
    }

    public Button getButton() {
        return button;
    }

    public TicketLine getLine() {
        return line;
    }

    public int getIndex() {
        return this.indexLine;
    }

    /**
     * A zero price prints as an empty string, so rows without a price show a blank price column
     * instead of a formatted zero.
     */
    public String printPrice(double price) {
        return price != 0 ? Formats.CURRENCY.formatValue(price) : "";
    }

    public String printQuantity(double quantity) {
        // A whole value such as 2.0 uses the integer format, while 2.5 uses the decimal format.
        return quantity == Math.round(quantity) ? Formats.INT.formatValue(quantity) : Formats.DOUBLE.formatValue(quantity);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
