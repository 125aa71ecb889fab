/*
 * Tests the settings screen. Values typed and saved are written to tabletto.properties in the
 * user's home .gluon folder, under promo and name.tabletto. On returning through the menu, the
 * main screen's name label shows the new name, and a restarted app reads it back.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.run;
import static com.brivevio.FxTest.startApp;
import static com.brivevio.FxTest.till;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.Properties;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SettingControllerTest {

    @Test
    void savedSettingsGoToThePropertiesFileAndNameTheMainScreen() throws Exception {
        Stage stage = till();
        press(stage, "Menu", "Paramètres");
        // Both fields are filled on the FX thread before Enregistrer is pressed.
        run(() -> {
            ((TextField) stage.getScene().lookup("#promo")).setText("10");
            ((TextField) stage.getScene().lookup("#nom_tablette")).setText("Terrasse");
        });
        press(stage, "Enregistrer");
        Properties saved = new Properties();
        // The file is read with its own Properties rather than through AppConfig, so the check is
        // on what reached disk.
        try (Reader in = new FileReader(Paths.get(System.getProperty("user.home"), ".gluon", "tabletto.properties").toFile())) {
            saved.load(in);
        }
        assertEquals("10", saved.getProperty("promo"));
        assertEquals("Terrasse", saved.getProperty("name.tabletto"));

        press(stage, "Retour");
        assertSame(MenuController.VIEW_MENU, stage.getScene());
        press(stage, "Retour");
        assertSame(MainController.SCENE_MAIN, stage.getScene());
        assertEquals("Terrasse", ((Label) stage.getScene().lookup("#name_tabletto")).getText());

        // A fresh start must load the saved name from the file.
        Stage again = startApp(false);
        press(again, "1", "2", "3", "Valider");
        assertEquals("Terrasse", ((Label) again.getScene().lookup("#name_tabletto")).getText());
    }
}
