/*
 * Edits the device settings: the server address kept in the database, and the promo and device
 * name kept in AppConfig properties. init fills the fields and must run before save, which uses
 * the data-access object init creates. save writes the address, sets both properties, writes the
 * file and then reloads it.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * FXML Controller class
 *
 */
public class SettingController {

    @FXML
    Button btn_back;
    @FXML
    Button btn_save;
    @FXML
    TextField ip_address;

    @FXML
    TextField promo;
    @FXML
    TextField nom_tablette;
    private DatalogicSystem dlSystem;

    /**
     * The address is read first, so if that read fails the error is only logged and the promo and
     * name fields are not filled either.
     */
    void init() {
        try {
            btn_back.setAlignment(Pos.CENTER_LEFT);
            Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
            btn_back.setGraphic(new ImageView(imageBack));
            Image imageSave = new Image(getClass().getResourceAsStream("/images/save.png"));
            btn_save.setGraphic(new ImageView(imageSave));
            dlSystem = new DatalogicSystem(ConnectionDB.connection);
            ip_address.setText(dlSystem.getIpAdress());
            String val_promo = AppConfig.props.getProperty("promo");
            if (val_promo != null) {
                promo.setText(val_promo);
            }
            String val_name = AppConfig.props.getProperty("name.tabletto");
            if (val_name != null) {
                nom_tablette.setText(val_name);
            }

        } catch (SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Switches to the scene in MenuController.VIEW_MENU, so that field has to be set before this
     * screen is opened.
     */
    public void back() {
        MainApp.stageMain.setScene(MenuController.VIEW_MENU);
    }

    /**
     * An empty field is stored as an empty property, not removed. If the address update fails
     * nothing is written to AppConfig and no message appears.
     */
    public void save() {
        try {
            dlSystem.updateIpAddress(ip_address.getText());
            AppConfig.props.setProperty("promo", promo.getText());
            AppConfig.props.setProperty("name.tabletto", nom_tablette.getText());
            AppConfig.save();
            AppConfig.load();

            Utils.showPopupMessage("infomrations Enregisté", MainApp.stageMain, Utils.COLOR_GREEN);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(SettingController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
