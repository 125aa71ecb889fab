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

import org.json.JSONException;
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
            // The view stays disabled while the sync runs, so that no second sync starts on the
            // same DAO before the first ends.
            text_sync.getScene().getRoot().setDisable(true);

            Runnable syncTask = new Runnable() {
                @Override
                public void run() {
                    // The request, parsing and database write run on this thread, so the window
                    // keeps responding. The labels and the scene change are posted to the JavaFX
                    // application thread, the only one allowed to change them.
                    try {
                        // The typed value is used as the host. Port 9095 and path /items/list are
                        // fixed.
                        String url_base = "http://" + ip_address.getText() + ":9095/items/list";
                        URL url = new URL(url_base);
                        // read the output from the server
                        URLConnection urlConn = url.openConnection();
                        InputStream inputStream = urlConn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                        String sResponse;
                        StringBuilder response = new StringBuilder();
                        // readLine drops line breaks, so the lines are joined without separators
                        // before JSON parsing. The reader and the stream under it are closed
                        // after the read, whether it ends or fails.
                        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
                            while ((sResponse = bufferedReader.readLine()) != null) {
                                response.append(sResponse);
                            }
                        }
                        JSONObject data = new JSONObject(response.toString());

                        Object[] result = CarteParser.parseCategories(data);
                        // The address is stored together with the parsed catalogue.
                        dlItems.persistGlobal(result, ip_address.getText());

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                                    Parent rootNode = loader.load();
                                    MainController controller = loader.getController();
                                    // SCENE_MAIN is static and is replaced on each successful sync.
                                    MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                                    controller.init(stage);
                                    stage.setScene(MainController.SCENE_MAIN);
                                } catch (IOException ex) {
                                    text_sync.setText("erreur de connexion ....");
                                    text_sync.getScene().getRoot().setDisable(false);
                                    Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });

                    } catch (IOException | JSONException ex) {
                        // On a network or read error, or a body that is not JSON, the stage stays
                        // on this screen with an error message. A database error shows its own
                        // message instead.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                text_sync.setText("erreur de connexion ....");
                                text_sync.getScene().getRoot().setDisable(false);
                            }
                        });
                        Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SQLException ex) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                text_sync.setText(ex.getMessage());
                                text_sync.getScene().getRoot().setDisable(false);
                            }
                        });
                        Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            };
            // A daemon thread, so that a server that never answers does not keep the program
            // running once its window is closed.
            Thread thread = new Thread(syncTask);
            thread.setDaemon(true);
            thread.start();
        }
    }
}
