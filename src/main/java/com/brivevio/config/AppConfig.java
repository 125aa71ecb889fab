/*
 * Keeps the application settings in one static Properties object, read from and written to
 * tabletto.properties in the platform's private storage directory. init must run before load, save
 * or getProperty, because it sets the file and creates props; until then both are null. load only
 * logs a missing or unreadable file and leaves props as they are. save writes every property back
 * and passes I/O errors on to the caller.
 */
package com.brivevio.config;

import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppConfig {

    private static final String FILE_NAME = "tabletto.properties";
    private static File configfile;
    public static Properties props;

    public static void init() throws IOException {
        File dir = PlatformFactory.getPlatform().getPrivateStorage();
        configfile = new File(dir, FILE_NAME);
        props = new Properties();
        load();
    }

    public String getProperty(String property) {
        return props.getProperty(property);
    }

    public static void load() {
        // A file that does not exist yet, as on a first start, ends up here as
        // FileNotFoundException. It is logged and props stay empty.
        try (InputStream in = new FileInputStream(configfile)) {
            if (in != null) {
                props.load(in);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AppConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void save() throws IOException {
        try (OutputStream out = new FileOutputStream(configfile)) {
            if (out != null) {
                props.store(out, "Tabletto. Configuration file.");
            }
        }
    }
}
