/*
 * Tests the view that lists orders by day. It covers reprinting the receipt and kitchen ticket of
 * the selected order, duplicating an order back into the till basket, and moving between days.
 * Orders are first keyed in on the till. Then the Tickets button opens the list, and rows are
 * selected through its selection model on the FX thread before the print buttons are pressed.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.click;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.ticketCount;
import static com.brivevio.FxTest.tickets;
import static com.brivevio.FxTest.till;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.components.HBoxCell;
import com.brivevio.modeles.TicketInfoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PrintControllerTest {

    @Test
    void reprintsAndDuplicatesTheSelectedOrderOfTheDay() throws Exception {
        Stage stage = till();
        int before = ticketCount();
        // one order paid at table 7, one kept pending as take-away
        press(stage, "Plats", "Burger du port", "Desserts", "Tarte aux pommes", "N° Table", "7");
        click(stage, "#num_couvert");
        // 3 covers, then 20.4 typed on the keypad pays exactly the burger and tart, and Terminer
        // ends the order.
        press(stage, "3", "Valider", "Encaisser", "Valider", "2", "0", ".", "4", "Payer", "Terminer");
        press(stage, "Plats", "Moules frites", "Moules frites", "A Emporter", "En attente");
        // before is moved past the prints of these two orders, so later reads see only the
        // reprints.
        before += tickets(before, 3).size();

        press(stage, "Tickets");
        TableView<TicketInfoView> table = (TableView<TicketInfoView>) stage.getScene().lookup("#tableView");
        List<TicketInfoView> rows = table.getItems();
        // Sorting makes the check independent of row order; the take-away order has an empty table
        // and is still in progress.
        assertEquals(List.of("1|7|Terminée|20,40 €", "2||En cours|29,00 €"), rows.stream()
                .map(r -> r.getNumOrder() + "|" + r.getTableOrder() + "|" + r.getEtatOrder() + "|" + r.getTotalOrder()).sorted().toList());

        // nothing selected: nothing printed, the view stays
        press(stage, "Imprimer cuisine", "Imprimer ticket", "Dupliquer");
        // Selects the row of order 1, whichever position it holds.
        run(() -> table.getSelectionModel().select(rows.get(0).getNumOrder() == 1 ? 0 : 1));
        press(stage, "Imprimer ticket", "Imprimer cuisine");
        // The receipt comes first, then the kitchen ticket, which names the table and has no
        // tax-included total.
        List<String> printed = tickets(before, 2);
        assertEquals(2, printed.size());
        assertTrue(printed.get(0).contains("Ticket N°1 Caisse 1"));
        assertTrue(printed.get(0).contains("BURGER DU PORT") && printed.get(0).contains("TARTE AUX POMMES"));
        assertTrue(printed.get(0).contains("Total T.T.C.") && printed.get(0).contains("20,40 €"));
        assertTrue(printed.get(1).contains("Commande 1") && printed.get(1).contains("Table N° 7"));
        assertTrue(printed.get(1).contains("BURGER DU PORT") && !printed.get(1).contains("T.T.C."));

        // Selects the row of the pending take-away order 2.
        run(() -> table.getSelectionModel().select(rows.get(0).getNumOrder() == 2 ? 0 : 1));
        press(stage, "Dupliquer");
        Scene scene = stage.getScene();
        // Duplicating leaves the list and returns to the till, with the order's lines in the
        // basket.
        assertNull(scene.lookup("#tableView"));
        assertEquals("29,00 €", ((Button) scene.lookup("#btn_valid")).getText());
        List<HBoxCell> basket = ((ListView<HBoxCell>) ((GridPane) scene.lookup("#pane_list")).getChildren().get(0)).getItems();
        assertEquals(List.of("Moules frites 2.0 x 14.5"), basket.stream()
                .map(c -> c.getLine().getNameProduct() + " " + c.getLine().getUnit() + " x " + c.getLine().getPrice()).toList());
        // Duplicating prints nothing: the count still includes only the two reprints.
        assertEquals(before + 2, ticketCount());
    }

    @Test
    void previousAndNextMoveByDayAndRetourGoesBackToTheTill() throws Exception {
        Stage stage = till();
        press(stage, "Plats", "Moules frites", "A Emporter", "En attente", "Tickets");
        Scene scene = stage.getScene();
        Label day = (Label) scene.lookup("#jdate");
        TableView<?> table = (TableView<?>) scene.lookup("#tableView");
        Button previous = (Button) scene.lookup("#btn_previous_date");
        Button next = (Button) scene.lookup("#btn_next_date");
        assertEquals("Aujourd'hui", day.getText());
        assertEquals(1, table.getItems().size());
        // No day after today can be shown, so the next button is hidden.
        assertFalse(next.isVisible());

        // Fired on the FX thread; each press of previous moves back one day and reloads the table
        // for that day.
        run(previous::fire);
        assertEquals("Hier", day.getText());
        assertEquals(0, table.getItems().size());
        assertTrue(next.isVisible());
        run(previous::fire);
        // Two days back, the label becomes a dd/MM/yyyy date; 2 x 86400000 ms is two days.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 2 * 86400000L)), day.getText());
        run(next::fire);
        assertEquals("Hier", day.getText());
        run(next::fire);
        assertEquals("Aujourd'hui", day.getText());
        assertEquals(1, table.getItems().size());
        assertFalse(next.isVisible());

        // Retour leaves the list and shows the till again.
        press(stage, "Retour");
        assertNull(stage.getScene().lookup("#tableView"));
        assertNotNull(stage.getScene().lookup("#btn_valid"));
    }
}
