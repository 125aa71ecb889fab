/*
 * Opens the app's SQLite database and brings its schema to the version the app expects.
 * getConnection loads a JDBC driver chosen by platform and opens a file in the platform's private
 * storage. It stores the result in the static connection field, which the SQL helpers here and
 * outside callers share. A database without an APPLICATION table gets the full schema and seed
 * rows from initialise in one transaction. Otherwise the stored DATABASE_VERSION is compared with
 * Utils.DB_VERSION, upgradeDB runs any bundled upgrade-N.sql scripts in between, and updateVersion
 * records the result; the helpers need getConnection to have run first.
 */
package com.brivevio.connection;

import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.common.PlatformFactory;
import com.brivevio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-instance state for the connection: it lives in a static field, so a getConnection
 * call on any instance replaces the connection that every other user of the class sees.
 */
public class ConnectionDB {

    /**
     * This is a file name only; getConnection resolves it against the directory from
     * getPrivateStorage to build the jdbc:sqlite: URL.
     */
    private static final String DB_NAME = "tabletto-db.db";
    /**
     * Classpath folder for upgrade scripts; getConnection builds names such as
     * /scripts/upgrade-5.sql from it, and the leading slash makes Class.getResource search from
     * the classpath root rather than from this class's package.
     */
    private static final String FILE_UPGRADE = "/scripts/";
    /**
     * Null until getConnection has opened it, then reassigned on every later call; initialise, the
     * version helpers and the script runner all work through this one field.
     */
    public static Connection connection;
    private static boolean hasData = false;

