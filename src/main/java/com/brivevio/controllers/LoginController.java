/*
 * Handles the PIN pad shown at start-up. Digit buttons build a PIN of at most 7 digits and show
 * one asterisk per digit. login compares the PIN with the configured one and then picks the next
 * screen from database state: the synchronisation screen on a first start, the till if it is open,
 * and the till-opening screen otherwise. initialize(stage) must run before login, because it sets
 * the stage and creates the DatalogicSystem over the shared ConnectionDB connection. AppConfig
 * must also be initialised, since login reads its props.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.utils.Utils;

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

    @FXML
    Label labelPassword;
    @FXML
    Button btn_exit;
    private Stage stage;
    /**
     * Holds the real digits, while the label holds only asterisks. The two always grow and shrink
     * together, which selectBack relies on.
     */
    private String password = "";
    private DatalogicSystem dlSystem;

    public LoginController() {

    }

    public void initialize(Stage stage) {
        this.stage = stage;
        dlSystem = new DatalogicSystem(ConnectionDB.connection);
    }

    private void writeNumber(int numberClick) {
        // Caps the PIN at 7 digits; an eighth press is ignored.
        if (password.length() < 7) {
            labelPassword.setText(labelPassword.getText() + "*");
            password += numberClick;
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

    public void selectBack() {
        // Checking only the label's length is enough because it always has the same length as
        // password. Both lose their last character, and an empty entry does nothing.
        if (labelPassword.getText().length() > 0) {
            labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length() - 1));
            password = password.substring(0, password.length() - 1);
        }
    }

    /**
     * The PIN is the "pin" setting of tabletto.properties, 123 when unset. A wrong or empty PIN
     * does nothing: no message, and the typed digits stay.
     */
    public void login() {
        if (!password.isEmpty()) {
            if (password.equals(AppConfig.props.getProperty("pin", "123"))) {
                try {
                    // A result of 1 means a first start and leads to synchronisation. Any other
                    // value goes on to the open-till check.
                    int firstStart = dlSystem.checkSync();
                    if (firstStart == 1) {
                        loadViewSync();
                    } else {      
                        if (dlSystem.isOpen()) {
                            loadViewCaisse();
                        } else {
                            loadViewOpenCaisse();
                        }
                    }

                } catch (IOException | SQLException ex) {
                    Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * This scene gets only Styles.css, while the till and opening scenes also get app.css.
     */
    private void loadViewSync() throws IOException {       
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/synchronisation.fxml"));
        Parent rootNode = loader.load();
        SynchronisationController controller = (SynchronisationController) loader.getController();
        Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        scene.getStylesheets().add("/styles/Styles.css");
        controller.init(stage);
        stage.setScene(scene);
    }

    private void loadViewCaisse() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
        Parent rootNode = loader.load();
        MainController controller = (MainController) loader.getController();
        // The till scene is kept in the static MainController.SCENE_MAIN, not in a local variable
        // like the other two scenes.
        MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
        MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
        controller.init(stage);
        stage.setScene(MainController.SCENE_MAIN);
    }

    private void loadViewOpenCaisse() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_open.fxml"));
        Parent rootNode = loader.load();
        OpenCaisseController controller = (OpenCaisseController) loader.getController();     
        Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        scene.getStylesheets().add("/styles/Styles.css");
        scene.getStylesheets().add("/styles/app.css");
        controller.init();
        stage.setScene(scene);
    }
}
