package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.parser.CarteParser;
import com.brivevio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * Downloads the item catalogue from another device on the network, stores it locally, then
 * replaces the window with the main view.
 */
public class SynchronisationController {

    /**
     * fenêtre de base
     */
    private Stage stage;

    /**
     * couche DAO pour les items
     */
    private DatalogicItems dlItems;

    @FXML
    TextField ip_address;

    @FXML
    Label text_sync;

    public SynchronisationController() {
    }

    public void init(Stage stage) {
        this.stage = stage;
        this.dlItems = new DatalogicItems(ConnectionDB.connection);
    }

    public void synchronisation() {
        // With an empty address field, nothing happens.
        if (!ip_address.getText().isEmpty()) {
            // On envoie un message 
            text_sync.setText("Synchronisaton en cours ....");

            Runnable o = new Runnable() {
                @Override
                public void run() {
                    // The new thread only queues this block on the JavaFX application thread. So
                    // the request, parsing, database write and scene change all run there, where
                    // changing the labels and the stage is allowed.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The typed value is used as the host. Port 9095 and path
                                // /items/list are fixed.
                                String url_base = "http://" + ip_address.getText() + ":9095/items/list";
                                URL url = new URL(url_base);
                                // read the output from the server
                                URLConnection urlConn = url.openConnection();
                                InputStream inputStream = urlConn.getInputStream();
                                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                                BufferedReader reader1 = new BufferedReader(reader);
                                String sResponse;
                                StringBuilder s = new StringBuilder();
                                // readLine drops line breaks, so the lines are joined without
                                // separators before JSON parsing.
                                while ((sResponse = reader1.readLine()) != null) {
                                    s = s.append(sResponse);
                                }
                                String s1 = s.toString();
                                JSONObject data = new JSONObject(s1);

                                Object[] result = CarteParser.parseCategories(data);
                                // The address is stored together with the parsed catalogue.
                                dlItems.persistGlobal(result, ip_address.getText());

                                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                                Parent rootNode = (Parent) loader.load();
                                MainController controller = loader.<MainController>getController();
                                // SCENE_MAIN is static and is replaced on each successful sync.
                                MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                                MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                                controller.init(stage);
                                stage.setScene(MainController.SCENE_MAIN);

                            } catch (IOException ex) {
                                // On a network or read error, the stage stays on this screen with
                                // an error message. A database error shows its own message
                                // instead.
                                text_sync.setText("erreur de connexion ....");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SQLException ex) {
                                text_sync.setText(ex.getMessage());
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                }
            };
            new Thread(o).start();
        }
    }
}
