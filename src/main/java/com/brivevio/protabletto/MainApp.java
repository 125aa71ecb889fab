/*
 * Starts the JavaFX application: it opens the database and loads configuration, then shows the
 * login screen sized to the primary screen. The stage is published in a static field so code
 * without a window reference, such as the printer popups, can anchor messages to it.
 */
package com.brivevio.protabletto;

import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.LoginController;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * JavaFX App
 */
public class MainApp extends Application {

    private ConnectionDB connection;
    public static AppConfig config;
    public static Scene VIEW_LOGIN;
    /**
     * Null until start runs; Utils.showPopupMessage callers pass it as the popup owner.
     */
    public static Stage stageMain;

    @Override
    public void start(Stage stage) throws Exception {
        // Runs before stageMain is assigned; a database or config failure is only logged, and the
        // login screen still loads.
        initApp();
        stageMain = stage;
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
        Parent rootNode = loader.load();
        LoginController controller = loader.getController();

        // Full screen bounds on desktop, visual bounds elsewhere, as chosen by Utils.getSize.
        VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
        // Called after the scene is built but before the stage is shown, so the controller gets
        // the stage it will switch scenes on.
        controller.initialize(stage);

        stage.setTitle("Tabletto " + Utils.SOFT_VERSION);
        stage.setScene(VIEW_LOGIN);
        stage.show();

    }

    public static void main(String[] args) {
        launch(args);
    }

    private void initApp() {
        try {
            connection = new ConnectionDB();
            connection.getConnection();
            AppConfig.init();
        } catch (ClassNotFoundException | SQLException | IOException ex) {
            Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
