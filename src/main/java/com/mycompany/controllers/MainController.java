/*
 * Hosts the application's shell: a clock, a back button, a logout button and a pane that shows one
 * view at a time. init starts the clock and loads the register view, whose root is kept as
 * VIEW_MAIN and whose controller gets a reference back to this class. Other screens swap content
 * through loadView and return with back. logout rebuilds the login scene on the same stage and
 * stops the clock.
 */
package com.mycompany.controllers;

import com.mycompany.mavenproject1.MainApp;
import com.mycompany.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class MainController {

    private Stage stage;
    private Timer m_timer;
    /**
     * Root of the register view loaded by loadCaisse; back and getVIEW_MAIN callers return to it.
     */
    private Parent VIEW_MAIN;
    public Parent rootSuiviOrder;
    public CaisseController VIEW_CAISSE;
    public SuiviOrderController suiviController;

    @FXML
    Button btn_back;
    @FXML
    Button btn_logout;
    @FXML
    GridPane last_pane;
    @FXML
    Label label_time;

    /**
     * The stage must be the one showing this controller, because logout later swaps its scene.
     */
    public void init(Stage stage) {
        this.stage = stage;
        Image imageUser
                = new Image(getClass().getResourceAsStream("/images/user_xhdpi.png"));
        Image imageBack
                = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
        btn_back.setGraphic(new ImageView(imageBack));
        btn_logout.setGraphic(new ImageView(imageUser));
        m_timer = new Timer(true);
        // Refreshes the clock every second, starting immediately, until logout. Timer runs on its
        // own daemon thread, so the label update is posted to the JavaFX thread through
        // Platform.runLater.
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");
                        Date now = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(now);
                        cal.add(Calendar.DATE, -1);
                        label_time.setText(dateFormattertime.format(now));
                    }
                });
            }
        }, 0L, 1000L);
        loadCaisse();
    }

    /**
     * Loads the register view from FXML, keeps both its root and its controller, and shows it in
     * the content pane. The controller's init runs before loadView, passing this instance so it
     * can call back into loadView and getVIEW_MAIN.
     */
    public void loadCaisse() {
        try {
            FXMLLoader loader = new FXMLLoader();

            VIEW_MAIN
                    = (Parent) loader.load(getClass().getResourceAsStream(
                                    "/fxml/view_caisse.fxml"));
            VIEW_CAISSE = (CaisseController) loader.getController();
            Scene scene
                    = new Scene(VIEW_MAIN, Utils.getSize().getWidth(),
                            Utils.getSize().getHeight() * 0.9);
            scene.getStylesheets().add("/styles/Styles.css");
            VIEW_CAISSE.init(this, stage);
            loadView(VIEW_MAIN, true);
        } catch (IOException e) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, e);
            // With no register view to go back to, the back button stays hidden.
            btn_back.setVisible(false);
            Utils.showPopupMessage(e.getMessage(), stage);
        }
    }

    /**
     * The pane holds one view at a time: its children are cleared before the new view is added.
     * Passing true hides the back button, as is done for the register view itself.
     */
    public void loadView(Parent view, boolean hideBtnBack) {
        if (hideBtnBack) {
            btn_back.setVisible(false);
        } else {
            btn_back.setVisible(true);
        }
        last_pane.getChildren().clear();
        last_pane.getChildren().add(view);
    }

    /**
     * Same effect as loadView(VIEW_MAIN, true).
     */
    public void back() {
        btn_back.setVisible(false);
        last_pane.getChildren().clear();
        last_pane.getChildren().add(VIEW_MAIN);
    }

    /**
     * The new login scene is also stored in MainApp.VIEW_LOGIN. The timer is cancelled only after
     * the scene switch succeeds; if loading throws, the error is logged and the clock keeps
     * running on the current screen.
     */
    public void logout() {
        try {

            FXMLLoader loader
                    = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));

            Parent rootNode = (Parent) loader.load();
            LoginController controller = (LoginController) loader.getController();
            MainApp.VIEW_LOGIN
                    = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MainApp.VIEW_LOGIN
                    .getStylesheets().add("/styles/Styles.css");
            controller.initialize(stage);
            stage.setScene(MainApp.VIEW_LOGIN);
            m_timer.cancel();

        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return the VIEW_MAIN
     */
    public Parent getVIEW_MAIN() {
        return VIEW_MAIN;
    }

    /**
     * @param mainView the VIEW_MAIN to set
     */
    public void setVIEW_MAIN(Parent mainView) {
        this.VIEW_MAIN = mainView;
    }

    /**
     * @return the VIEW_CAISSE
     */
    public CaisseController getVIEW_CAISSE() {
        return VIEW_CAISSE;
    }

    /**
     * @return the rootSuiviOrder
     */
    public Parent getRootSuiviOrder() {
        return rootSuiviOrder;
    }

    /**
     * @param root the rootSuiviOrder to set
     */
    public void setRootSuiviOrder(Parent root) {
        this.rootSuiviOrder = root;
    }

    /**
     * @return the suiviController
     */
    public SuiviOrderController getSuiviController() {
        return suiviController;
    }

    /**
     * @param controller the suiviController to set
     */
    public void setSuiviController(SuiviOrderController controller) {
        this.suiviController = controller;
    }
}
