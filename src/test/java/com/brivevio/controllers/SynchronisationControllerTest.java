/*
 * Checks the synchronisation window end to end: each test drives the JavaFX stage through the
 * FxTest helpers, presses its buttons, and then reads the local database with SQL to see what the
 * sync stored or left alone. The tests share that database and the back-office port, so the second
 * test restores the back office in a finally block, and the third needs nothing else listening on
 * BackOfficeServer.PORT when it opens its own socket there.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.backOffice;
import static com.brivevio.FxTest.find;
import static com.brivevio.FxTest.onFx;
import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.query;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.startApp;
import static com.brivevio.FxTest.till;
import static com.brivevio.FxTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.modeles.Category;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import standins.BackOfficeServer;

class SynchronisationControllerTest {

    @Test
    void syncStoresTheCatalogueAndOpensTheTill() throws Exception {
        Stage stage = till();
        assertEquals(3, ((Number) query("select count(*) from CATEGORIES")).intValue());
        assertEquals(7, ((Number) query("select count(*) from PRODUCTS")).intValue());
        // Only sizes whose web reference differs from their size name are counted, and the
        // margherita must have two of them.
        assertEquals(2, ((Number) query("select count(*) from PRODUCTS_SIZE where PRODUCT = "
                + "(select ID from PRODUCTS where NAME = 'Pizza margherita') and REF_WEB <> NAME_SIZE")).intValue());
        assertEquals("Réseau", query("select TYPE from PRINTER where NAME = 'imprimante caisse'"));
        assertEquals("Brasserie du Port", query("select COMPANY from MARQUE_NFC"));
        // The address used for the sync is kept as the master address.
        assertEquals("127.0.0.1", query("select IP_MASTER from APPLICATION"));

        press(stage, "Desserts");
        assertNotNull(find(stage.getScene().getRoot(), "Tarte aux pommes"));

        // a later login goes straight to the till
        Stage again = startApp(false);
        // Once a sync has succeeded, the same PIN leads to the main till scene instead of the sync
        // window.
        press(again, "1", "2", "3", "Valider");
        assertSame(MainController.SCENE_MAIN, again.getScene());
    }

    @Test
    void syncedCategoryKeepsItsMenuItemAndDiscountFlagAndSizesNameTheirItem() throws Exception {
        // the sample catalogue with its first category, Plats, under discount, and its first item,
        // Moules frites in Plats, a menu
        Path catalogue = Paths.get("target", "catalogue-discount.json");
        // replaceFirst changes only the first occurrence of each flag, and the result goes to a
        // file under target so the shared stubs catalogue stays as it is.
        Files.writeString(catalogue, Files.readString(Paths.get("stubs", "catalogue.json"))
                .replaceFirst("\"apply_discount\": false", "\"apply_discount\": true")
                .replaceFirst("\"is_menu\": false", "\"is_menu\": true"));
        backOffice(catalogue);
        try {
            till();
        } finally {
            // Runs even when till() fails, so later tests are not served the changed catalogue.
            backOffice(false);
        }
        Category plats = new DatalogicItems(ConnectionDB.connection).getCategories().stream()
                .filter(c -> "Plats".equals(c.getName())).findFirst().get();
        assertTrue(plats.isApply_discount());
        // Plats is found by name rather than by a fixed ID, and it must hold three products.
        assertEquals(3, ((Number) query("select count(*) from PRODUCTS where CATEGORY = ?", plats.getId())).intValue());
        assertEquals(2, ((Number) query("select count(*) from PRODUCTS_SIZE where REF_WEB = '103'")).intValue());
    }

    @Test
    void emptyAddressDoesNothingAndAServerDownShowsTheError() throws Exception {
        // Starting with true leads, after the PIN, to the sync scene, which holds the status label
        // and the address field.
        Stage stage = startApp(true);
        press(stage, "1", "2", "3", "Valider");
        Scene sync = stage.getScene();
        Label status = (Label) sync.lookup("#text_sync");
        String before = status.getText();
        press(stage, "Synchroniser");
        // With the address field empty, pressing the button leaves the status text unchanged.
        assertEquals(before, status.getText());

        backOffice(false);
        run(() -> ((TextField) sync.lookup("#ip_address")).setText("127.0.0.1"));
        press(stage, "Synchroniser");
        waitFor(() -> "erreur de connexion ....".equals(status.getText()));
        assertSame(sync, stage.getScene());
        // A failed sync keeps FIRST_START at 1 and the sync scene on screen.
        assertEquals(1, ((Number) query("select FIRST_START from APPLICATION")).intValue());

        // a server that has the request and has not answered yet leaves the window working
        try (ServerSocket silent = new ServerSocket(BackOfficeServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            // This socket accepts the connection but never replies, so the request stays open.
            press(stage, "Synchroniser");
            try (Socket asked = silent.accept()) {
                // Reading the label through onFx while the request is open shows that the JavaFX
                // thread is not blocked waiting for the reply.
                assertEquals("Synchronisaton en cours ....", onFx(status::getText));
            }
        }
        // Closing the silent socket ends the request, and the window then shows the connection
        // error.
        waitFor(() -> "erreur de connexion ....".equals(status.getText()));
    }
}
