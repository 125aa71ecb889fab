/*
 * Drives the login screen of a freshly started app through its on-screen keypad and checks where
 * each PIN leads. A wrong code keeps the login scene. The accepted code opens a view holding the
 * ip_address field. A pin property set in AppConfig takes the place of 123.
 */
package com.brivevio.controllers;

import static com.brivevio.FxTest.press;
import static com.brivevio.FxTest.startApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brivevio.config.AppConfig;
import com.brivevio.protabletto.MainApp;

import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LoginControllerTest {

    @Test
    void firstStartPin123OpensSynchronisationAndWrongPinStays() throws Exception {
        Stage stage = startApp(true);
        assertEquals("Tabletto 1.1", stage.getTitle());

        // 124 is not the accepted code, so Valider leaves the login scene in place.
        press(stage, "1", "2", "4", "Valider");
        assertSame(MainApp.VIEW_LOGIN, stage.getScene());

        // Effacer removes only the last digit: 12 then 3 gives three typed characters, shown
        // masked as asterisks, and that 123 is accepted below.
        press(stage, "Effacer", "3");
        Label typed = (Label) stage.getScene().lookup("#labelPassword");
        assertEquals("***", typed.getText());
        press(stage, "Valider");
        assertNotNull(stage.getScene().lookup("#ip_address"));
    }

    @Test
    void thePinSettingReplaces123() throws Exception {
        Stage stage = startApp(true);
        // The setting is read when Valider is pressed, so changing it after the app has started is
        // enough.
        AppConfig.props.setProperty("pin", "4711");
        press(stage, "1", "2", "3", "Valider");
        assertSame(MainApp.VIEW_LOGIN, stage.getScene());
        // Three Effacer presses clear the three digits of 123 before the new code is typed.
        press(stage, "Effacer", "Effacer", "Effacer", "4", "7", "1", "1", "Valider");
        assertNotNull(stage.getScene().lookup("#ip_address"));
    }
}
