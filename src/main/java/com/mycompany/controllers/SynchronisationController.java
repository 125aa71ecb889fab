/*
 * Downloads an item list as JSON from the host typed into ip_address, saves it through
 * DatalogicItems, then replaces the stage's scene with the main view. init must run first, because
 * it stores the stage and builds dlItems on the shared ConnectionDB.connection. synchronisation
 * does the network, parsing, database and FXML work on a new background thread. On success the
 * scene switch is posted to the JavaFX thread. On failure text_sync shows a connection error for
 * an IOException or the database message for an SQLException.
 */
package com.mycompany.controllers;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.parser.CarteParser;
import com.mycompany.utils.Utils;
import com.brivevio.dao.DatalogicItems;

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

public class SynchronisationController {

    private Stage stage;
    private DatalogicItems dlItems;
    @FXML
    TextField ip_address;
    @FXML
    Label text_sync;

    /**
     * Must be called before synchronisation, which uses both stage and dlItems.
     */
    public void init(final Stage stage) {
        this.stage = stage;
        dlItems = new DatalogicItems(ConnectionDB.connection);
    }

    public void synchronisation() {

        // Only completely empty text is rejected; in that case no thread starts and the label
        // keeps its text.
        if (!ip_address.getText().isEmpty()) {
            text_sync.setText("Synchronisaton en cours ....");
            Runnable syncTask = new Runnable() {
                @Override
                public void run() {
                    // The download, parsing and save run on this thread; text_sync and stage are
                    // only touched on the JavaFX thread, through Platform.runLater.
                    try {
                        // The typed text becomes the host part of the URL, while the port 9095 and
                        // the path are fixed.
                        String url_base = "http://" + ip_address.getText() + ":9095/items/list";
                        URL url = new URL(url_base);
                        URLConnection urlConn = url.openConnection();
                        InputStream inputStream = urlConn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        StringBuilder response = new StringBuilder();
                        String sResponse;
                        // This try-with-resources closes the buffered reader, and with it the
                        // underlying stream, once reading ends.
                        try (bufferedReader) {
                            // readLine drops line breaks, so the lines are joined with nothing
                            // between them, which is harmless for JSON.
                            while ((sResponse = bufferedReader.readLine()) != null) {
                                response = response.append(sResponse);
                            }
                        }
                        String responseText = response.toString();
                        // The whole body must parse as one JSON object.
                        JSONObject data = new JSONObject(responseText);
                        Object[] result = CarteParser.parseCategories(data);
                        // The data is persisted before the view is loaded, so it stays saved if
                        // the FXML load below fails.
                        dlItems.persistGlobal(result);
                        // loader.load can also throw IOException, which lands in the same catch as
                        // network errors and shows the connection message.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                        Parent rootNode = loader.load();
                        MainController controller = loader.getController();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                scene.getStylesheets().add("/styles/Styles.css");
                                scene.getStylesheets().add("/styles/app.css");
                                // The main controller receives the stage before the scene is
                                // swapped in.
                                controller.init(stage);
                                stage.setScene(scene);
                            }
                        });
                    } catch (IOException ex) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                text_sync.setText("erreur de connexion ....");
                            }
                        });
                        Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SQLException ex) {
                        // A database failure shows its message in place of the in-progress text.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                text_sync.setText(ex.getMessage());
                            }
                        });
                        Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            };
            // Each call starts a separate thread, so repeated presses run several synchronisations
            // side by side.
            new Thread(syncTask).start();
        }
    }

}
