package com.brivevio;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.MainController;
import com.brivevio.protabletto.MainApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import standins.BackOfficeServer;
import standins.TicketPrinter;

/**
 * Runs the program's own screens on the JavaFX thread, as MainApp starts them.
 */
public final class FxTest {

    public static final Path TICKETS = Paths.get("target", "tickets");
    private static HttpServer backOffice;

    static {
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
        try {
            TicketPrinter.start(TICKETS);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private FxTest() {
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable action) throws Exception {
        onFx(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Starts MainApp on a new stage, on a new database and settings file when fresh is true.
     */
    public static Stage startApp(boolean fresh) throws Exception {
        File storage = new File(System.getProperty("user.home"), ".gluon");
        if (fresh) {
            new File(storage, "tabletto-db.db").delete();
            new File(storage, "tabletto.properties").delete();
        }
        return onFx(() -> {
            Stage stage = new Stage();
            new MainApp().start(stage);
            return stage;
        });
    }

    /**
     * The first visible labelled control (button, label) under root whose text is text.
     */
    public static <T extends Labeled> T find(Parent root, String text) {
        for (Node node : root.getChildrenUnmodifiable()) {
            if (node instanceof Labeled && text.equals(((Labeled) node).getText())) {
                return (T) node;
            }
            if (node instanceof Parent) {
                Labeled found = find((Parent) node, text);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * Presses each button of the current scene named in texts, in turn.
     */
    public static void press(Stage stage, String... texts) throws Exception {
        for (String text : texts) {
            run(() -> {
                Button button = find(stage.getScene().getRoot(), text);
                if (button == null) {
                    throw new AssertionError("no button " + text);
                }
                button.fire();
            });
        }
    }

    /**
     * Starts the back-office stand-in serving the sample catalogue, or stops it.
     */
    public static void backOffice(boolean up) throws Exception {
        if (up && backOffice == null) {
            backOffice = BackOfficeServer.start(Paths.get("stubs", "catalogue.json"));
        } else if (!up && backOffice != null) {
            backOffice.stop(0);
            backOffice = null;
        }
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onFx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Logs in with PIN 123 on the screen shown, then, on the synchronisation view, syncs with the
     * back-office stand-in at 127.0.0.1. Ends on the main screen.
     */
    public static Stage loginAndSync(Stage stage) throws Exception {
        press(stage, "1", "2", "3", "Valider");
        if (stage.getScene().lookup("#ip_address") != null) {
            backOffice(true);
            run(() -> ((TextField) stage.getScene().lookup("#ip_address")).setText("127.0.0.1"));
            press(stage, "Synchroniser");
            waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        }
        return stage;
    }

    /**
     * A fresh start synchronised with the sample catalogue: the till of the main screen.
     */
    public static Stage till() throws Exception {
        return loginAndSync(startApp(true));
    }

    /**
     * One value of the program's database.
     */
    public static Object query(String sql, Object... values) throws SQLException {
        var pst = ConnectionDB.connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            pst.setObject(i + 1, values[i]);
        }
        ResultSet rs = pst.executeQuery();
        return rs.next() ? rs.getObject(1) : null;
    }

    /**
     * One value of the database as another connection reads it: only what the program committed.
     */
    public static Object committed(String sql, Object... values) throws SQLException {
        File db = new File(System.getProperty("user.home"), ".gluon/tabletto-db.db");
        try (var other = DriverManager.getConnection("jdbc:sqlite:" + db); var pst = other.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                pst.setObject(i + 1, values[i]);
            }
            ResultSet rs = pst.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /**
     * The number of tickets the printer stand-in has received, once no more arrive: the program
     * sends them from a thread of its own.
     */
    public static int ticketCount() throws Exception {
        int count = received();
        for (int before = -1; count != before; count = received()) {
            before = count;
            Thread.sleep(200);
        }
        return count;
    }

    private static int received() throws Exception {
        try (Stream<Path> files = Files.list(TICKETS)) {
            return (int) files.filter(f -> f.toString().endsWith(".bin")).count();
        }
    }

    /**
     * The text of the tickets that the printer stand-in received after the first skip ones, in
     * the order received, once there are count of them.
     */
    public static List<String> tickets(int skip, int count) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && received() < skip + count; i++) {
            Thread.sleep(50);
        }
        try (Stream<Path> files = Files.list(TICKETS)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".bin")).sorted().skip(skip).toArray(Path[]::new)) {
                texts.add(new String(Files.readAllBytes(file), Charset.forName("IBM00858")));
            }
        }
        return texts;
    }

    /**
     * Clicks the node of the current scene that selector finds, for controls that react to a
     * mouse click rather than an action (the fields of the table view).
     */
    public static void click(Stage stage, String selector) throws Exception {
        run(() -> Event.fireEvent(stage.getScene().lookup(selector), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
    }

    /**
     * Types code in the text field fx:id of the current scene and releases Enter, as a scanner does.
     */
    public static void scan(Stage stage, String id, String code) throws Exception {
        run(() -> {
            TextField field = (TextField) stage.getScene().lookup("#" + id);
            field.setText(code);
            field.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
        });
    }

    /**
     * Starts the back-office stand-in serving file instead of the sample catalogue; stop it with
     * backOffice(false).
     */
    public static void backOffice(Path file) throws Exception {
        backOffice(false);
        backOffice = BackOfficeServer.start(file);
    }
}
