/*
 * Static helpers for the UI: screen sizing, colour and price formatting, transient centred popups,
 * and conversion between dotted version strings and integers. The colour constants are CSS colour
 * names that callers pass straight into the popup's background style.
 */
package com.brivevio.utils;

import com.gluonhq.charm.down.common.JavaFXPlatform;

import java.awt.Color;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class Utils {
    public static String SOFT_VERSION = "1.1";
    public static String COLOR_GREEN = "greenyellow";
    public static String COLOR_RED = "red";
    public static int dateEnd = 23;
    public static int dateStart = 7;
    public static String DB_VERSION = "3";

    /**
     * Desktop uses the full screen bounds; other platforms use visual bounds, which exclude system
     * bars.
     */
    public static Rectangle2D getSize() {
        Rectangle2D bounds =
                JavaFXPlatform.isDesktop()
                        ? Screen.getPrimary().getBounds()
                        : Screen.getPrimary().getVisualBounds();
        return bounds;
    }

    /**
     * Converts an "r,g,b" string to a hex color such as #rrggbb
     *
     * @return String : The hex color
     */
    public static String getColor(String rgb) {
        // Expects at least three comma-separated integers without spaces: " 10" throws
        // NumberFormatException, and values outside 0–255 are rejected by java.awt.Color. Example:
        // "0,128,255" gives getRGB 0xFF0080FF, masked to 0x0080ff, hex "80ff", padded to "0080ff",
        // returned as "#0080ff".
        String[] tabColor = rgb.split(",");

        Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            int length = 6 - hex.length();
            for (int h = 0; h < length; h++) {
                hex = "0" + hex;
            }
        }
        hex = "#" + hex;

        return hex;
    }

    /**
     * currencyFormat function ! This function appends the euro sign
     * to a price
     *
     * @param price_sell
     * @return String : The formatting string
     */
    public static String currencyFormat(double price_sell) {
        // Uses Double's default text form with no rounding: 2.5 becomes "2.5 €" and 10 becomes
        // "10.0 €".
        return price_sell + " €";
    }

    public static Popup createPopup(String message, String color) {
        Popup popup = new Popup();
        popup.setAutoFix(true);
        // Auto-hide lets a click elsewhere close the popup before the 3-second timer does.
        popup.setAutoHide(true);
        popup.setHideOnEscape(true);

        Label label = new Label(message);
        label.getStylesheets().add("/styles/Styles.css");
        label.getStyleClass().add("popup");

        // The inline style overrides the background from the "popup" style class; color may be any
        // CSS colour name or hex value.
        label.setStyle("-fx-background-color: " + color + ";");

        popup.getContent().addAll(label);
        return popup;
    }

    // shows the popup centered on the stage and hides it after 3 seconds
    public static void showPopupMessage(String message, Stage stage, String color) {
        Popup popup = createPopup(message, color);
        popup.setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                // Placement happens on shown because the popup's size is known only after showing.
                // Example: stage x=100, width=800, popup width 200 gives x = 100 + 400 − 100 =
                // 400.
                popup.setX(stage.getX() + stage.getWidth() / 2 - popup.getWidth() / 2);
                popup.setY(stage.getY() + stage.getHeight() / 2 - popup.getHeight() / 2);
            }
        });
        PauseTransition delay = new PauseTransition(Duration.seconds(3));
        delay.setOnFinished(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                popup.hide();
            }
        });

        // JavaFX requires this call on the FX application thread.
        popup.show(stage);
        delay.play();
    }

    /**
     * Strips every dot and parses the digits: "1.1" gives 11 and "1.10" gives 110; null gives
     * null, and any non-digit left over throws NumberFormatException.
     */
    public static Integer decodeAppVersionNumber(String value) {
        Integer currentVersionNumber = null;

        if ( value != null ){
            String formatedNumber = value.replaceAll("[.]", "");
            currentVersionNumber = new Integer(formatedNumber);
        }
        return currentVersionNumber;
    }

    /**
     * Walks the digits right to left and puts a dot after every second digit unless it is the
     * leading one. Examples: 1234 becomes "12.34", 12345 becomes "1.23.45", 110 becomes "1.10",
     * and 11 stays "11".
     */
    public static String encodeAppVersionNumber(Integer number) {
        String result = null;

        if (number == null)
            return result;

        String str = number.toString();
        String resultTmp = "";

        int index = 0;
        for (int x = (str.length()-1); x >= 0; x--) {
            index++;

            if (index == 2 && x > 0){
                index = 0;
                resultTmp += str.charAt(x);
                resultTmp += ".";
            }
            else
                resultTmp += str.charAt(x);
        }
        // The string was built backwards, so reversing it restores digit order with the dots in
        // place.
        resultTmp = new StringBuilder(resultTmp).reverse().toString();

        result = resultTmp;
        return result;
    }

}
