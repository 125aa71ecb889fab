/*
 * Runs the checkout screen for one ticket. It takes the ticket's line total and records payments
 * in cash, card, cheque, meal voucher or credit note until that total is covered, then hands the
 * result back to the calling view. init must run first, because it builds the database access, the
 * two voucher maps and the payment list that the other methods use. Amounts come from the
 * fixed-value buttons, from the digit keypad into label_price followed by addTotal, or from a code
 * scanned into textTR or textTA. Each of these paths ends in addPayment, which records the payment
 * and updates remaining and the panel that shows what is left, the change or a credit note.
 * Deleting a payment reverses this. Valider and close both return to the main or order-tracking
 * view; Valider passes the payments and accepted credit notes through getResult, and close removes
 * the stored vouchers.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCellPayment;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.format.Formats;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketResto;
import com.brivevio.services.AvoirService;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;
import com.brivevio.dao.DatalogicOrders;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class PaymentController {

    /**
     * Set to true by addPayment and deletePayment once the payments reach or pass the total, and
     * to false while something is still left to pay.
     */
    private boolean accepted;
    private AvoirService avoirService;
    @FXML
    GridPane body_pane;
    @FXML
    Button btn_10;
    @FXML
    Button btn_100;
    @FXML
    Button btn_20;
    @FXML
    Button btn_200;
    @FXML
    Button btn_5;
    @FXML
    Button btn_50;
    @FXML
    Button btn_Valider;
    @FXML
    Button btn_cach;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_cheque;
    @FXML
    Button btn_free;
    @FXML
    Button btn_print_kitchen;
    @FXML
    Button btn_tr;
    @FXML
    Button cancelButton;
    private DatalogicOrders dlOrder;
    @FXML
    Button finishButton;
    private boolean is_main;
    @FXML
    GridPane keyborad_coins_pane;
    @FXML
    Label label_Total;
    @FXML
    Label label_price;
    @FXML
    Label label_reste;
    @FXML
    GridPane left_pane;
    /**
     * The five mode panes, in the column order that loadPaneModePayment lays out in
     * typePayment_pane.
     */
    private List<GridPane> listModePayments;
    private ListView listPayment;
    @FXML
    ListView listView;
    /**
     * The payments in the order they were entered. It is created again by each init, and
     * loadPayment redraws the list from it.
     */
    private List<Payment> m_aPayment;
    /**
     * The amount to collect, taken from ticket.getTotalLines() in init and not changed afterwards.
     */
    private double m_dTotal;
    private List<HBoxCellPayment> m_listItems;
    @FXML
    TextField montant_text;
    private ObservableList observableList;
    @FXML
    GridPane pane_cash;
    @FXML
    GridPane pane_cb;
    @FXML
    GridPane pane_cheque;
    @FXML
    GridPane pane_free;
    @FXML
    GridPane pane_tr;
    private MainController parentPane;
    @FXML
    GridPane parentPayment_pane;
    @FXML
    Button payButton;
    @FXML
    FlowPane payment_pane;
    /**
     * m_dTotal minus the full amount given by every payment, rounded to cents by addPayment. It is
     * positive while something is due, zero when the total is met exactly, and negative when
     * change or a credit note is owed.
     */
    private double remaining;
    /**
     * The three-slot array filled and returned by getResult. It is created once in init, so every
     * call hands back the same array.
     */
    private Object[] result;
    @FXML
    GridPane right_payment_pane;
    private Scene scene;
    private ScheduledFuture scheduledFuture;
    private ScheduledExecutorService scheduler;
    @FXML
    GridPane scroll_payments;
    @FXML
    GridPane second_pane;
    private Stage stage;
    @FXML
    TextField textTA;
    @FXML
    TextField textTR;
    private Ticket ticket;
    /**
     * The credit notes accepted on this screen, keyed by the index of their payment. The textTA
     * handler searches them for a duplicate bar code, deletePayment removes an entry, and
     * getResult and getPaymentToSave pass the map on.
     */
    private HashMap<Integer, TicketAvoir> ticketAvoirs;
    /**
     * The meal vouchers stored when scanned here, by the index of their payment, so that a voucher
     * whose payment is deleted, or left unpaid, can be scanned again.
     */
    private HashMap<Integer, TicketResto> ticketRestos;
    @FXML
    GridPane top_pane;
    @FXML
    Label totalIn_label;
    @FXML
    Label totalRest_label;
    @FXML
    GridPane total_pane;
    @FXML
    FlowPane trScan_pane;
    /**
     * The current mode key, set by the select methods and read by the switch in addPayment. Any
     * value outside its five cases records no payment.
     */
    private String typePayment;
    @FXML
    GridPane typePayment_pane;
    @FXML
    GridPane valid_pane;
    /**
     * Becomes true only in Valider, before validPayment reads it through getResult. The calling
     * view can therefore tell a finished payment from one that was left.
     */
    private boolean validpayment;
    /**
     * The width shared among the mode panes, set to 480 in init before loadPaneModePayment reads
     * it.
     */
    private double widthPanePayment;
    private String cancelType =null;
    /**
     * Counts payments on this screen. addPayment increments it before stamping each payment, so
     * the first payment gets 1. The scan handlers then use the new value as the key into
     * ticketRestos or ticketAvoirs.
     */
    private int index = 0;

    /**
     * Each mode pane gets the same width and its own column in row 0 of typePayment_pane. The grid
     * is cleared first, so a repeated init does not add the panes twice.
     */
    private void loadPaneModePayment() {
        listModePayments = new ArrayList<>();
        listModePayments.add(pane_cash);
        listModePayments.add(pane_cb);
        listModePayments.add(pane_tr);
        listModePayments.add(pane_free);
        listModePayments.add(pane_cheque);
        int size = listModePayments.size();
        // With 5 panes, 480 / 5 gives 96, and the 20% rule below also gives 96. For 5 or fewer
        // panes the 20% value is used, so with 4 panes each would still be 96 wide, not 120.
        double widthPayment = widthPanePayment / size;
        if (size <= 5) {
            widthPayment = widthPanePayment * 0.2;
        }

        for (GridPane modePayment : listModePayments) {
            modePayment.setPrefWidth(widthPayment);
        }
        int i = 0;
        typePayment_pane.getChildren().clear();
        for (GridPane modePayment : listModePayments) {
            typePayment_pane.add(modePayment, i, 0);
            i++;
        }
    }

    /**
     * Delegates to PaymentUtils with this screen's credit note map and database access, so the
     * result depends on the credit notes accepted here.
     */
    public List<Payment> getPaymentToSave(List<Payment> list) {
        return PaymentUtils.getPaymentToSave(list, ticketAvoirs, dlOrder);
    }

    /**
     * True when the overpayment is larger than the last payment's full amount. For example, with a
     * total of 30 and payments of 20 and 50, the overpayment is 40, which is not above 50, so the
     * result is false. An empty payment list makes get(-1) throw.
     */
    private boolean deletable() {
        double diff = totalPayment() - m_dTotal;
        boolean delete;
        if (diff > m_aPayment.get(m_aPayment.size() - 1).getPaid()) {
            delete = true;
        } else {
            delete = false;
        }
        return delete;
    }

    /**
     * The sum of the full amounts given, not of each payment's capped share, so it can be larger
     * than m_dTotal.
     */
    private double totalPayment() {
        double totalPayment = 0.0;
        for (Payment paymentInfo : m_aPayment) {
            totalPayment += paymentInfo.getPaid();
        }
        return totalPayment;
    }

    public void printKitchen(Ticket newTicket) {
    }

    /**
     * Resets every piece of payment state, so one controller can be reused for another ticket. The
     * separe flag only decides whether parentPayment_pane is rebuilt. dlOrder is created from the
     * shared ConnectionDB.connection, and the key handlers set up here use it.
     */
    public void init(MainController controller, boolean separe, double total, Ticket ticket, boolean separate, boolean is_main) {
        Image printerImage = new Image(getClass().getResourceAsStream("/images/printer.png"));
        avoirService = new AvoirService(dlOrder);
        ticketAvoirs = new HashMap<>();
        ticketRestos = new HashMap<>();
        dlOrder = new DatalogicOrders(ConnectionDB.connection);
        validpayment = false;
        btn_print_kitchen.setGraphic(new ImageView(printerImage));
        this.is_main = is_main;
        if (!separe) {
            // The pane takes 90% of the screen height after 100 pixels are kept back. On a
            // 1080-pixel screen that is (1080 - 100) * 0.9 = 882.
            double heightPaymentPane = (Utils.getSize().getHeight() - 100) * 0.90;
            second_pane.setPrefHeight(heightPaymentPane);
            parentPayment_pane.getChildren().clear();
            parentPayment_pane.add(top_pane, 0, 0);
            parentPayment_pane.add(second_pane, 0, 1);
        } else {
            double heightPaymentPane = (Utils.getSize().getHeight() - 100) * 0.90;
            second_pane.setPrefHeight(heightPaymentPane);
        }
        this.parentPane = controller;
        this.ticket = ticket;
        widthPanePayment = 480;
        // remaining starts equal to this total, and the label below shows the same value until the
        // first payment.
        m_dTotal = ticket.getTotalLines();
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        remaining = m_dTotal;
        result = new Object[3];
        // The total area starts on label_reste. addPayment later swaps it for valid_pane once
        // nothing is left to pay.
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        loadPaneModePayment();
        // Cash is the default mode, and the style classes below mark its button as the selected
        // one.
        typePayment = "cash";

        //----------------SET UP PAYMENT BUTTON---------------------------------
        btn_cach.getStyleClass().remove("btn_payment");
        btn_cach.getStyleClass().add("btn_payment_selected");

        btn_cb.getStyleClass().remove("btn_payment_selected");
        btn_cb.getStyleClass().add("btn_payment");

        btn_tr.getStyleClass().remove("btn_payment_selected");
        btn_tr.getStyleClass().add("btn_payment");

        btn_free.getStyleClass().remove("btn_payment_selected");
        btn_free.getStyleClass().add("btn_payment");

        btn_cheque.getStyleClass().remove("btn_payment_selected");
        btn_cheque.getStyleClass().add("btn_payment");

        trScan_pane.getChildren().clear();
        // The list must exist before loadPayment runs at the end of init and before any handler
        // calls addPayment.
        m_aPayment = new ArrayList<>();

        // The button captions show the same amounts that add5 through add200 pay.
        btn_5.setText(Formats.CURRENCY.formatValue(5));
        btn_10.setText(Formats.CURRENCY.formatValue(10));
        btn_20.setText(Formats.CURRENCY.formatValue(20));
        btn_50.setText(Formats.CURRENCY.formatValue(50));
        btn_100.setText(Formats.CURRENCY.formatValue(100));
        btn_200.setText(Formats.CURRENCY.formatValue(200));

        Image imageCash = new Image(getClass().getResourceAsStream("/images/change.png"));
        btn_cach.setGraphic(new ImageView(imageCash));

        Image imageCb = new Image(getClass().getResourceAsStream("/images/carteB.png"));
        btn_cb.setGraphic(new ImageView(imageCb));

        Image imageTr = new Image(getClass().getResourceAsStream("/images/ticketResto.png"));
        btn_tr.setGraphic(new ImageView(imageTr));

        Image imageFree = new Image(getClass().getResourceAsStream("/images/avoir.png"));
        btn_free.setGraphic(new ImageView(imageFree));

        Image imageCheque = new Image(getClass().getResourceAsStream("/images/check.png"));
        btn_cheque.setGraphic(new ImageView(imageCheque));

        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));

        //----------------LISTENER ON TICKET RESTO AND AVOIR TEXTFIELD-------------------------
        textTR.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                // Only ENTER triggers a lookup, so a scanner that ends its code with ENTER submits
                // the whole code at once.
                if (event.getCode() == KeyCode.ENTER) {
                    String num = textTR.getText();
                    String numChanged = "";
                    // Keeps digits only, so a scan read as "12-34 56" becomes "123456".
                    for (char c : num.toCharArray()) {
                        if (Character.isDigit(c)) {
                            numChanged += c;
                        }
                    }
                    num = numChanged;
                    try {
                        TicketResto tr = TicketResto.parse(num);

                        Date date = new Date();
                        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. A
                        // voucher is accepted up to and including its validity year.
                        int year = date.getYear() + 1900;
                        if (year <= tr.getValidity_year()) {
                            // A non-null result means this code is already stored, so a voucher
                            // can be credited only once. When it is rejected, the field keeps its
                            // text.
                            TicketResto ticketResto = dlOrder.getTicketResto(num);
                            // A voucher is taken only while something is left to pay, so that
                            // one stored as used is always credited.
                            if (ticketResto == null && remaining > 0) {
                                dlOrder.addTicketResto(tr);
                                // The payment takes its name from typePayment, which selectTR set
                                // to ticketresto when it showed this field. Storing under index
                                // right after addPayment ties the voucher to the payment just
                                // created.
                                addPayment(tr.getAmount());
                                ticketRestos.put(index, tr);
                                textTR.setText("");
                            }
                        }

                    } catch (SQLException ex) {
                        // Only SQLException is caught here, and it is logged. Nothing is credited
                        // unless the store and the lookup both succeeded before the failure.
                        Logger.getLogger(PaymentController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }

        });

        textTA.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    String num = textTA.getText();
                    String numChanged = "";
                    for (char c : num.toCharArray()) {
                        if (Character.isDigit(c)) {
                            numChanged += c;
                        }
                    }
                    num = numChanged;
                    // A credit note is taken only while something is left to pay, since
                    // addPayment adds no payment once the total is covered.
                    if (num.length() == 14 && remaining > 0) {
                        try {
                            // Looks up the 14-digit code among the known credit notes. A null
                            // result takes the other branch below.
                            TicketAvoir ta = dlOrder.findTicketAvoirByBarCode(num);
                            if (ta != null) {
                                boolean used = false;
                                for (Map.Entry<Integer, TicketAvoir> entry : ticketAvoirs.entrySet()) {
                                    TicketAvoir value = entry.getValue();
                                    if (value.getBar_code().equals(ta.getBar_code())) {
                                        used = true;
                                    }
                                }
                                // Rejects a note that is already used in this screen's map, marked
                                // used, or whose expiration date has been reached. "Not before"
                                // makes the note expire at that exact moment, not after it.
                                if (used || ta.isUsed() || !(new Date()).before(ta.getExpiration_date())) {
                                    textTA.setText("");
                                    return;
                                }
                                addPayment(ta.getAmount());
                                ticketAvoirs.put(index, ta);
                                textTA.setText("");

                            } else {
                                // A separate AvoirService is built here on dlOrder, which init has
                                // assigned by the time a key is pressed. The note it returns is
                                // credited and tracked like a found one.
                                AvoirService avoirService = new AvoirService(dlOrder);
                                TicketAvoir ta1 = avoirService.buildAndAddTicketAvoir(num, "Avoir");
                                addPayment(ta1.getAmount());
                                ticketAvoirs.put(index, ta1);
                                textTA.setText("");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(PaymentController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            }

        });

        // The coin keypad is the default body, matching the cash mode set above. The empty payment
        // list is drawn last.
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        loadPayment();
    }

    /**
     * is_main chooses the target view. The result is read after loadView, so it includes the
     * validpayment flag set by Valider.
     */
    private void validPayment() {
        if (is_main) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadAfterPayment(getResult());
        } else {
            parentPane.loadView(parentPane.getRootSuiviOrder(), false);
            parentPane.getSuiviController().loadAfterPayment(getResult());
        }

    }

    /**
     * Sets the flag before validPayment, so getResult reports this payment as finished.
     */
    public void Valider() {
        validpayment = true;
        validPayment();
    }

    /**
     * Leaves without paying, so the meal vouchers scanned here are stored no more.
     */
    public void close() {
        try {
            // The loop sits inside one try, so the first failed deletion logs the error and skips
            // the remaining vouchers.
            for (TicketResto tr : ticketRestos.values()) {
                dlOrder.deleteTicketResto(tr.getNum());
            }
        } catch (SQLException ex) {
            Logger.getLogger(PaymentController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Returns to the same view as validPayment, but does not call loadAfterPayment, so the
        // payments are not handed back.
        if (is_main) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        } else {
            parentPane.loadView(parentPane.getRootSuiviOrder(), false);
        }
    }

    /**
     * Each select method leaves exactly one button with btn_payment_selected. The contains checks
     * are needed because a style class list can hold the same class twice.
     */
    public void selectCash() {
        typePayment = "cash";

        if (btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().remove("btn_payment");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }
        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }

        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
        trScan_pane.getChildren().clear();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        // Cash starts with an empty amount, so the keypad builds the figure from nothing.
        label_price.setText("");
        textTR.setVisible(false);
        textTA.setVisible(false);
    }

    public void selectCB() {
        typePayment = "cb";
        // Prefills the exact remaining amount, so addTotal charges the card for precisely what is
        // left unless the operator edits the figure.
        label_price.setText(Formats.DOUBLE.formatValue(remaining));

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().remove("btn_payment");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().add("btn_payment_selected");
        }
        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }

        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
        trScan_pane.getChildren().clear();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        textTR.setVisible(false);
        textTA.setVisible(false);
    }

    public void selectTR() {
        typePayment = "ticketresto";

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().remove("btn_payment");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().add("btn_payment_selected");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }

        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        label_price.setText("");

        trScan_pane.getChildren().clear();

        // Puts the scan field first in trScan_pane and gives it focus, so the next scanner input
        // reaches the meal voucher handler set up in init.
        trScan_pane.getChildren().add(0, textTR);
        textTR.setVisible(true);
        textTR.requestFocus();
    }

    public void selectFree() {
        typePayment = "free";
        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }
        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().remove("btn_payment");
        }
        if (!btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }

        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
        trScan_pane.getChildren().clear();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        trScan_pane.getChildren().clear();
        // Shows the credit note field and focuses it, so a scanned code goes to the textTA
        // handler.
        trScan_pane.getChildren().add(0, textTA);
        textTA.setVisible(true);
        textTA.requestFocus();
        label_price.setText("");
    }

    public void selectCheque() {
        typePayment = "cheque";
        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }
        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().remove("btn_payment");
        }

        if (!btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().add("btn_payment_selected");
        }
        trScan_pane.getChildren().clear();
        body_pane.getChildren().clear();
        body_pane.getChildren().add(keyborad_coins_pane);
        // As with card, the remaining amount is prefilled so one press of addTotal settles the
        // balance.
        label_price.setText(Formats.DOUBLE.formatValue(remaining));
    }

    /**
     * Each digit key appends to label_price. addTotal later parses that text, so the label holds
     * the amount being typed.
     */
    public void select0() {
        label_price.setText(label_price.getText() + 0);
    }

    public void select1() {
        label_price.setText(label_price.getText() + 1);
    }

    public void select2() {
        label_price.setText(label_price.getText() + 2);
    }

    public void select3() {
        label_price.setText(label_price.getText() + 3);
    }

    public void select4() {
        label_price.setText(label_price.getText() + 4);
    }

    public void select5() {
        label_price.setText(label_price.getText() + 5);
    }

    public void select6() {
        label_price.setText(label_price.getText() + 6);
    }

    public void select7() {
        label_price.setText(label_price.getText() + 7);
    }

    public void select8() {
        label_price.setText(label_price.getText() + 8);
    }

    public void select9() {
        label_price.setText(label_price.getText() + 9);
    }

    public void selectPoint() {
        // a second decimal separator would make the amount unparsable
        if (label_price.getText().length() >= 1 && !label_price.getText().contains(".") && !label_price.getText().contains(",")) {
            label_price.setText(label_price.getText() + ".");
        }
    }

    public void selectBack() {
        // Removes the last character. On an empty label nothing happens.
        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText().substring(0, label_price.getText().length() - 1));
        }

    }

    /**
     * Does nothing once remaining is zero or below, so no extra payments can be added after the
     * total is covered. The scan handlers make the same check before storing anything.
     */
    public void addPayment(double m_dPaid) {
        if (remaining > 0) {
            Payment payment = null;
            switch (typePayment) {
                case "cash":
                    // When the amount covers what is left, the payment's share is capped at
                    // remaining, while its paid value keeps the full amount. For example, with
                    // 12.50 due and a 20 note, the result is Payment("Espece", 12.5, 20).
                    if (m_dPaid - remaining >= 0) {
                        payment = new Payment("Espece", remaining, m_dPaid);
                    } else {
                        payment = new Payment("Espece", m_dPaid, m_dPaid);
                    }
                    // Pre-increment gives each new payment the next number. The scan handlers read
                    // index right after this call to key their maps.
                    payment.setIndex(++index);
                    break;
                case "ticketresto":
                    if (m_dPaid - remaining >= 0) {
                        payment = new Payment("Ticket Resto", remaining, m_dPaid);
                    } else {
                        payment = new Payment("Ticket Resto", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "free":
                    if (m_dPaid - remaining >= 0) {
                        payment = new Payment("Avoir", remaining, m_dPaid);
                    } else {
                        payment = new Payment("Avoir", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
                case "cheque":
                    if (m_dPaid - remaining >= 0) {
                        payment = new Payment("cheque", remaining, m_dPaid);
                    } else {
                        payment = new Payment("cheque", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;

                case "cb":
                    if (m_dPaid - remaining >= 0) {
                        payment = new Payment("CB", remaining, m_dPaid);
                    } else {
                        payment = new Payment("CB", m_dPaid, m_dPaid);
                    }
                    payment.setIndex(++index);
                    break;
            }

            if (payment != null) {
                m_aPayment.add(payment);
            }

            // The list is redrawn before remaining changes; the row values come from the payment
            // itself, not from remaining.
            loadPayment();
            label_price.setText("");
            // Subtracts the full amount given, not the share, so an overpayment makes remaining
            // negative. In the example above, 12.50 - 20 gives -7.50.
            remaining -= m_dPaid;
            // Rounding to cents removes floating-point drift. For example, 10 - 9.99 is slightly
            // below 0.01, and rounding brings it back to 0.01.
            remaining = round(remaining, 2);

            if (remaining > 0) {

                total_pane.getChildren().clear();
                total_pane.add(label_reste, 0, 0);
                label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                accepted = false;

            } else if (remaining < 0) {
                // The label becomes "Imprimer Avoir" when the excess of some voucher or credit
                // note over its share is more than all the cash given. For example, with a total
                // of 10, cash of 5 and a voucher of 12, the voucher's share is 5 and its excess is
                // 7; cash 5 is less than 7, so the button reads "Imprimer Avoir : 7.00".
                int printAvoir = -1;
                double totalCash = 0.0;
                for (Payment paymentInfo : m_aPayment) {
                    if (paymentInfo.getNamePayment().equals("Espece")) {
                        totalCash += paymentInfo.getPaid();
                    }
                }
                for (Payment paymentInfo : m_aPayment) {
                    if (paymentInfo.getNamePayment().equals("Ticket Resto") && paymentInfo.getPaid() > paymentInfo.getTotal()) {
                        double diffAvoir = paymentInfo.getPaid() - paymentInfo.getTotal();
                        if (totalCash < diffAvoir) {
                            printAvoir = 1;
                        }
                    }
                    if (paymentInfo.getNamePayment().equalsIgnoreCase("avoir") && paymentInfo.getPaid() > paymentInfo.getTotal()) {
                        double diffAvoir = paymentInfo.getPaid() - paymentInfo.getTotal();
                        if (totalCash < diffAvoir) {
                            printAvoir = 1;
                        }
                    }
                }
                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                if (printAvoir == 1) {
                    btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                } else {
                    btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                }
                accepted = true;
            } else {
                // Exactly zero left: the total is met with nothing to give back.
                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                btn_Valider.setText("Terminer");
                accepted = true;
            }

        }
    }

    /**
     * Scales by 10^places, rounds with Math.round, then scales back. For example,
     * 0.009999999999999787 with 2 places becomes 0.9999999999999787, then 1, then 0.01. A negative
     * places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        value = (double) tmp / factor;
        return value;
    }

    /**
     * Returns the live list, not a copy, so later adds or deletes show up in it.
     */
    public List<Payment> getSelectedPayments() {
        return this.m_aPayment;
    }

    /**
     * Rebuilds the whole list view from m_aPayment on each call. createList supplies a new
     * ListView and empty item lists, so no rows are duplicated.
     */
    public void loadPayment() {

        createList();
        // Rows are made 30 narrower than the list, taken from scroll_payments by createList.
        double widthList = listPayment.getPrefWidth() - 30;
        for (Payment paymentInfo : m_aPayment) {
            HBoxCellPayment componentPayment = new HBoxCellPayment(paymentInfo, widthList);
            componentPayment.getButton().setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    // Each row's button removes exactly the payment that row was built from.
                    deletePayment(paymentInfo);
                }

            });
            m_listItems.add(componentPayment);
        }
        observableList.setAll(m_listItems);
        listPayment.setItems(observableList);

    }

    public void deletePayment(Payment payment) {
        // Adds back the full amount given, undoing addPayment's subtraction. For example, with a
        // total of 10, a cash payment of 20 leaves -10, and deleting it restores 10.
        remaining += payment.getPaid();
        m_aPayment.remove(payment);
        // The map entry is dropped only when the payment is named avoir, so the same credit note
        // can be scanned again.
        if (ticketAvoirs.get(payment.getIndex()) != null) {
            if (payment.getNamePayment().equalsIgnoreCase("avoir")) {
                ticketAvoirs.remove(Integer.valueOf(payment.getIndex()));
            }
        }
        // A deleted meal voucher is stored no more, so it can be scanned again.
        if (ticketRestos.get(payment.getIndex()) != null) {
            try {
                dlOrder.deleteTicketResto(ticketRestos.remove(payment.getIndex()).getNum());
            } catch (SQLException ex) {
                Logger.getLogger(PaymentController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The list is redrawn before the totals panel, using the same three states as addPayment.
        loadPayment();
        label_price.setText("");
        if(round(remaining, 2) == round(m_dTotal,2)) {
            
        }
        // With something due again, the panel goes back to the amount-left label and the payment
        // is no longer accepted.
        if (remaining > 0) {

            total_pane.getChildren().clear();
            total_pane.add(label_reste, 0, 0);
            label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
            accepted = false;

        } else if (remaining < 0) {

            int printAvoir = -1;
            // the rule of addPayment: a voucher or credit note over its share is given back as a
            // credit note when the cash does not cover the excess
            double totalCash = 0.0;
            for (Payment paymentInfo : m_aPayment) {
                if (paymentInfo.getNamePayment().equals("Espece")) {
                    totalCash += paymentInfo.getPaid();
                }
            }
            for (Payment paymentInfo : m_aPayment) {
                if (("Ticket Resto".equals(paymentInfo.getNamePayment()) || paymentInfo.getNamePayment().equalsIgnoreCase("avoir"))
                        && paymentInfo.getPaid() > paymentInfo.getTotal() && totalCash < paymentInfo.getPaid() - paymentInfo.getTotal()) {
                    printAvoir = 1;
                }
            }
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            if (printAvoir == 1) {
                btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            } else {
                btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            }
            accepted = true;
        } else {
            // Zero left after the deletion: the remaining payments exactly match the total.
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            btn_Valider.setText("Terminer");
            accepted = true;
        }

    }

    /**
     * The fixed-amount buttons pay in whatever mode is selected, so a 5 can be recorded as a
     * cheque as well as cash.
     */
    public void add5() {
        addPayment(5);
    }

    public void add10() {
        addPayment(10);
    }

    public void add20() {
        addPayment(20);
    }

    public void add50() {
        addPayment(50);
    }

    public void add100() {
        addPayment(100);
    }

    public void add200() {
        addPayment(200);
    }

    /**
     * An empty label adds nothing. A comma becomes a dot before parsing, so "12,50" is paid as
     * 12.5.
     */
    public void addTotal() {
        if (!label_price.getText().isEmpty()) {
            String replace = label_price.getText().replace(',', '.');
            double m_dPaid = Double.parseDouble(replace);
            addPayment(m_dPaid);
        }
    }

    /**
     * The same array is refilled on each call. Slot 0 is the live payment list, slot 1 is the
     * validpayment flag, and slot 2 is the credit note map keyed by payment index.
     */
    public Object[] getResult() {
        result[0] = m_aPayment;
        result[1] = validpayment;
        result[2] = ticketAvoirs;
        return result;

    }

    public void insertTR() {
    }

    /**
     * Replaces whatever scroll_payments held with a new ListView of the same preferred size. It
     * also resets the item lists that loadPayment fills.
     */
    private void createList() {
        listPayment = new ListView();
        listPayment.getStyleClass().add("list-view-basket");
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();
        listPayment.setPrefHeight(scroll_payments.getPrefHeight());
        listPayment.setPrefWidth(scroll_payments.getPrefWidth());
        scroll_payments.getChildren().clear();
        scroll_payments.add(listPayment, 0, 0);
    }
}
