/*
 * Tests the till's menu actions: closing the register, the item-discount line of the closing
 * report, and synchronising the catalogue from the back office. Orders are either saved directly
 * through the DAO classes on the shared ConnectionDB connection or keyed in on screen. The test
 * then presses the Menu buttons and checks the printed report text, the CAISSE and TICKETS rows,
 * and the scene shown. The sync test serves an edited catalogue, restarts the app on a new
 * connection, and ends with a socket that accepts the request but never answers.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.backOffice;
import static com.brivevio.FxTest.click;
import static com.brivevio.FxTest.find;
import static com.brivevio.FxTest.onFx;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.query;
import static com.brivevio.FxTest.startApp;
import static com.brivevio.FxTest.ticketCount;
import static com.brivevio.FxTest.tickets;
import static com.brivevio.FxTest.till;
import static com.brivevio.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketLine;
import com.brivevio.protabletto.MainApp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standins.BackOfficeServer;

class MenuControllerTest {

    /**
     * An order of one line, built as the till builds it, with one payment per name given.
     */
    private static Ticket order(int number, String name, double units, String... payments) throws Exception {
        // Finds the product id by name in PRODUCTS, then loads the whole product through
        // DatalogicItems, so price and tax category come from the database.
        Product product = new DatalogicItems(ConnectionDB.connection).getProductById(((Number) query("select ID from PRODUCTS where NAME = ?", name)).intValue());
        Ticket ticket = new Ticket();
        ticket.setNumero_order(number);
        ticket.setType("Sur Place");
        ticket.setUser(new DatalogicSystem(ConnectionDB.connection).getUser());
        ticket.getLines().add(new TicketLine(-1, product.getId(), units, product.getPrice_sell(),
                new DatalogicOrders(ConnectionDB.connection).getTaxeById(product.getTaxcategoryid()), false, false, null, 0, null, null,
                null, product.getName(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        TicketLine line = ticket.getLine(0);
        // The line price includes tax, so the net part is price / (1 + rate): a line of 29.00 at a
        // rate of 0.10 gives about 26.36 net and 2.64 tax.
        double ht = line.getPriceLine() / (1 + line.getTaxRate());
        line.setHt_amount(ht);
        line.setTax_amount(line.getPriceLine() - ht);
        // Each name given adds one payment for the whole line total, as both amount and amount
        // tendered; with no names, as for the cancelled order below, the ticket carries no
        // payment.
        for (String payment : payments) {
            ticket.getPayments().add(new Payment(payment, ticket.getTotalLines(), ticket.getTotalLines()));
        }
        return ticket;
    }

    @Test
    void closePrintsTheReportClosesTheRegisterAndTheNextLoginOpensIt() throws Exception {
        Stage stage = till();
        DatalogicOrders orders = new DatalogicOrders(ConnectionDB.connection);
        // Two paid orders: 2 x 14.50 = 29.00 in cash and a pizza of 11.00 by meal voucher,
        // together the 40,00 € the report must show.
        orders.saveTicket(order(1, "Moules frites", 2, "Espece"));
        orders.saveTicket(order(2, "Pizza margherita", 1, "Ticket Resto"));
        // The third order is saved as pending and then cancelled with a reason, so it counts only
        // in the report's list of cancelled orders.
        Ticket cancelled = order(3, "Burger du port", 1);
        orders.saveTicketAttente(cancelled);
        orders.cancelOrderPending(cancelled, "erreur");
        // Number of tickets printed so far, so tickets(printed, 1) reads only the report that
        // closing prints.
        int printed = ticketCount();

        press(stage, "Menu", "Fermer la caisse");
        assertSame(MainApp.VIEW_LOGIN, stage.getScene());
        // the text of the report, without its alignment commands
        String report = tickets(printed, 1).get(0).replaceAll("\u001Ba.", "");
        // The VAT line is the 10 % share of 40.00 tax included: 40 - 40 / 1.1 = 3.64.
        for (String text : new String[] {"FERMETURE CAISSE", "40,00 €\n2 commandes\n1 Tickets Resto\n", "Espece : 29,00 €",
                "Ticket Resto : 11,00 €", "User Maintenance : 40,00 €", "Les commandes annulés",
                "10% : 3,64 €\nTotal TVA : 3,64 €"}) {
            assertTrue(report.contains(text), text + " in " + report);
        }
        // The cancelled order appears as its number, a dd/MM/yyyy date and the 13,90 € burger; the
        // date is matched by pattern because it is the day the test runs.
        assertTrue(Pattern.compile("3 \\d\\d/\\d\\d/\\d{4} +13,90 €\n").matcher(report).find(), report);
        // Closing must leave the register row closed with a close date, and no ticket left
        // unclosed.
        assertEquals(0, ((Number) query("select OUVERTE from CAISSE")).intValue());
        assertNotNull(query("select DATE_CLOSE from CAISSE"));
        assertEquals(0, ((Number) query("select count(*) from TICKETS where CLOSED = 0")).intValue());

        // After closing, the next login offers to open the register, and opening it leads to the
        // main scene with OUVERTE back at 1.
        press(stage, "1", "2", "3", "Valider", "Ouvrir la caisse");
        assertSame(MainController.SCENE_MAIN, stage.getScene());
        assertEquals(1, ((Number) query("select OUVERTE from CAISSE")).intValue());
    }

    @Test
    void theReportCountsALineDiscountOnEveryUnit() throws Exception {
        Stage stage = till();
        AppConfig.props.setProperty("promo", "10");
        // 2 x 14.50 take-away, less 10 %
        press(stage, "A Emporter", "Plats", "Moules frites", "Moules frites", "Encaisser", "5");
        click(stage, "#num_couvert");
        // 29.00 less 10 % is 26.10, so 50,00 € in cash leaves 23,90 € to give back, and pressing
        // that button ends the payment.
        press(stage, "1", "Valider", "Valider", "50,00 €", "A rendre : 23,90 €");
        int printed = ticketCount();
        press(stage, "Menu", "Fermer la caisse");
        String report = tickets(printed, 1).get(0);
        // The discount covers both units together, 2 x 14.50 x 0.10 = 2,90 €, rather than one
        // unit's 1,45 €.
        assertTrue(report.contains("Réductions sur les articles: 2,90 €"), report);
    }

    @Test
    void synchroniseFetchesTheCatalogueAgainFromTheStoredAddress() throws Exception {
        Stage stage = till();
        // Starts from the stub catalogue, adds item 203 as a renamed copy of item 201, and gives
        // item 302 a new price of 4.8.
        JSONObject catalogue = new JSONObject(Files.readString(Paths.get("stubs", "catalogue.json")));
        JSONObject items = catalogue.getJSONObject("items");
        items.put("203", new JSONObject(items.getJSONObject("201").toString()).put("idItem", 203).put("name", "Glace vanille"));
        items.getJSONObject("302").put("price", 4.8);
        Path file = Paths.get("target", "catalogue-resync.json");
        Files.writeString(file, catalogue.toString());
        try {
            backOffice(file);
            // The current scene is kept so the wait can tell when a finished sync has set a new
            // SCENE_MAIN in its place.
            Scene main = stage.getScene();
            press(stage, "Menu", "Synchroniser");
            waitFor(() -> stage.getScene() == MainController.SCENE_MAIN && stage.getScene() != main);
            press(stage, "Desserts");
            // The copied item shows in the Desserts category, so the new catalogue reached the
            // screen.
            assertNotNull(find(stage.getScene().getRoot(), "Glace vanille"));

            // committed: the program stopped and started again reads the new price, and syncs
            // again on its new connection
            ConnectionDB.connection.close();
            // startApp(false) starts an app already set up, so the login below leads straight to
            // the till and reads the price from the database file.
            Stage again = startApp(false);
            press(again, "1", "2", "3", "Valider");
            assertEquals(4.8, ((Number) query("select PRICESELL from PRODUCTS where NAME = ?", "Bière pression 25cl")).doubleValue());
            Scene restarted = again.getScene();
            press(again, "Menu", "Synchroniser");
            waitFor(() -> again.getScene() == MainController.SCENE_MAIN && again.getScene() != restarted);

            // a server that has the request and has not answered yet leaves the window working
            backOffice(false);
            // A loopback ServerSocket on the back-office port, with a backlog of one, takes the
            // sync request and never writes a reply.
            try (ServerSocket silent = new ServerSocket(BackOfficeServer.PORT, 1, InetAddress.getLoopbackAddress())) {
                press(again, "Menu", "Synchroniser");
                try (Socket asked = silent.accept()) {
                    // The button is read on the FX thread while the accepted socket is still open,
                    // which is while the request is still unanswered.
                    assertEquals("Synchronisation en cours ....", onFx(() -> ((Button) again.getScene().lookup("#btn_sync")).getText()));
                }
            }
            // Once the silent socket is closed the request ends, and the button must return to its
            // idle text.
            waitFor(() -> "Synchroniser".equals(((Button) again.getScene().lookup("#btn_sync")).getText()));
        } finally {
            // Runs even when an assertion fails, so the back-office state set here does not carry
            // into later tests.
            backOffice(false);
        }
    }
}
