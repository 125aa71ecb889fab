/*
 * Drives the till screen through its real controls. Each test starts on a fresh database
 * synchronised with the sample catalogue, presses buttons by their text, then checks the basket
 * rows, the total shown on the validation button, rows in the database, and the kitchen tickets
 * the printer receives.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.click;
import static com.brivevio.FxTest.find;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.query;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.ticketCount;
import static com.brivevio.FxTest.tickets;
import static com.brivevio.FxTest.till;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.components.HBoxCell;
import com.brivevio.config.AppConfig;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class CaisseControllerTest {

    /**
     * The rows of the basket, each as the texts of its labels and its row.
     */
    private static List<HBoxCell> basket(Stage stage) {
        // The basket list is found by its style class, and its live items are returned.
        return ((ListView<HBoxCell>) stage.getScene().lookup(".list-view-basket")).getItems();
    }

    /**
     * Returns the first basket row containing a labelled control with exactly this text, or null
     * if none does.
     */
    private static HBoxCell row(Stage stage, String label) {
        for (HBoxCell row : basket(stage)) {
            if (find(row, label) != null) {
                return row;
            }
        }
        return null;
    }

    private static String total(Stage stage) {
        // The order total is read from the text of the validation button.
        return ((Button) stage.getScene().lookup("#btn_valid")).getText();
    }

    @Test
    void pendingOrderIsSavedWithItsNumberAndSentToTheKitchen() throws Exception {
        Stage stage = till();
        // Pressing the same product twice raises that row's quantity instead of adding a row,
        // hence two rows.
        press(stage, "Plats", "Moules frites", "Burger du port", "Moules frites");
        assertEquals(2, basket(stage).size());
        assertNotNull(row(stage, "2 x Moules frites"));
        assertNotNull(row(stage, "1 x Burger du port"));
        assertEquals("42,90 €", total(stage));

        // A 10 % order discount on 42.90 takes off 4.29, leaving 38.61.
        press(stage, "Remise", "Pourcentage", "1", "0", "Valider");
        assertEquals("38,61 €", total(stage));
        press(stage, "Faire suivre", "Desserts", "Tarte aux pommes");

        press(stage, "N° Table", "Valider");
        assertNotNull(stage.getScene().lookup("#num_couvert"));
        // The first digit goes to the table field; the guests field takes focus only on a mouse
        // click, so it is clicked before 2 is typed.
        press(stage, "5");
        click(stage, "#num_couvert");
        press(stage, "2", "Valider");
        assertEquals("Table  5", ((Button) stage.getScene().lookup("#btn_table")).getText());

        // Tickets printed so far are counted first, so that tickets(printed, 1) reads only the one
        // sent for this order.
        int printed = ticketCount();
        press(stage, "En attente");
        assertEquals("pending", query("select STATUS from TICKETS where NUMERO_ORDER = 1"));
        assertEquals(5, ((Number) query("select T.NUMBER from TICKETS K join TABLES T on K.ID_TABLE = T.ID")).intValue());
        assertEquals(2, ((Number) query("select COUVERTS from TICKETS")).intValue());
        assertEquals(4, ((Number) query("select count(*) from TICKETLINES")).intValue());
        assertEquals(2.0, ((Number) query("select UNITS from TICKETLINES where PRODUCT = 1")).doubleValue());
        // Saving order 1 moves the stored next order number to 2, and the basket is emptied, so
        // the total shows 0.
        assertEquals(2, ((Number) query("select ORDERNUMBER from ORDER_NUMBER")).intValue());
        assertEquals("0,00 €", total(stage));

        String kitchen = tickets(printed, 1).get(0);
        assertTrue(kitchen.contains("Commande 1"));
        assertTrue(kitchen.contains("Couverts 2"));
        int burger = kitchen.indexOf("1 X BURGER DU PORT");
        int course = kitchen.indexOf("Faire Suivre");
        int tart = kitchen.indexOf("1 X TARTE AUX POMMES");
        // The kitchen ticket must list the dishes, then the course separator, then the dessert.
        assertTrue(kitchen.contains("2 X MOULES FRITES") && burger > 0 && course > burger && tart > course, kitchen);
    }

    @Test
    void emptyTableNumberIsRefused() throws Exception {
        Stage stage = till();
        // Validating with no digit typed must keep the table field on screen and create no table.
        press(stage, "Plats", "Moules frites", "N° Table", "Valider");
        assertNotNull(stage.getScene().lookup("#num_table"));
        assertEquals(0, ((Number) query("select count(*) from TABLES")).intValue());
    }

    @Test
    void takeAwayPromoLineDiscountAndOrderDiscountMakeTheTotal() throws Exception {
        Stage stage = till();
        // The promo is set before the items are added, so that they take it.
        AppConfig.props.setProperty("promo", "10");
        press(stage, "A Emporter", "Plats", "Moules frites", "Pizza margherita");
        // the promo applies to the item that allows it: 14.50 - 10 % + 11.00
        assertEquals("24,05 €", total(stage));
        assertNotNull(row(stage, " Promotion 10%"));

        // A fixed 2.00 order discount takes 24.05 to 22.05.
        press(stage, "Remise", "Somme", "2", "Valider");
        assertEquals("22,05 €", total(stage));
        HBoxCell orderDiscount = row(stage, "Promotion globale");
        // The row's button must be fired on the JavaFX thread; removing the order discount
        // restores 24.05 and the row.
        run(() -> orderDiscount.getButton().fire());
        assertEquals("24,05 €", total(stage));
        assertEquals(null, row(stage, "Promotion globale"));
    }
}
