/*
 * Runs the register menu screen: back to the till, the settings screen, a catalogue sync from a
 * server, and closing the register. init must run first, because it builds the three data-access
 * objects over the shared ConnectionDB.connection and reads the stored server address that
 * synchronisation uses. A sync fetches JSON from that address on a background thread, passes it
 * through CarteParser to dlItems, then rebuilds the main till scene on the JavaFX thread. Closing
 * gathers the session's figures into fields with preparePrint, marks the register closed, prints
 * the closing report and moves to the login scene.
 */
package com.brivevio.controllers;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.UserLine;
import com.brivevio.parser.CarteParser;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FXML Controller class
 *
 */
public class MenuController {

    /**
     * Main screen controller, set by init; back calls reload on it, so calling back before init
     * throws NullPointerException.
     */
    private MainController main;

    @FXML
    Button btn_back;
    @FXML
    Button btn_sync;

    private DatalogicItems dlItems;

    /**
     * Server address, read only in init; a new address saved from the settings screen is not seen
     * here until init runs again.
     */
    private String ip_address;
    private DatalogicSystem dlSystem;

    //parametre caisse 
    private double caNet;
    /**
     * Closing-report figures, filled by preparePrint and read by printClose; until a close has run
     * the object fields are null, so printClose depends on preparePrint running before it.
     */
    private Integer number_orders;
    private List<TaxLine> taxes;
    private Double totalDiscount;
    private Double totalDiscountOnLines;

    private int number_tr;
    private Date dateOpenCaisse;
    private List<UserLine> users;
    private List<LogPanier> logs;
    private List<Ticket> orders;
    private List<PaymentLine> payments;
    private DatalogicOrders dlOrders;

    /**
     * SettingController.back switches the stage to this scene, so it has to hold the menu's scene
     * before the settings screen is opened.
     */
    public static Scene VIEW_MENU;

