/*
 * Tests the payment view reached from the till: partial payments and their removal, change given
 * in cash, meal vouchers entered by scanned code, and credit notes. Each test fills an order and
 * opens payment, either through toPayment or through the same key presses. It then checks the
 * labels on screen, the TICKETS, TICKETLINES, PAYMENTS and TICKET_AVOIR rows, and the printed
 * receipt. The small helpers read the text of a labelled node by id, and one column of a named
 * payment on the newest ticket.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.committed;
import static com.brivevio.FxTest.find;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.query;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.scan;
import static com.brivevio.FxTest.ticketCount;
import static com.brivevio.FxTest.tickets;
import static com.brivevio.FxTest.till;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.components.HBoxCellPayment;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.TicketAvoir;

import java.util.Date;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PaymentControllerTest {

    /**
     * From the till, orders the items, sits the order at the table and opens the payment view.
     */
    private static void toPayment(Stage stage, String table, String... items) throws Exception {
        press(stage, items);
        press(stage, "Encaisser", table);
        // The cover count is set directly on its label, on the FX thread, instead of through the
        // keypad.
        run(() -> ((Label) stage.getScene().lookup("#num_couvert")).setText("1"));
        // The first Valider confirms the table and covers and shows the order total; the second
        // opens the payment view.
        press(stage, "Valider", "Valider");
    }

    private static String text(Stage stage, String id) {
        return ((Labeled) stage.getScene().lookup("#" + id)).getText();
    }

    private static Object payment(String name, String column) throws Exception {
        // Only the payments of the ticket with the highest ID match, so payments of earlier orders
        // in the same test are not read.
        return query("select " + column + " from PAYMENTS where PAYMENT = ? and TICKET = (select max(ID) from TICKETS)", name);
    }

    @Test
    void payingAnOrderSavesItsPaymentsAndPrintsTheReceipt() throws Exception {
        Stage stage = till();
        press(stage, "Plats", "Moules frites", "Boissons", "Bière pression 25cl", "Bière pression 25cl", "Encaisser", "5");
        run(() -> ((Label) stage.getScene().lookup("#num_couvert")).setText("2"));
        press(stage, "Valider");
        // 14.50 for the moules frites plus 2 x 4.50 for the beers gives 23.50.
        assertEquals("23,50 €", text(stage, "total_order"));
        press(stage, "Valider", "10,00 €");
        // A 10,00 € payment leaves 23.50 - 10.00 = 13.50.
        assertEquals("Reste à payer : 13,50 €", text(stage, "label_reste"));
        // Fires the delete button of the first row in the payment list; removing that payment
        // brings back the full amount due.
        run(() -> ((HBoxCellPayment) ((ListView) ((GridPane) stage.getScene().lookup("#scroll_payments"))
                .getChildren().get(0)).getItems().get(0)).getButton().fire());
        assertEquals("Reste à payer : 23,50 €", text(stage, "label_reste"));

        press(stage, "Carte bancaire", "20,00 €", "Espèces", "5,00 €");
        // 20,00 € by card plus 5,00 € in cash over 23.50 leaves 1.50 to give back.
        assertEquals("A rendre : 1,50 €", text(stage, "btn_Valider"));
        int before = ticketCount();
        press(stage, "A rendre : 1,50 €");

        assertEquals(1, ((Number) query("select count(*) from TICKETS where PAID = 1 and STATUS = 'paid' and TOTAL = 23.5")).intValue());
        assertEquals(2, ((Number) query("select count(*) from TICKETLINES where PAID = 1")).intValue());
        assertEquals(2, ((Number) query("select count(*) from PAYMENTS")).intValue());
        assertEquals(20.0, payment("CB", "TENDERED"));
        // The cash row stores what it covered, 23.50 - 20.00 = 3.50, while TENDERED keeps the 5.00
        // handed over.
        assertEquals(3.5, payment("Espece", "TOTAL"));
        assertEquals(5.0, payment("Espece", "TENDERED"));

        // Two prints follow the payment; the receipt is the one with the payment-mode heading.
        String receipt = tickets(before, 2).stream().filter(t -> t.contains("Mode de paiement")).findFirst().orElseThrow();
        for (String part : List.of("Brasserie du Port", "Ticket N°1 ", "1  MOULES FRITES +14,50 €", "2  BIÈRE PRESSION 25CL +4,50 €",
                "Total T.T.C. +23,50 €", "CB +20,00 €", "Espece +5,00 €", "Rendu monnaie: 1,50 €")) {
            // (?s) lets .* cross line breaks, so each part may sit anywhere in the receipt.
            assertTrue(receipt.matches("(?s).*" + part + ".*"), part);
        }
        // the till is back, empty for the next order
        assertNotNull(find(stage.getScene().getRoot(), "Encaisser"));
        // The validate button shows 0,00 € once the basket is empty.
        assertEquals("0,00 €", text(stage, "btn_valid"));
    }

    @Test
    void aMealVoucherOverTheRestGivesTheChangeInCashOrAsACreditNote() throws Exception {
        Stage stage = till();
        // two cash payments and a voucher over what is left: the cash gives back the excess
        toPayment(stage, "1", "Plats", "Moules frites");
        press(stage, "5,00 €");
        // The 5,00 € button is pressed once by text and fired once by id, giving 10.00 in cash.
        run(() -> ((Button) stage.getScene().lookup("#btn_5")).fire());
        press(stage, "Ticket resto");
        scan(stage, "textTR", "123456789008500199");
        // Scanning the same code a second time adds nothing: only one voucher payment is stored
        // below.
        scan(stage, "textTR", "123456789008500199");
        // 10.00 in cash plus 8.50 from the voucher, over 14.50, leaves 4.00 to give back.
        assertEquals("A rendre : 4,00 €", text(stage, "btn_Valider"));
        press(stage, "A rendre : 4,00 €");
        // The two cash amounts end as one Espece row, covering 14.50 - 8.50 = 6.00 against 10.00
        // tendered.
        assertEquals(2, ((Number) query("select count(*) from PAYMENTS")).intValue());
        assertEquals(8.5, payment("Ticket Resto", "TOTAL"));
        assertEquals(6.0, payment("Espece", "TOTAL"));
        assertEquals(10.0, payment("Espece", "TENDERED"));

        // without cash, the excess is a credit note; a used or out-of-date voucher is not taken
        toPayment(stage, "2", "Desserts", "Tarte aux pommes");
        press(stage, "Ticket resto");
        scan(stage, "textTR", "123456789008500199");
        scan(stage, "textTR", "223456789008500120");
        // Neither code was taken, so the dessert's full 6,50 € is still due.
        assertEquals("Reste à payer : 6,50 €", text(stage, "label_reste"));
        scan(stage, "textTR", "323456789008500199");
        // A voucher of 8.50 against 6.50 leaves 2.00, offered as a credit note because there is no
        // cash to give change from.
        assertEquals("Imprimer Avoir : 2,00 €", text(stage, "btn_Valider"));
        press(stage, "Imprimer Avoir : 2,00 €");
        assertEquals(8.5, payment("Ticket Resto", "TENDERED"));
        // The credit note is stored as a negative payment of -2.00, together with the kind of
        // payment that produced it.
        assertEquals(-2.0, payment("Avoir", "TOTAL"));
        assertEquals("Ticket Resto", payment("Avoir", "AVOIR_ORIGIN"));
    }

    @Test
    void aMealVoucherDeletedOrLeftUnpaidCanBeScannedAgain() throws Exception {
        Stage stage = till();
        toPayment(stage, "1", "Plats", "Moules frites");
        press(stage, "Ticket resto");
        scan(stage, "textTR", "123456789008500199");
        run(() -> ((HBoxCellPayment) ((ListView) ((GridPane) stage.getScene().lookup("#scroll_payments"))
                .getChildren().get(0)).getItems().get(0)).getButton().fire());
        scan(stage, "textTR", "123456789008500199");
        // The code is accepted again: 14.50 - 8.50 = 6.00 remains.
        assertEquals("Reste à payer : 6,00 €", text(stage, "label_reste"));

        // Annuler leaves the payment with the voucher unpaid; opening payment again for the same
        // basket must take the code once more.
        press(stage, "Annuler", "Encaisser", "Valider", "Ticket resto");
        scan(stage, "textTR", "123456789008500199");
        assertEquals("Reste à payer : 6,00 €", text(stage, "label_reste"));
    }

    @Test
    void aCreditNoteIsTakenOnceAndRefusedOnceUsedOrOutOfDate() throws Exception {
        Stage stage = till();
        // A credit note dated at time zero, already stored, is there to be refused as out of date
        // when scanned.
        new DatalogicOrders(ConnectionDB.connection).AddAvoir(new TicketAvoir(4, false, new Date(0), "00100040000170", "Avoir"));
        toPayment(stage, "3", "Desserts", "Tarte aux pommes");
        press(stage, "Avoir");
        scan(stage, "textTA", "36500030000199");
        // a code not yet known is stored and committed at once
        assertEquals(1, ((Number) committed("select count(*) from TICKET_AVOIR where BAR_CODE = ?", "36500030000199")).intValue());
        // The same code scanned again within one payment is not counted twice.
        scan(stage, "textTA", "36500030000199");
        scan(stage, "textTA", "00100040000170");
        // Only the new note is taken: 6.50 - 3.00 = 3.50 remains.
        assertEquals("Reste à payer : 3,50 €", text(stage, "label_reste"));
        // 5.00 in cash over 3.50 gives 1.50 back and completes the payment.
        press(stage, "Espèces", "5,00 €", "A rendre : 1,50 €");
        assertEquals(3.0, payment("Avoir", "TOTAL"));
        // Paying marks the note as used, so when it is scanned in the next order it is refused and
        // 6,50 € stays due.
        assertEquals(1, ((Number) query("select USED from TICKET_AVOIR where BAR_CODE = '36500030000199'")).intValue());

        toPayment(stage, "4", "Desserts", "Tarte aux pommes");
        press(stage, "Avoir");
        scan(stage, "textTA", "36500030000199");
        assertEquals("Reste à payer : 6,50 €", text(stage, "label_reste"));
    }
}
