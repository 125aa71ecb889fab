/*
 * JavaFX entry point: main calls launch, and start first runs initApp to open a database
 * connection and load AppConfig. start then loads the login FXML, wraps it in a scene sized by
 * Utils.getSize with the shared stylesheet, and stores that scene in VIEW_LOGIN. Finally it gives
 * the stage to LoginController and shows it.
 */
package com.mycompany.mavenproject1;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.controllers.LoginController;
import com.mycompany.utils.Utils;
import com.brivevio.config.AppConfig;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {
    /**
     * Null until start has run; each call to start replaces it with a new login scene.
     */
    public static Scene VIEW_LOGIN;
    private ConnectionDB connection;
    
    @Override
    public void start(Stage primaryStage) throws Exception {
        
        // initApp logs and swallows its failures, so the login screen still opens when the
        // database or the config could not be set up.
        initApp();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
        Parent rootNode = (Parent) loader.load();
        // getController returns the controller only after load() has run, which is why this comes
        // after the load.
        LoginController controller = (LoginController) loader.getController();
        
        VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
        
        // The controller gets the stage before it is shown.
        controller.initialize(primaryStage);
        
        primaryStage.setTitle("Procaisse");
        primaryStage.setScene(VIEW_LOGIN);
        primaryStage.show();
    }

    /**
     * Launches the JavaFX application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
    private void initApp() {    
        try {
            connection = new ConnectionDB();
            // The returned connection is not kept; the call is made for its side effects and to
            // surface connection errors here.
            connection.getConnection(); 
            AppConfig.init();
        } catch (ClassNotFoundException | SQLException | IOException ex) {
            Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
}
