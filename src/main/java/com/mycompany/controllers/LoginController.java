/*
 * Collects a numeric PIN from an on-screen keypad and, when it matches the configured pin,
 * replaces the stage's scene with either the synchronisation screen or the main register screen.
 * initialize must run first because it supplies the stage and the DatalogicSystem that login
 * queries. The keypad methods keep the masked label and the hidden password string in step.
 */
package com.mycompany.controllers;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.utils.Utils;
import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicSystem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class LoginController {

    private Stage stage;
    private DatalogicSystem dlSystem;
    /**
     * Digits typed so far; the label shows one asterisk per digit instead.
     */
    private String password = "";

    @FXML
    Button btn_exit;
    @FXML
    Label labelPassword;

    public void initialize(Stage stage) {
        this.stage = stage;
        dlSystem = new DatalogicSystem(ConnectionDB.connection);
    }

    /**
     * Input stops at 7 digits; further presses change neither the label nor the password.
     */
    private void writeNumber(int code) {
        if (password.length() < 7) {
            labelPassword.setText(labelPassword.getText() + "*");
            password = password + code;
        }
    }

    public void select0() {
        writeNumber(0);
    }

    public void select1() {
        writeNumber(1);
    }

    public void select2() {
        writeNumber(2);
    }

    public void select3() {
        writeNumber(3);
    }

    public void select4() {
        writeNumber(4);
    }

    public void select5() {
        writeNumber(5);
    }

    public void select6() {
        writeNumber(6);
    }

    public void select7() {
        writeNumber(7);
    }

    public void select8() {
        writeNumber(8);
    }

    public void select9() {
        writeNumber(9);
    }

    /**
     * Only the label length is tested, which works because writeNumber grows the label and the
     * password together, one character each.
     */
    public void selectBack() {
        if (labelPassword.getText().length() > 0) {
            labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length() - 1));
            password = password.substring(0, password.length() - 1);
        }
    }

    /**
     * The PIN is read from the "pin" property with "123" as the fallback, and an empty entry never
     * logs in. A wrong PIN does nothing and keeps the typed digits. When checkSync returns 1 the
     * synchronisation screen is shown; any other value goes to the main screen, which also gets
     * app.css. Load or database errors are logged and the login screen stays.
     */
    public void login() {
        if (!password.isEmpty() && password.equals(AppConfig.props.getProperty("pin", "123"))) {
            try {
                int firstStart = dlSystem.checkSync();
                if (firstStart == 1) {
                    FXMLLoader loader
                            = new FXMLLoader(getClass().getResource("/fxml/synchronisation.fxml"));

                    Parent rootNode = (Parent) loader.load();
                    SynchronisationController controller = (SynchronisationController) loader.getController();

                    Scene scene
                            = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                    scene.getStylesheets().add("/styles/Styles.css");
                    controller.init(stage);
                    stage.setScene(scene);
                } else {
                    FXMLLoader loader
                            = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));

                    Parent rootNode = (Parent) loader.load();
                    MainController controller = (MainController) loader.getController();

                    Scene scene
                            = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                    scene.getStylesheets().add("/styles/Styles.css");
                    scene.getStylesheets().add("/styles/app.css");
                    controller.init(stage);
                    stage.setScene(scene);
                }
            } catch (IOException | SQLException ex) {
                Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
