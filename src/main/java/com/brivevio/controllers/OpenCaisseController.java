/*
 * Opens the register and goes straight to the till. init creates the system data-access object
 * over the shared connection, and open stores the opening through it, then builds a new main
 * scene, puts it in MainController.SCENE_MAIN and shows it.
 */
package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * FXML Controller class
 *
 */
public class OpenCaisseController {

    private DatalogicSystem dlSystem;

    public void init() {
        dlSystem = new DatalogicSystem(ConnectionDB.connection);
    }

    public void open() {
        try {
            // If storing the opening fails the error is only logged and the screen stays as it is;
            // calling open before init throws NullPointerException.
            dlSystem.openCaisse();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
            Parent rootNode = loader.load();
            MainController controller = (MainController) loader.getController();
            MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
            MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
            controller.init(MainApp.stageMain);
            MainApp.stageMain.setScene(MainController.SCENE_MAIN);

        } catch (SQLException | IOException ex) {
            Logger.getLogger(OpenCaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