    /**
     * Needs FXML injection done first, since it sets the icon on btn_back. If reading the address
     * fails the error is only logged and ip_address stays null, so a later synchronisation starts
     * nothing.
     */
    public void init(MainController controller) {
        try {
            main = controller;
            Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
            btn_back.setGraphic(new ImageView(imageBack));
            dlSystem = new DatalogicSystem(ConnectionDB.connection);
            dlItems = new DatalogicItems(ConnectionDB.connection);
            dlOrders = new DatalogicOrders(ConnectionDB.connection);
            ip_address = dlSystem.getIpAdress();

        } catch (SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Has the main controller reload before the shared SCENE_MAIN is shown again.
     */
    public void back() {
        main.reload();
        MainApp.stageMain.setScene(MainController.SCENE_MAIN);
    }

    /**
     * Builds a new settings scene at the size from Utils.getSize with both stylesheets, and calls
     * controller.init before showing it so its fields are filled. If the FXML cannot be loaded the
     * error is only logged and the menu stays on screen.
     */
    public void loadSetting() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_setting.fxml"));
            Parent rootNode = loader.load();
            SettingController controller = (SettingController) loader.getController();
            Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            scene.getStylesheets().add("/styles/Styles.css");
            scene.getStylesheets().add("/styles/app.css");
            controller.init();
            MainApp.stageMain.setScene(scene);

        } catch (IOException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With a null or empty address no request is made and the button is left showing the address
     * line set just below.
     */
    public void synchronisation() {
        btn_sync.setText("ip_address : " + ip_address);
        if (ip_address != null && !ip_address.isEmpty()) {
            btn_sync.setText("Synchronisation en cours ....");
            // The menu stays disabled while the sync runs, so that no second sync, register close
            // or return to the till runs alongside it.
            btn_sync.getScene().getRoot().setDisable(true);
            Runnable syncTask = new Runnable() {
                @Override
                public void run() {
                    // The request, reading and database write run on this thread, so the window
                    // keeps responding. The button text, popups and stage scene are changed from
                    // the JavaFX thread.
                    try {
                        String url_base = "http://" + ip_address + ":9095/items/list";
                        URL url = new URL(url_base);
                        URLConnection urlConn = url.openConnection();
                        // getInputStream opens the connection, so an unreachable host, or an error
                        // status over HTTP, throws IOException here and lands in the catch below.
                        InputStream inputStream = urlConn.getInputStream();
                        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                        StringBuilder response = new StringBuilder();
                        String sResponse;
                        // readLine drops the line breaks, so the response is joined into one
                        // string. JSON does not need the whitespace between tokens, so nothing is
                        // lost. The reader and the stream under it are closed after the read,
                        // whether it ends or fails.
                        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
                            while ((sResponse = bufferedReader.readLine()) != null) {
                                response.append(sResponse);
                            }
                        }
                        // A malformed body throws org.json's unchecked JSONException, handled as a
                        // connection failure below.
                        JSONObject data = new JSONObject(response.toString());
                        // The parsed catalogue goes to persistGlobal unchanged, together with the
                        // address it came from.
                        Object[] result = CarteParser.parseCategories(data);
                        dlItems.persistGlobal(result, ip_address);

                        // On success a new main scene and MainController replace the shared
                        // SCENE_MAIN and the stage switches to it; the disabled menu is left
                        // behind, not re-enabled.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                                    Parent rootNode = loader.load();
                                    MainController controller = (MainController) loader.getController();
                                    MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                                    controller.init(MainApp.stageMain);
                                    MainApp.stageMain.setScene(MainController.SCENE_MAIN);
                                } catch (IOException ex) {
                                    Utils.showPopupMessage("Erreur de connexion", MainApp.stageMain, Utils.COLOR_RED);
                                    btn_sync.setText("Synchroniser");
                                    btn_sync.getScene().getRoot().setDisable(false);
                                    Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });

                    } catch (IOException | JSONException ex) {
                        // On a connection failure or a body that is not JSON, the label goes back
                        // to "Synchroniser" so the user can try again. An SQL error shows the
                        // driver's message instead.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showPopupMessage("Erreur de connexion", MainApp.stageMain, Utils.COLOR_RED);
                                btn_sync.setText("Synchroniser");
                                btn_sync.getScene().getRoot().setDisable(false);
                            }
                        });
                        Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (SQLException ex) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showPopupMessage(ex.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
                                btn_sync.setText("Synchroniser");
                                btn_sync.getScene().getRoot().setDisable(false);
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

    /**
     * The figures are read before closeCaisse, so they are taken while the register is still open,
     * and the report is printed after the close is stored. Any exception is only logged and skips
     * every later step; a failed closeCaisse, for example, means no report and no move to the
     * login screen.
     */
    public void close() {
        try {
            //parse to print close caisse
            preparePrint();
            dlSystem.closeCaisse();
            printClose();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
            Parent rootNode = loader.load();
            LoginController controller = (LoginController) loader.getController();
            // Replaces the shared MainApp.VIEW_LOGIN, so later code that shows the login screen
            // gets this new scene.
            MainApp.VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MainApp.VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
            controller.initialize(MainApp.stageMain);
            MainApp.stageMain.setScene(MainApp.VIEW_LOGIN);
        } catch (SQLException | IOException | ParseException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads each closing-report field in turn from dlOrders and dlSystem; the order-discount total
     * counts only discounts of type "pourcentage". An exception stops it part way and leaves the
     * later fields as they were before the call.
     */
    private void preparePrint() throws SQLException, ParseException {
        //number of orders &&  TOTAL TTC
        caNet = dlOrders.getCA();
        //number order
        number_orders = dlOrders.getNbOrder();
        //Total taxe
        taxes = dlOrders.getTaxesClose();

        //number of order cancel
        orders = dlOrders.loadTicketCancelled();
        //CA by type payment
        payments = dlOrders.loadPayment();
        System.out.println("++++++++++ payments size : " + payments.size());
        //number discount order
        totalDiscount = dlOrders.getDiscountOrderByType("pourcentage");
        //number discount line;
        totalDiscountOnLines = dlOrders.getDiscountLines();
        //total ticket restau
        number_tr = dlOrders.getNbTicketResto();
        //date open caisse
        dateOpenCaisse = dlSystem.getDateOpenCaisse();
        //CA user (total/operator)
        users = dlOrders.getCAByUser();
        //get numbers orders by specefic order
        logs = dlOrders.getLogPanier();

    }

    /**
     * Sums the tax lines into one total, for example lines of 1.10 and 3.90 give 5.00, and prints
     * it along with the lines. With no brand record the header is null and the report still
     * prints; with no register printer nothing prints and no error is raised.
     */
    private void printClose() throws SQLException {
        //Total taxe
        double taxAmount = 0;
        for (TaxLine tax : taxes) {
            taxAmount += tax.getAmount();
        }
        MarqueNFC marqueNF = dlItems.getMarqueNF();
        Entete entete = null;
        if (marqueNF != null) {
            // Only the company details and the current time vary here; the other header arguments
            // are fixed values.
            entete = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNF.getCompany(), marqueNF.getAdresse1(),
                    marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(),
                    marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), new Date(), "Commande", 0, 0, "pending", "");
        }
        Printer printerCaisse = dlSystem.getPrinter();
        if (printerCaisse != null) {
            PrinterHelper printer = new PrinterHelper();
            printer.printClose(number_orders, caNet, taxAmount, payments, taxes, users, entete, dateOpenCaisse, new Date(), "Fermeture caisse", number_tr, totalDiscount, totalDiscountOnLines, logs, orders, printerCaisse);
        }

    }
}
