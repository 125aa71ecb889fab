/*
 * Tests the tracking view of pending orders: changing an order and sending only the change to the
 * kitchen, reminding the kitchen, cancelling with a reason, paying, and printing. The pending
 * helper makes orders pending through the till keys. The tracking view shows each pending order as
 * a button whose text starts with Table and its number. The order helper finds that button by
 * walking the scene graph on the FX thread, and choose fires it. Checks read the printed tickets
 * and the database, once through a separate SQLite connection.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.find;
import static com.brivevio.FxTest.onFx;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.query;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.ticketCount;
import static com.brivevio.FxTest.tickets;
import static com.brivevio.FxTest.till;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Ticket;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SuiviOrderControllerTest {

    /**
     * The reminder button's text has one letter per line, and a button is pressed by its exact
     * text.
     */
    private static final String RECLAMER = "R\nE\nC\nL\nA\nM\nE\nR";

    @Test
    void updateFromTheTrackingViewSendsOnlyTheAddedItemAndReclamePrintsAReminder() throws Exception {
        Stage stage = till();
        pending(stage, "3", "Moules frites");
        pending(stage, "7", "Burger du port");
        press(stage, "Suivi");
        assertNotNull(order(stage, 7));

        choose(stage, 3);
        // Modifier reopens the order of table 3 in the till, where one burger is added.
        press(stage, "Modifier", "Burger du port");
        int printed = ticketCount();
        press(stage, "Valider");
        String kitchen = tickets(printed, 1).get(0);
        assertTrue(kitchen.contains("Modification de la Commande"));
        // The change ticket lists only the added burger, not the moules frites already sent.
        assertTrue(kitchen.contains("(AJOUTER )  1 X BURGER DU PORT"));
        assertFalse(kitchen.contains("MOULES"));
        Object id = query("select T.ID from TICKETS T join TABLES B on T.ID_TABLE = B.ID where B.NUMBER = 3");
        assertEquals(2, ((Number) query("select count(*) from TICKETLINES where TICKET = ? and PRODUCT is not null", id)).intValue());
        // The order now has two product lines, and its total is 14.50 + 13.90 = 28.40.
        assertEquals(28.4, ((Number) query("select TOTAL from TICKETS where ID = ?", id)).doubleValue(), 1e-9);

        press(stage, "Suivi");
        choose(stage, 3);
        press(stage, RECLAMER);
        // printed + 1 skips the change ticket already read.
        String reminder = tickets(printed + 1, 1).get(0);
        assertTrue(reminder.contains("Reclame Commande"));
        assertTrue(reminder.contains("Table N° 3"));
    }

    @Test
    void aQuantityChangeIsSentAsModifiedAndCommitted() throws Exception {
        Stage stage = till();
        AppConfig.props.setProperty("promo", "10");
        press(stage, "A Emporter");
        pending(stage, "3", "Moules frites");
        press(stage, "Suivi");
        choose(stage, 3);
        // A second moules frites joins the existing line, so the change is a new quantity and is
        // printed as modified.
        press(stage, "Modifier", "Moules frites");
        int printed = ticketCount();
        press(stage, "Valider");
        assertTrue(tickets(printed, 1).get(0).contains("2* MOULES FRITES(MODIFIE)"));
        // read through another connection: it sees only what the program committed
        File db = new File(System.getProperty("user.home"), ".gluon/tabletto-db.db");
        try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            ResultSet rs = other.createStatement().executeQuery("select UNITS, HT_AMOUNT + TAX_AMOUNT from TICKETLINES where PRODUCT is not null");
            assertTrue(rs.next());
            // UNITS rose from 1 to 2 on the same line.
            assertEquals(2.0, rs.getDouble(1));
            // the take-away promo comes off the line once, as when it was saved: 2 x 14.50 - 10 %
            assertEquals(26.1, rs.getDouble(2), 1e-9);
        }
    }

    @Test
    void anUpdateWithoutTheTableFreesItAndClearsTheOrdersTable() throws Exception {
        // no screen hands an order back without a table: the update as the till would pass it
        Stage stage = till();
        pending(stage, "3", "Moules frites");
        DatalogicOrders orders = new DatalogicOrders(ConnectionDB.connection);
        Ticket ticket = orders.loadTicketAttenteTable().get(0);
        ticket.setLines(orders.loadLines(ticket.getId()));
        // The old table is kept so the update can free it while the new table is null.
        ticket.setOldTable(ticket.getTable());
        ticket.setTable(null);
        orders.updateTicket(ticket);
        // Table 3 is available again, and the ticket no longer points to a table.
        assertEquals(1, ((Number) query("select AVAILABLE from TABLES where NUMBER = 3")).intValue());
        assertNull(query("select ID_TABLE from TICKETS"));
    }

    @Test
    void cancelNeedsAReasonThenStoresItAndFreesTheTable() throws Exception {
        Stage stage = till();
        pending(stage, "3", "Moules frites");
        pending(stage, "7", "Burger du port");
        press(stage, "Suivi");
        choose(stage, 7);
        // Valider with no reason keeps the reason box on screen and both orders pending.
        press(stage, "Annuler", "Valider");
        TextArea reason = (TextArea) stage.getScene().lookup("#raisonCancel");
        assertNotNull(reason);
        assertEquals(2, ((Number) query("select count(*) from TICKETS where STATUS = 'pending'")).intValue());

        run(() -> reason.setText("Client parti"));
        press(stage, "Valider");
        // Once cancelled, the order leaves the tracking view while the other one stays.
        assertNull(order(stage, 7));
        assertNotNull(order(stage, 3));
        assertEquals("Client parti", query("select REASON_CANCEL from TICKETS T join TABLES B on T.ID_TABLE = B.ID "
                + "where B.NUMBER = 7 and T.STATUS = 'cancel'"));
        assertEquals(1, ((Number) query("select AVAILABLE from TABLES where NUMBER = 7")).intValue());
    }

    @Test
    void payingFromTheTrackingViewStoresTheOrderAsPaid() throws Exception {
        Stage stage = till();
        pending(stage, "3", "Moules frites");
        press(stage, "Suivi");
        choose(stage, 3);
        // 20,00 € in cash toward the 14.50 due; the validate button is then fired directly on the
        // FX thread.
        press(stage, "Encaisser", "20,00 €");
        run(() -> ((Button) stage.getScene().lookup("#btn_Valider")).fire());
        assertNull(order(stage, 3));
        // With no order left, the view shows its empty message.
        assertNotNull(onFx(() -> find(stage.getScene().getRoot(), "Aucune commande en attente")));
        assertEquals("paid", query("select STATUS from TICKETS where PAID = 1"));
        assertEquals(0, ((Number) query("select count(*) from TICKETLINES where PAID = 0")).intValue());
        // The cash row keeps 14.50 as its amount and 20.00 as tendered, and table 3 is freed.
        assertEquals(14.5, ((Number) query("select TOTAL from PAYMENTS where PAYMENT = 'Espece'")).doubleValue(), 1e-9);
        assertEquals(20.0, ((Number) query("select TENDERED from PAYMENTS where PAYMENT = 'Espece'")).doubleValue(), 1e-9);
        assertEquals(1, ((Number) query("select AVAILABLE from TABLES where NUMBER = 3")).intValue());
    }

    @Test
    void printingAnOrderWithAFullDiscountShowsTheAmountTakenOff() throws Exception {
        Stage stage = till();
        // A 100 % discount is put on the moules frites line before the order is kept pending.
        press(stage, "Plats", "Moules frites", "Remise", "Pourcentage", "1", "0", "0", "Valider");
        pending(stage, "3");
        press(stage, "Suivi");
        choose(stage, 3);
        int printed = ticketCount();
        press(stage, "Imprimer");
        String receipt = tickets(printed, 1).get(0);
        // The receipt shows the full 14,50 taken off.
        assertTrue(receipt.contains("-14,50"), receipt);
    }

    /**
     * Keeps an order of Plats items pending at a table, as the till does.
     */
    private static void pending(Stage stage, String table, String... items) throws Exception {
        press(stage, "Plats");
        press(stage, items);
        press(stage, "N° Table");
        // split("") gives one key press per digit, so table 12 would be typed as 1 then 2.
        press(stage, table.split(""));
        run(() -> ((Label) stage.getScene().lookup("#num_couvert")).setText("2"));
        // Valider confirms the table and covers; En attente then keeps the order pending.
        press(stage, "Valider", "En attente");
    }

    private static void choose(Stage stage, int table) throws Exception {
        Button button = order(stage, table);
        run(button::fire);
    }

    /**
     * The button of the tracking view for the order at that table.
     */
    private static Button order(Stage stage, int table) throws Exception {
        // The newline after the number stops table 3 from matching a button for table 30.
        return onFx(() -> order(stage.getScene().getRoot(), "Table " + table + "\n"));
    }

    /**
     * Depth-first search of the scene graph that returns the first Button whose text starts with
     * prefix, or null when none does.
     */
    private static Button order(Parent root, String prefix) {
        for (Node node : root.getChildrenUnmodifiable()) {
            // Buttons with no text are skipped so startsWith is never called on null.
            if (node instanceof Button && ((Button) node).getText() != null && ((Button) node).getText().startsWith(prefix)) {
                return (Button) node;
            }
            if (node instanceof Parent) {
                Button found = order((Parent) node, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
