/*
 * Acts as the shell of the till screen: a header with back, menu and logout buttons and the
 * tablet's name, plus a content area (last_pane) that shows one pane at a time through loadView.
 * init loads the till view once and keeps its pane in VIEW_MAIN and its controller in VIEW_CAISSE.
 * Dialog controllers such as the discount and cancel ones return to the till through these. The
 * order-tracking pane and its controller are handed in from outside through setters. logout and
 * loadMenu replace the whole scene instead of the content area.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class MainController {

    /**
     * These fields are public and are also exposed through getters, so other code can reach them
     * either way.
     */
    public CaisseController VIEW_CAISSE;
    public Pane rootSuiviOrder;
    public SuiviOrderController suiviController;
    private Stage stage;
    private Pane VIEW_MAIN;
    @FXML
    GridPane last_pane;
    @FXML
    Button btn_back;
    @FXML
    Button btn_menu;
    @FXML
    Button btn_logout;
    @FXML
    Label name_tabletto;
    private Timer m_timer;
    public static Scene SCENE_MAIN;

    public MainController() {

    }

    /**
     * Must run once after the FXML is loaded. It reads AppConfig.props, so AppConfig.init must
     * already have run.
     */
    public void init(Stage stage) {
        this.stage = stage;
        // load images on buttons
        Image imageUser = new Image(getClass().getResourceAsStream("/images/user_xhdpi.png"));
        Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
        Image imageSetting = new Image(getClass().getResourceAsStream("/images/menu.png"));
        btn_menu.setGraphic(new ImageView(imageSetting));
        btn_back.setGraphic(new ImageView(imageBack));
        btn_logout.setGraphic(new ImageView(imageUser));
        // The name is shown only when name.tabletto is set. Otherwise the label keeps the text
        // from the FXML.
        if (AppConfig.props.get("name.tabletto") != null) {
            name_tabletto.setText(AppConfig.props.get("name.tabletto").toString());
        }
        loadCaisse();

    }

    public void loadCaisse() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_caisse.fxml"));
            VIEW_MAIN = loader.load();
            // The till view is sized to the full screen width and 90% of the screen height.
            VIEW_MAIN.setPrefHeight(Utils.getSize().getHeight()*0.9);
            VIEW_MAIN.setPrefWidth(Utils.getSize().getWidth());          
            VIEW_CAISSE = (CaisseController) loader.getController();
            Scene scene = new Scene(VIEW_MAIN, Utils.getSize().getWidth(), Utils.getSize().getHeight()*0.9);
            scene.getStylesheets().add("/styles/Styles.css");
            // The till controller gets this shell, so it can switch views and reach the other
            // controllers.
            VIEW_CAISSE.init(this, stage);
            loadView(VIEW_MAIN, true);          
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
            // With no till view to go back to, the back button stays hidden.
            btn_back.setVisible(false);
            Utils.showPopupMessage(ex.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Shows the given pane in the content area.
     *
     * @param view
     * @param hideBtnBack
     */
    public void loadView(Pane view, boolean hideBtnBack) {
        // Passing true hides the back button, as for the till view, which is the home view. The
        // cancel dialog passes false for the order-tracking view, so back is offered there.
        if (hideBtnBack) {
            btn_back.setVisible(false);
        } else {
            btn_back.setVisible(true);

        }
        // Clearing first keeps exactly one view in the content area.
        last_pane.getChildren().clear();
        last_pane.getChildren().add(view);
    }

    /**
     * Always returns to the till view, whatever was shown, and reloads the basket so changes made
     * elsewhere appear.
     */
    public void back() {
        btn_back.setVisible(false);
        last_pane.getChildren().clear();
        last_pane.getChildren().add(VIEW_MAIN);
        VIEW_CAISSE.loadPanier();
    }

    /**
     * Rebuilds the login screen from FXML on every logout and stores it in MainApp.VIEW_LOGIN. The
     * new LoginController gets the same stage. A loading error is only logged, and the current
     * screen stays.
     */
    public void logout() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
            Parent rootNode = loader.load();
            LoginController controller = (LoginController) loader.getController();         
            MainApp.VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());   
            MainApp.VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
            controller.initialize(stage);
            stage.setScene(MainApp.VIEW_LOGIN);
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Pane getVIEW_MAIN() {
        return VIEW_MAIN;
    }

    public void setVIEW_MAIN(Pane pane) {
        this.VIEW_MAIN = pane;
    }

    public CaisseController getVIEW_CAISSE() {
        return VIEW_CAISSE;
    }

    public Pane getRootSuiviOrder() {
        return rootSuiviOrder;
    }

    public void setRootSuiviOrder(Pane rootSuiviOrder) {
        this.rootSuiviOrder = rootSuiviOrder;
    }

    public SuiviOrderController getSuiviController() {
        return suiviController;
    }

    public void setSuiviController(SuiviOrderController suiviController) {
        this.suiviController = suiviController;
    }

    /**
     * Unlike logout, the menu scene is set on MainApp.stageMain and not on this controller's
     * stage. This controller is passed to the menu controller's init.
     */
    public void loadMenu() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_menu.fxml"));
            Parent rootNode = loader.load();
            MenuController controller = (MenuController) loader.getController();
            MenuController.VIEW_MENU = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MenuController.VIEW_MENU.getStylesheets().add("/styles/Styles.css");
            controller.init(this);
            MainApp.stageMain.setScene(MenuController.VIEW_MENU);
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Re-reads the tablet name from the settings. If the key has been removed, the old text stays.
     */
    public void reload() {
        if (AppConfig.props.get("name.tabletto") != null) {
            name_tabletto.setText(AppConfig.props.get("name.tabletto").toString());
        }

    }

}
