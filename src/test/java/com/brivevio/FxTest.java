package com.brivevio;

import com.brivevio.protabletto.MainApp;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;

/**
 * Runs the program's own screens on the JavaFX thread, as MainApp starts them.
 */
public final class FxTest {

    static {
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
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
}