    /**
     * Opens the connection, then either creates the schema or upgrades it. A SQLException from
     * set-up or from a script reaches the caller after the rollback. An IOException from reading a
     * script is only logged, so the method returns normally with the connection open and the
     * stored version unchanged. ClassNotFoundException escapes when the chosen driver class is not
     * on the classpath.
     */
    public void getConnection() throws ClassNotFoundException, SQLException {

        try {

            // The checks run in order and only the first match loads a driver class; loading the
            // class lets the driver register itself with DriverManager before the URL is opened
            // below.
            if (Platform.isAndroid()) {
                Class.forName("org.sqldroid.SQLDroidDriver");
            } else if (Platform.isIOS()) {
                Class.forName("SQLite.JDBCDriver");
            } else if (Platform.isDesktop()) {
                System.out.println("+++++++++++++ JDBC1");
                Class.forName("org.sqlite.JDBC");
            } else if (System.getProperty("os.arch").toUpperCase().contains("ARM")) {
                Class.forName("org.sqlite.JDBC");
            }

            // The database file lives in the platform's private storage
            String dbUrl = "jdbc:sqlite:";
            File dir = PlatformFactory.getPlatform().getPrivateStorage();
            File db = new File(dir, DB_NAME);

            // Example: a storage directory D gives the URL jdbc:sqlite:D/tabletto-db.db, an
            // absolute path so the result does not depend on the working directory.
            dbUrl += db.getAbsolutePath();

            // SQLite creates the file when it is absent, so an empty database and a brand-new file
            // look the same here; that is why existDatabase tests for a table rather than for the
            // file.
            connection = DriverManager.getConnection(dbUrl);

            // A fresh database takes this branch and never runs upgrade scripts, because
            // initialise already stores Utils.DB_VERSION as the database version.
            if (!existDatabase()) {
                // One transaction, so a set-up cut short leaves no APPLICATION table and the next
                // start initialises again.
                connection.setAutoCommit(false);
                try {
                    initialise();
                    connection.commit();
                } catch (SQLException ex) {
                    connection.rollback();
                    throw ex;
                } finally {
                    // Restored in finally so code that uses the shared connection afterwards
                    // commits each statement on its own again, whether set-up succeeded or failed.
                    connection.setAutoCommit(true);
                }
            } else {
                // A null result, from no row with ID 1 or a NULL column, skips the whole upgrade
                // step and leaves the schema as it is.
                String db_version = getDBVersion();
                if (db_version != null) {
                    // Both versions must be decimal integer strings; anything else makes parseInt
                    // throw NumberFormatException, which is unchecked and passes straight out of
                    // getConnection.
                    Integer iDBVersion = Integer.parseInt(db_version);
                    Integer cAppVersion = Integer.parseInt(Utils.DB_VERSION);
                    // Upgrades run only when the stored version is lower. An equal or higher
                    // stored version leaves the database untouched, so an app older than its
                    // database file changes nothing.
                    if (iDBVersion < cAppVersion && iDBVersion != null) {
                        // Collect the upgrade scripts available between the stored and the current version
                        Map<String, String> array_scripts = new LinkedHashMap<>();
                        // Example: stored 3 and app 6 probe upgrade-4.sql, upgrade-5.sql and
                        // upgrade-6.sql in that order. The LinkedHashMap keeps insertion order, so
                        // the scripts run in ascending version.
                        for (int x = iDBVersion + 1; x <= cAppVersion; x++) {
                            String sVersion = String.valueOf(x);
                            String sScript = FILE_UPGRADE + "upgrade-" + sVersion + ".sql";

                            // A missing script is skipped, not treated as an error: with
                            // upgrade-5.sql absent only 4 and 6 run, and updateVersion still
                            // stores 6.
                            if (ConnectionDB.class.getResource(sScript) != null) {
                                array_scripts.put(sVersion, sScript);
                            }
                        }

                        // When no script is found nothing is written, so the stored version stays
                        // behind and the same range is probed again on every start.
                        if (array_scripts.size() > 0) {
                            // One transaction, so a script that fails undoes the ones before it,
                            // and the next start runs them all again from the old version.
                            connection.setAutoCommit(false);
                            try {
                                for (Map.Entry<String, String> entry : array_scripts.entrySet()) {
                                    String sScript = entry.getValue();
                                    upgradeDB(sScript);
                                }
                                // Runs once, after every found script has run, and writes
                                // Utils.DB_VERSION rather than the last script number.
                                updateVersion();
                                connection.commit();
                            } catch (SQLException | IOException ex) {
                                // Rethrows after undoing the scripts and the version write, so a
                                // SQLException reaches the caller while an IOException lands in
                                // the outer handler below.
                                connection.rollback();
                                throw ex;
                            } finally {
                                // Restored in finally so the shared connection is back in
                                // auto-commit for later callers, whether the upgrade succeeded or
                                // failed.
                                connection.setAutoCommit(true);
                            }
                        }
                    }

                }

            }

        } catch (IOException ex) {
            // Logs with a null message and does not rethrow, so a caller cannot tell a failed
            // script read from a successful start.
            Logger.getLogger(ConnectionDB.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Creates every table, then seeds the ROLES, PERMISSIONS, PEOPLE, SALLES, ORDER_NUMBER,
     * CAISSE, TAXCATEGORIES and APPLICATION rows. It runs inside the transaction that
     * getConnection opened and does not commit itself. Any failing statement throws before the
     * later ones run, and the caller rolls the whole set-up back.
     */
    private void initialise() throws SQLException {
        // One Statement serves all the CREATE TABLE calls and the first seed inserts; it is closed
        // before the PreparedStatements further down are used.
        Statement st = connection.createStatement();

        // IDs are text; the seeded roles use '0' to '3', and PEOPLE.ROLE references this ID.
        String requestRole = "CREATE TABLE IF NOT EXISTS ROLES ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL"
                + ");";
        String sqlPermission = "CREATE TABLE IF NOT EXISTS PERMISSIONS ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL"
                + ");";
        // HIDDEN, REMOVED and DISABLED are SMALLINT flags that default to 0 when an insert leaves
        // them out, as the maintenance-user insert below does; REMOVEDAT stays NULL until set.
        String sqlPeople = "CREATE TABLE IF NOT EXISTS PEOPLE ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    APPPASSWORD VARCHAR(1024),"
                + "    ROLE VARCHAR(256) NOT NULL,"
                + "    HIDDEN SMALLINT DEFAULT 0 NOT NULL,"
                + "    REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "    DISABLED SMALLINT DEFAULT 0 NOT NULL,"
                + "    REMOVEDAT TIMESTAMP DEFAULT NULL,"
                + "    CONSTRAINT PEOPLE_FK_1 FOREIGN KEY (ROLE) REFERENCES ROLES(ID)"
                + ");";
        // The composite key allows each user-permission pair only once. ON DELETE CASCADE removes
        // the pair when its PEOPLE or PERMISSIONS row is deleted, provided SQLite foreign-key
        // enforcement is switched on for the connection.
        String sqlUserPermission = "CREATE TABLE IF NOT EXISTS USER_PERMISSION("
                + "   IDUSER VARCHAR(256) NOT NULL,"
                + "   IDPERMISSION VARCHAR(256) NOT NULL,"
                + "   PRIMARY KEY (IDUSER, IDPERMISSION),"
                + "   CONSTRAINT USER_FK_1 FOREIGN KEY (IDUSER) REFERENCES PEOPLE(ID) ON DELETE CASCADE,"
                + "   CONSTRAINT PERMISSIONS_FK_2 FOREIGN KEY (IDPERMISSION) REFERENCES PERMISSIONS(ID) ON DELETE CASCADE"
                + ");";

        // INTEGER PRIMARY KEY AUTOINCREMENT makes ID an alias of the rowid that never reuses the
        // values of deleted rows, unlike the text IDs of ROLES or TAXCATEGORIES.
        String requestCategories = "CREATE TABLE IF NOT EXISTS CATEGORIES ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    ORDER_CATEGORY INTEGER DEFAULT NULL,"
                + "    REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "    HIDDEN SMALLINT DEFAULT 0 NOT NULL,"
                + "    PATH varchar(255) DEFAULT NULL,"
                + "    COLOR varchar(255) DEFAULT NULL,"
                + "    REF_WEB VARCHAR(255) DEFAULT NULL,"
                + "    APPLY_DISCOUNT SMALLINT DEFAULT 0 NOT NULL"
                + ");";

        // RATE holds a fraction, not a percentage: the seed rows below store 0.055 under the name
        // 5.5%.
        String requestTaxes = "CREATE TABLE IF NOT EXISTS TAXCATEGORIES ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    RATE DOUBLE PRECISION DEFAULT 0 NOT NULL"
                + ");";
        String requestPrinter = "CREATE TABLE IF NOT EXISTS PRINTER ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    NAME VARCHAR(255) DEFAULT NULL,"
                + "    NAME_PRINTER VARCHAR(255) DEFAULT NULL,"
                + "    TYPE varchar(255) DEFAULT NULL,"
                + "    IP VARCHAR(255) DEFAULT NULL,"
                + "    WITH_TICKET INTEGER DEFAULT 0 NOT NULL,"
                + "    NUMBER_TICKET INTEGER DEFAULT 1,"
                + "    TYPE_PRINTER varchar(255) DEFAULT NULL,"
                + "    PORT varchar(255) DEFAULT NULL,"
                + "    BAUD_RATE varchar(255) DEFAULT NULL,"
                + "    REF_WEB VARCHAR(255) DEFAULT NULL,"
                + "    MODEL VARCHAR(255) DEFAULT NULL"
                + ");";

        // SP, EMP, LV, BAR and TERASSE each have a SMALLINT flag and a PRICE_ column with the same
        // suffix, while HAPPY_HOUR pairs with PRICE_HAPPY. PRICE_TYPE defaults to 'per_piece' and
        // UNIT to 'piece'. CATEGORY and TAXCAT are required and point at CATEGORIES and
        // TAXCATEGORIES.
        String requestProduct = "CREATE TABLE IF NOT EXISTS PRODUCTS ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    CODE VARCHAR(255) DEFAULT NULL,"
                + "    CODETYPE VARCHAR(1024),"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    DESCRIPTION VARCHAR(255) DEFAULT NULL,"
                + "    PRICEBUY DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICESELL DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    CATEGORY INTEGER NOT NULL,"
                + "    TAXCAT VARCHAR(256) NOT NULL,"
                + "    ORDER_ITEM INTEGER NOT NULL DEFAULT 0,"
                + "    PRICE_TYPE VARCHAR(256) NOT NULL DEFAULT 'per_piece',"
                + "    SP SMALLINT DEFAULT 0 NOT NULL,"
                + "    EMP SMALLINT DEFAULT 0 NOT NULL,"
                + "    LV SMALLINT DEFAULT 0 NOT NULL,"
                + "    BAR SMALLINT DEFAULT 0 NOT NULL,"
                + "    TERASSE SMALLINT DEFAULT 0 NOT NULL,"
                + "    HAPPY_HOUR SMALLINT DEFAULT 0 NOT NULL,"
                + "    PRICE_SP DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_EMP DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_LV DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_BAR DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_TERASSE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_HAPPY DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "    HIDDEN SMALLINT DEFAULT 0 NOT NULL,"
                + "    MENU SMALLINT DEFAULT 0 NOT NULL,"
                + "    PATH varchar(255) DEFAULT NULL,"
                + "    PREPARED SMALLINT DEFAULT 0 NOT NULL,"
                + "    PRINTER INTEGER DEFAULT NULL,"
                + "    MANY_SIZE SMALLINT DEFAULT 0 NOT NULL,"
                + "    DIFFERENT_PRICE SMALLINT DEFAULT 0 NOT NULL,"
                + "    COLOR varchar(255) DEFAULT NULL,"
                + "    TAXEMP VARCHAR(256) DEFAULT NULL,"
                + "    TAXLV VARCHAR(256) DEFAULT NULL,"
                + "    LABEL SMALLINT DEFAULT 0 NOT NULL,"
                + "    PRINTER_LABEL INTEGER DEFAULT NULL,"
                + "    DISPLAY_KITCHEN INTEGER DEFAULT NULL,"
                + "    OPTION_FREE INTEGER DEFAULT 0,"
                + "    SPECIAL_OPTION SMALLINT DEFAULT 0 NOT NULL,"
                + "    NUMBER_LINE INTEGER NOT NULL DEFAULT 0,"
                + "    NUMBER_COLUMN INTEGER NOT NULL DEFAULT 0,"
                + "    MAX_LINE INTEGER NOT NULL DEFAULT 0,"
                + "    ADDITIONAL_SALE SMALLINT DEFAULT 0 NOT NULL,"
                + "    MOMENT_PRODUCT SMALLINT DEFAULT 0 NOT NULL,"
                + "    QUANTITY DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    REF_WEB VARCHAR(255) DEFAULT NULL,"
                + "    UNIT varchar(255)  default 'piece',"
                + "    EIGHT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    EXTRA_UNIT varchar(255) default null,"
                + "    APPLY_DISCOUNT SMALLINT DEFAULT 0 NOT NULL,"
                + "    CONSTRAINT PRODUCTS_FK_1 FOREIGN KEY (CATEGORY) REFERENCES CATEGORIES(ID),"
                + "    CONSTRAINT PRODUCTS_TAXCAT_FK FOREIGN KEY (TAXCAT) REFERENCES TAXCATEGORIES(ID),"
                + "    CONSTRAINT PRODUCTS_TAXEMP_FK FOREIGN KEY (TAXEMP) REFERENCES TAXCATEGORIES(ID),"
                + "    CONSTRAINT PRODUCTS_TAXLV_FK FOREIGN KEY (TAXLV) REFERENCES TAXCATEGORIES(ID)"
                + ");";

        String requestCarte = "CREATE TABLE IF NOT EXISTS CARTE ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  NAME varchar(255) NOT NULL,"
                + "  SIZE_CARTE varchar(255) DEFAULT NULL,"
                + "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "  REF_WEB VARCHAR(255) DEFAULT NULL"
                + ");";

        // The composite key lets a product appear at most once per CARTE, each time with its own
        // PRICE. The lowercase carte in REFERENCES still names CARTE because SQLite table names
        // ignore case.
        String requestCarteItem = "CREATE TABLE IF NOT EXISTS CARTE_ITEM ("
                + "   ID_CARTE INTEGER NOT NULL,"
                + "   ID_ITEM INTEGER NOT NULL,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   PRIMARY KEY (ID_CARTE, ID_ITEM),"
                + "   CONSTRAINT CARTE_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(ID),"
                + "   CONSTRAINT PRODUCT_FK_2 FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        // Same key shape as CARTE_ITEM: one row per CARTE and product. carteOrder and number_carte
        // default to 0 and 1 when omitted.
        String requestCarteMenu = "CREATE TABLE IF NOT EXISTS CARTE_MENU ("
                + "  ID_CARTE INTEGER NOT NULL,"
                + "  ID_ITEM INTEGER NOT NULL,"
                + "  carteOrder INTEGER DEFAULT 0 NOT NULL,"
                + "  number_carte INTEGER NOT NULL DEFAULT 1,"
                + "  PRIMARY KEY (ID_CARTE, ID_ITEM),"
                + "  CONSTRAINT CARTEM_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(id),"
                + "  CONSTRAINT PRODUCT_FK_2M FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        String requestSupplement = "CREATE TABLE IF NOT EXISTS SUPPLEMENT ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  NAME varchar(255) NOT NULL,"
                + "  HAS_OPTIONS SMALLINT DEFAULT 0 NOT NULL,"
                + "  IS_BOLD SMALLINT DEFAULT 0 NOT NULL,"
                + "  MIN_OPTIONS INTEGER DEFAULT NULL,"
                + "  MAX_OPTIONS INTEGER DEFAULT NULL,"
                + "  IS_INGREDIENT SMALLINT DEFAULT 0 NOT NULL,"
                + "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "  ORDER_SUPPLEMENT INTEGER NOT NULL DEFAULT 0,"
                + "  COLOR varchar(255) DEFAULT NULL,"
                + "  NUMBER_CLICK INTEGER NOT NULL DEFAULT 1,"
                + "  PATH varchar(255) DEFAULT NULL,"
                + "  ORDER_NAME SMALLINT DEFAULT 0 NOT NULL,"
                + "  DEFAULT_CATEGORY SMALLINT DEFAULT 0 NOT NULL,"
                + "  MULTIPLE_CATEGORY SMALLINT DEFAULT 0 NOT NULL,"
                + "  REF_WEB VARCHAR(255) DEFAULT NULL"
                + ");";
        // Every price column here defaults to NULL rather than 0, unlike most price columns in
        // this schema, so readers see no value when a price was never set.
        String requestSupplementItem = "CREATE TABLE IF NOT EXISTS SUPPLEMENT_ITEM ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  NAME varchar(255) NOT NULL,"
                + "  PRICE DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_JUNIOR DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_SENIOR DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_MEGA DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_SIZE1 DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_SIZE2 DOUBLE PRECISION DEFAULT NULL,"
                + "  PRICE_SIZE3 DOUBLE PRECISION DEFAULT NULL,"
                + "  ID_SUPPLEMENT INTEGER NOT NULL,"
                + "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "  ORDER_ITEM INTEGER NOT NULL DEFAULT 0,"
                + "  MANY_SIZE SMALLINT DEFAULT 0 NOT NULL,"
                + "  PATH varchar(255) DEFAULT NULL,"
                + "  REF_WEB VARCHAR(255) DEFAULT NULL,"
                + "  CONSTRAINT SUPPLEMENT_FK_1SI FOREIGN KEY (ID_SUPPLEMENT) REFERENCES supplement(ID)"
                + ");";

        String requestItemIngredients = "CREATE TABLE IF NOT EXISTS ITEM_INGREDIENTS ("
                + "  ID_SUPPLEMENT_ITEM INTEGER NOT NULL,"
                + "  ID_ITEM INTEGER NOT NULL,"
                + "  PRIMARY KEY (ID_SUPPLEMENT_ITEM, ID_ITEM),"
                + "  CONSTRAINT supplement_item_FK_1 FOREIGN KEY (ID_SUPPLEMENT_ITEM) REFERENCES supplement_item(ID),"
                + "  CONSTRAINT PRODUCT_FK_2I FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        // One row per supplement-product pair; FREE_ABLE defaults to 1 and SEPARATE to 0.
        String requestItem_supplements = "CREATE TABLE IF NOT EXISTS ITEM_SUPPLEMENTS ("
                + "  ID_SUPPLEMENT INTEGER NOT NULL,"
                + "  ID_ITEM INTEGER NOT NULL,"
                + "  FREE_ABLE SMALLINT DEFAULT 1 NOT NULL,"
                + "  SEPARATE SMALLINT DEFAULT 0 NOT NULL,"
                + "  PRIMARY KEY (ID_SUPPLEMENT, ID_ITEM),"
                + "  CONSTRAINT supplement_FK_1IS FOREIGN KEY (ID_SUPPLEMENT) REFERENCES supplement(ID),"
                + "  CONSTRAINT PRODUCT_FK_2S FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        String requestSalle = "CREATE TABLE IF NOT EXISTS SALLES ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  NAME varchar(255) NOT NULL"
                + ");";

        // SALLE is required and references SALLES; the SALLES row seeded below gets ID 1, a value
        // TABLES.SALLE can point at. AVAILABLE defaults to 1.
        String requestTable = "CREATE TABLE IF NOT EXISTS TABLES ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  NUMBER INTEGER,"
                + "  TYPE varchar(255) NOT NULL,"
                + "  PERSONS INTEGER,"
                + "  POSITIONX INTEGER,"
                + "  POSITIONY INTEGER,"
                + "  AVAILABLE SMALLINT DEFAULT 1 NOT NULL,"
                + "  SALLE INTEGER NOT NULL,"
                + "  CONSTRAINT SALLES_FK FOREIGN KEY (salle) REFERENCES SALLES(ID)"
                + ");";

        // CREATED defaults to CURRENT_TIMESTAMP, which SQLite fills in as UTC text of the form
        // YYYY-MM-DD HH:MM:SS. ON DELETE SET NULL on ID_TABLE clears the link instead of blocking
        // a delete in TABLES, when foreign keys are enforced.
        String requestTicket = "CREATE TABLE IF NOT EXISTS TICKETS ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    TICKETTYPE INTEGER DEFAULT 0 NOT NULL,"
                + "    PERSON VARCHAR(256) NOT NULL,"
                + "    CUSTOMER INTEGER,"
                + "    STATUS varchar(255) DEFAULT NULL,"
                + "    TOTAL DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    TYPE VARCHAR(256) DEFAULT NULL,"
                + "    CREATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + "    COMMENT VARCHAR(1024),"
                + "    PAID SMALLINT DEFAULT 0 NOT NULL,"
                + "    LIVREUR varchar(256) DEFAULT NULL,"
                + "    TEMPS_LV varchar(255) DEFAULT NULL,"
                + "    MODE_PAYMENT varchar(255) DEFAULT NULL,"
                + "    ADDRESS INTEGER DEFAULT NULL,"
                + "    REASON_CANCEL VARCHAR(1024),"
                + "    NUMERO_ORDER INTEGER DEFAULT 0,"
                + "    ID_TABLE INTEGER DEFAULT NULL,"
                + "    DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    TYPE_DISCOUNT VARCHAR(255) DEFAULT NULL,"
                + "    BIPPER INTEGER DEFAULT 0,"
                + "    TRANSFERED_DATE TIMESTAMP DEFAULT NULL,"
                + "    TRANSFERED SMALLINT DEFAULT 0 NOT NULL,"
                + "    OLD_USER VARCHAR(256) DEFAULT NULL,"
                + "    OPERATION_USER VARCHAR(256) DEFAULT NULL,"
                + "    CLOSED SMALLINT DEFAULT 0 NOT NULL,"
                + "    INVOICE INTEGER  default NULL,"
                + "    CANCELED_TICKET_ID INTEGER  default NULL,"
                + "    CANCELED_TICKET_NUM  INTEGER  default NULL,"
                + "    IS_SYNC_KEENIO SMALLINT DEFAULT 0 NOT NULL,"
                + "    DETACH_SYNC_KEENIO SMALLINT DEFAULT 0 NOT NULL,"
                + "    LAST_UPDATE  TIMESTAMP  default null,"
                + "    COUVERTS INTEGER DEFAULT 0,"
                + "    SOURCE_ORDER VARCHAR(255)DEFAULT NULL,"
                + "    NAME_CUSTOMER VARCHAR(255)DEFAULT NULL,"
                + "    CONSTRAINT TICKETS_FK_2 FOREIGN KEY (PERSON) REFERENCES PEOPLE(ID),"
                + "    CONSTRAINT TICKETS_CUSTOMERS_FK FOREIGN KEY (CUSTOMER) REFERENCES CUSTOMERS(ID),"
                + "    CONSTRAINT TICKETS_livreurs_FK FOREIGN KEY (LIVREUR) REFERENCES PEOPLE(ID),"
                + "    CONSTRAINT TICKETS_addresses_FK FOREIGN KEY (ADDRESS) REFERENCES adresseClient(id),"
                + "    CONSTRAINT TICKETS_table_FK FOREIGN KEY (ID_TABLE) REFERENCES TABLES(ID) ON DELETE SET NULL"
                + ");";

        // PRODUCT may be NULL, and UNITS and UNITS_PAID are doubles, so a line can carry a
        // fractional quantity. HT_AMOUNT and TAX_AMOUNT are stored on the line itself.
        String requestLines = "CREATE TABLE  IF NOT EXISTS TICKETLINES ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    TICKET INTEGER NOT NULL,"
                + "    PRODUCT INTEGER DEFAULT NULL,"
                + "    UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    TAXID VARCHAR(256) DEFAULT NULL,"
                + "    MENU SMALLINT DEFAULT 0 NOT NULL,"
                + "    HT_AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    TAX_AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    NEXT_ELEMENT SMALLINT DEFAULT 0 NOT NULL,"
                + "    NOTE VARCHAR(1024) DEFAULT NULL,"
                + "    DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    SIZE_PRODUCT VARCHAR(255) DEFAULT NULL,"
                + "    NAME_SIZE_PRODUCT VARCHAR(255) DEFAULT NULL,"
                + "    LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"
                + "    PAID SMALLINT DEFAULT 0 NOT NULL,"
                + "    UNITS_PAID DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    CONSTRAINT TICKETLINES_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID),"
                + "    CONSTRAINT TICKETLINES_FK_2 FOREIGN KEY (PRODUCT) REFERENCES PRODUCTS(ID),"
                + "    CONSTRAINT TICKETLINES_FK_3 FOREIGN KEY (TAXID) REFERENCES TAXCATEGORIES(ID)"
                + ");";

        String requestPayment = "CREATE TABLE IF NOT EXISTS PAYMENTS ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    TICKET INTEGER NOT NULL,"
                + "    PAYMENT VARCHAR(1024) NOT NULL,"
                + "    TOTAL DOUBLE PRECISION NOT NULL,"
                + "    TRANSID VARCHAR(1024),"
                + "    NOTES VARCHAR(256),"
                + "    TENDERED DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    CARDNAME VARCHAR(256),"
                + "    AVOIR_ORIGIN VARCHAR(255) DEFAULT  NULL,"
                + "    CONSTRAINT PAYMENTS_FK_RECEIPT FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)"
                + ");";

        // This table and the two after it store names beside the IDs. Only ID_TICKETLINE carries a
        // foreign key, and its ON DELETE CASCADE removes these rows together with their ticket
        // line.
        String requestIngredientTicket = "CREATE TABLE IF NOT EXISTS INGREDIENT_TICKET ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  ID_CATE INTEGER NOT NULL,"
                + "  NAME_CARTE varchar(255) DEFAULT NULL,"
                + "  ID_PRODUCT INTEGER NOT NULL,"
                + "  NAME_PRODUCT varchar(255) DEFAULT NULL,"
                + "  ID_INGREDIENT INTEGER NOT NULL,"
                + "  NAME_INGREDIENT varchar(255) DEFAULT NULL,"
                + "  ID_TICKETLINE INTEGER NOT NULL,"
                + "  INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"
                + "  CONSTRAINT ing_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"
                + ");";

        String requestOptionTicket = "CREATE TABLE IF NOT EXISTS OPTIONS_TICKET ("
                + "   ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "   ID_CARTE  INTEGER NOT NULL,"
                + "   NAME_CARTE  varchar(255) DEFAULT NULL,"
                + "   ID_PRODUCT  INTEGER NOT NULL,"
                + "   NAME_PRODUCT  varchar(255) DEFAULT NULL,"
                + "   ID_OPTION  INTEGER NOT NULL,"
                + "   NAME_OPTION  varchar(255) DEFAULT NULL,"
                + "   ID_TICKETLINE  INTEGER NOT NULL,"
                + "   NUMBER_OPTION  INTEGER NOT NULL DEFAULT 1,"
                + "   IS_BOLD SMALLINT DEFAULT 0 NOT NULL,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0,"
                + "   INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"
                + "   NUMBER_FREE INTEGER NOT NULL DEFAULT 0,"
                + "   SEPARATE SMALLINT DEFAULT 0 NOT NULL,"
                + "   MULTIPLE SMALLINT DEFAULT 0 NOT NULL,"
                + "   WEIGHT  varchar(255) DEFAULT NULL,"
                + "   CONSTRAINT option_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"
                + ");";

        String requestProductTicket = "CREATE TABLE IF NOT EXISTS PRODUCT_TICKET ("
                + "   ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "   ID_CARTE  INTEGER NOT NULL,"
                + "   NAME_CARTE  varchar(255) DEFAULT NULL,"
                + "   ID_PRODUCT  INTEGER NOT NULL,"
                + "   NAME_PRODUCT  varchar(255) DEFAULT NULL,"
                + "   ID_TICKETLINE  INTEGER NOT NULL,"
                + "   NUMBER_PRODUCT INTEGER NOT NULL DEFAULT 1,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0,"
                + "   INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"
                + "   CONSTRAINT product_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"
                + ");";

        String requestTicketResto = "CREATE TABLE IF NOT EXISTS TICKET_RESTO("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    NUM VARCHAR(256) DEFAULT NULL,"
                + "    TYPE INTEGER,"
                + "    AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    VALIDITY_YEAR INTEGER,"
                + "    DATE_CREATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"
                + ");";

        String requestProductSize = "CREATE TABLE IF NOT EXISTS PRODUCTS_SIZE ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    NAME_SIZE VARCHAR(255) DEFAULT  NULL,"
                + "    LABEL_SIZE VARCHAR(255) DEFAULT  NULL,"
                + "    PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_SP DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_EMP DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_LV DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_BAR DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_TERASSE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRICE_HAPPY_HOUR DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    PRODUCT INTEGER NOT NULL,"
                + "    REF_WEB VARCHAR(255) DEFAULT NULL,"
                + "    CONSTRAINT PRODUCT_SIZE_FK1 FOREIGN KEY (PRODUCT) REFERENCES PRODUCTS(ID)"
                + ");";

        String requestTicketAvoir = "CREATE TABLE IF NOT EXISTS TICKET_AVOIR ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    USED SMALLINT DEFAULT 0 NOT NULL,"
                + "    EXPIRATION_DATE timestamp,"
                + "    BAR_CODE VARCHAR(255) DEFAULT  NULL,"
                + "    ORIGIN VARCHAR(255) DEFAULT  NULL"
                + ");";

        // The row seeded below gets ID 1. getDBVersion reads it, updateVersion writes it and
        // checkSync reads its first row, and existDatabase tests whether this table exists.
        String requestApplication = "CREATE TABLE IF NOT EXISTS APPLICATION ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    DATABASE_VERSION VARCHAR(255) DEFAULT  NULL,"
                + "    APP_VERSION VARCHAR(255) DEFAULT  NULL,"
                + "    FIRST_START INTEGER,"
                + "    IP_MASTER VARCHAR(255) DEFAULT  NULL"
                + ");";

        String requestOrder = "CREATE TABLE ORDER_NUMBER ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    ORDERNUMBER INTEGER"
                + ");";

        String requestMarque = "CREATE TABLE IF NOT EXISTS MARQUE_NFC ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    SIRET VARCHAR(256) DEFAULT NULL,"
                + "    TVAINTRA VARCHAR(256) DEFAULT NULL,"
                + "    CODENAF VARCHAR(256) DEFAULT NULL,"
                + "    COMPANY VARCHAR(256) DEFAULT NULL,"
                + "    ADDRESS1 VARCHAR(256) DEFAULT NULL,"
                + "    ADDRESS2 VARCHAR(256) DEFAULT NULL,"
                + "    ZIPCODE VARCHAR(256) DEFAULT NULL,"
                + "    CITY VARCHAR(256) DEFAULT NULL,"
                + "    COUNTRY VARCHAR(256) DEFAULT NULL"
                + ");";

        // DATE_OPEN defaults to the current time and DATE_CLOSE stays NULL; the seed row below
        // sets OUVERTE to 1.
        String requestCaisse = "CREATE TABLE IF NOT EXISTS CAISSE ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    FOND_CAISSE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "    OUVERTE SMALLINT DEFAULT 0 NOT NULL,"
                + "    DATE_OPEN TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + "    DATE_CLOSE TIMESTAMP DEFAULT NULL"
                + ");";
        
        // Same definition as in upgrade(), so either path leaves an identical LOG_PANIER table.
        String requestLogPanier = "CREATE TABLE IF NOT EXISTS LOG_PANIER ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  TICKET INTEGER NOT NULL,"
                + "   UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   NAME_PRODUCT VARCHAR(256) DEFAULT NULL,"
                + "   DATE_DELETE TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + "   DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"
                + "   CONSTRAINT LOG_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)"
                + ");";

        // Tables are created with referenced tables ahead of those that point at them, for example
        // ROLES before PEOPLE, CATEGORIES before PRODUCTS and TICKETS before TICKETLINES.
        st.execute(requestRole);
        st.execute(sqlPermission);
        st.execute(sqlPeople);
        st.execute(sqlUserPermission);
        st.execute(requestCategories);
        st.execute(requestTaxes);
        st.execute(requestPrinter);
        st.execute(requestProduct);
        st.execute(requestCarte);
        st.execute(requestCarteItem);
        st.execute(requestCarteMenu);
        st.execute(requestSupplement);
        st.execute(requestSupplementItem);
        st.execute(requestItemIngredients);
        st.execute(requestItem_supplements);
        st.execute(requestSalle);
        st.execute(requestTable);
        st.execute(requestTicket);
        st.execute(requestLines);
        st.execute(requestPayment);
        st.execute(requestIngredientTicket);
        st.execute(requestOptionTicket);
        st.execute(requestProductTicket);
        st.execute(requestTicketResto);
        st.execute(requestProductSize);
        st.execute(requestTicketAvoir);
        st.execute(requestApplication);
        st.execute(requestOrder);
        st.execute(requestMarque);
        st.execute(requestCaisse);   
        st.execute(requestLogPanier);   
        
        
        // The ROLES rows are inserted before the PEOPLE row, whose ROLE '0' must match an existing
        // ROLES ID when foreign keys are enforced.
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('0', 'Maintenance')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('1', 'Manager')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('2', 'Caissier')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('3', 'livreur')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('0', 'Ouverture terroir caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('1', 'Deverrouillage caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('2', 'Ajouter promotion')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('3', 'Annulation commande')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('4', 'Transferer commande')");
        // The maintenance user gets ID '0' with a NULL APPPASSWORD; its flag columns take their 0
        // defaults.
        st.executeUpdate("INSERT INTO PEOPLE(ID, NAME, APPPASSWORD, ROLE) VALUES ('0', 'User Maintenance', null, '0')");
        // On an empty table this row gets ID 1.
        st.executeUpdate("INSERT INTO SALLES(NAME) VALUES('salle1')");
        // The ORDER_NUMBER counter starts at 1.
        st.executeUpdate("INSERT INTO ORDER_NUMBER(ORDERNUMBER) VALUES(1)");
        // DATE_OPEN takes the current time from its default.
        st.executeUpdate("INSERT INTO CAISSE(OUVERTE) VALUES(1)");
        st.close();

        // Add default taxes
        String requestInsertTax = "INSERT INTO "
                + "TAXCATEGORIES(ID, NAME, RATE) VALUES(?,?,?);";
        // The same SQL is prepared once per rate. IDs 001 to 003 are bound as strings, so their
        // leading zeros are kept.
        PreparedStatement pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "001");
        pre.setString(2, "5.5%");
        pre.setDouble(3, 0.055);
        pre.execute();
        pre.close();
        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "002");
        pre.setString(2, "10%");
        pre.setDouble(3, 0.10);
        pre.execute();
        pre.close();
        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "003");
        pre.setString(2, "20%");
        pre.setDouble(3, 0.20);
        pre.execute();
        pre.close();

        // Stores the current Utils.DB_VERSION, so a fresh database starts with no pending upgrade
        // scripts. FIRST_START = 1 is the value checkSync returns until something else changes it.
        pre = connection.prepareStatement("INSERT INTO APPLICATION(DATABASE_VERSION, APP_VERSION, FIRST_START) VALUES(?,?,?);");
        pre.setString(1, Utils.DB_VERSION);
        pre.setString(2, "1");
        pre.setInt(3, 1);
        pre.execute();
        pre.close();

    }

    /**
     * Queries sqlite_master, SQLite's catalog of schema objects, and returns true when a table
     * named APPLICATION exists. The match is on exact text, so it depends on the upper-case name
     * initialise uses.
     */
    private boolean existDatabase() throws SQLException {
        try (Statement st = connection.createStatement()) {
            ResultSet res = st.executeQuery("Select name from sqlite_master WHERE type= 'table' AND name = 'APPLICATION' ");
            return res.next();
        }
    }

    /**
     * Returns FIRST_START from the first APPLICATION row, or 1 when the table has no rows. A NULL
     * value reads as 0 through getInt, and a missing APPLICATION table makes the query throw.
     */
    public int checkSync() throws SQLException {
        try (Statement st = connection.createStatement()) {
            ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
            int firstStart = 1;
            if (res.next()) {
                firstStart = res.getInt("FIRST_START");
            }
            return firstStart;
        }
    }

    /**
     * Reads DATABASE_VERSION for ID 1. Because ID is the primary key at most one row matches, so
     * the loop leaves either that row's text or null.
     */
    private String getDBVersion() throws SQLException {
        String sql = "SELECT DATABASE_VERSION FROM APPLICATION WHERE ID = ? ";
        try (PreparedStatement pst = connection.prepareStatement(sql)) {
            pst.setInt(1, 1);
            ResultSet rs = pst.executeQuery();
            String db_version = null;
            while (rs.next()) {
                db_version = rs.getString(1);
            }
            return db_version;
        }
    }

    /**
     * Creates LOG_PANIER if it is absent and sets DATABASE_VERSION of row 1 to the fixed string 2.
     */
    private void upgrade() throws SQLException {
        Statement st = connection.createStatement();
        String requestLogPanier = "CREATE TABLE IF NOT EXISTS LOG_PANIER ("
                + "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  TICKET INTEGER NOT NULL,"
                + "   UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   NAME_PRODUCT VARCHAR(256) DEFAULT NULL,"
                + "   DATE_DELETE TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + "   DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"
                + "   CONSTRAINT LOG_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)"
                + ");";

        st.execute(requestLogPanier);
        String requestUpgrade2 = "UPDATE  APPLICATION SET DATABASE_VERSION = ? WHERE ID =? ";
        PreparedStatement pre = connection.prepareStatement(requestUpgrade2);
        pre.setString(1, "2");
        pre.setInt(2, 1);
        pre.execute();
    }
    
        // Runs every ';'-separated statement of a bundled SQL script
        private void upgradeDB(String script) throws IOException, SQLException {
        // The script must name an existing resource, which getConnection checks with getResource
        // before the call. The whole file goes into one buffer, and lines are appended with
        // nothing between them, so the text ending one line runs straight into the next.
        String sLine = new String();
        StringBuffer sSentence = new StringBuffer();
        try (BufferedReader br = new BufferedReader(getReader(script))) {
            while ((sLine = br.readLine()) != null) {
                sSentence.append(sLine);
            }
        }
        // Example: CREATE TABLE A (X INT);ALTER TABLE A ADD Y INT; gives two pieces, because
        // String.split drops trailing empty strings.
        String inst[] = sSentence.toString().split(";");

        try (Statement st = connection.createStatement()) {
            for (int i = 0; i < inst.length; i++) {
                // Skips pieces that are only whitespace, such as the text between ;; or spaces
                // after the final semicolon.
                if (!inst[i].trim().equals("")) {
                    // Runs on the shared connection, so each statement joins the transaction
                    // getConnection opened and is undone with it on failure.
                    st.executeUpdate(inst[i]);
                }
            }
        }

    }
        
          
       /**
        * Wraps the classpath resource in a UTF-8 reader and returns null when the resource does
        * not exist. Closing the returned reader also closes the underlying stream.
        */
       private Reader getReader(String script) {
        Reader reader = null;
        InputStream in = ConnectionDB.class.getResourceAsStream(script);
        if (in != null) {
            try {
                reader = new InputStreamReader(in, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(ConnectionDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return reader;
    }
        
       /**
        * Writes Utils.DB_VERSION into row 1, not the number of the last script run. It runs inside
        * the upgrade transaction, so the write commits or rolls back together with the scripts.
        */
       private void updateVersion() throws SQLException{
           try (PreparedStatement pre = connection.prepareStatement("UPDATE  APPLICATION SET DATABASE_VERSION = ? WHERE ID =? ")) {
               pre.setString(1, Utils.DB_VERSION);
               pre.setInt(2, 1);
               pre.execute();
           }
       } 
   
}
