/*
 * Opens the app's SQLite database in the platform's private storage and builds its schema and seed
 * rows the first time it runs. getConnection picks a JDBC driver class by platform and stores the
 * opened connection in a static field that every instance shares. It then asks existDatabase
 * whether the APPLICATION table is present and calls initialise when it is not. initialise creates
 * the tables one statement at a time and inserts starting roles, permissions, a user, a SALLES
 * row, an order counter, three tax categories and the APPLICATION row. checkSync later reads
 * FIRST_START from that row, so getConnection must have succeeded before any other method is
 * called.
 */
package com.mycompany.connection;

import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances hold no state of their own and all read and write the static connection, so a later
 * getConnection call on any instance replaces the connection that every other instance uses.
 */
public class ConnectionDB {

    /**
     * Joined to the private storage directory in getConnection. Pointing it at another name opens
     * a different file, and that file gets a fresh schema and seed rows because its APPLICATION
     * table is missing.
     */
    private static final String DB_NAME = "sample9.db";
    /**
     * Set only by getConnection. It is null until the first successful call, and it stays
     * unchanged if getPrivateStorage throws IOException or DriverManager throws SQLException.
     */
    public static Connection connection = null;
    private static boolean hasData = false;

    /**
     * Loads a driver class, opens the database file, then builds the schema when existDatabase
     * reports no APPLICATION table. ClassNotFoundException from a missing driver class propagates
     * to the caller. SQLException from opening, checking or initialising also propagates, and by
     * then the connection may already be assigned. IOException is only logged, so the caller must
     * not assume connection is non-null after a normal return.
     */
    public void getConnection() throws ClassNotFoundException, SQLException {
        try {
            // The platform checks run in order: Android, then iOS, then desktop. The else branch
            // is reached only when none of them matches.
            if (Platform.isAndroid()) {
                Class.forName("org.sqldroid.SQLDroidDriver");
            } else if (Platform.isIOS()) {
                Class.forName("SQLite.JDBCDriver");
            } else if (Platform.isDesktop()) {
                System.out.println("+++++++++++++ JDBC1");
                Class.forName("org.sqlite.JDBC");
            } else {
                // Only ARM architectures load a driver in this branch. For example, "armv7l"
                // upper-cases to "ARMV7L", which matches, while "aarch64" becomes "AARCH64" and
                // does not. In the non-matching case nothing is loaded here, and DriverManager
                // must already have a driver registered for jdbc:sqlite URLs.
                if (System.getProperty("os.arch").toUpperCase().contains("ARM")) {
                    Class.forName("org.sqlite.JDBC");
                }
            }
            String dbUrl = "jdbc:sqlite:";
            // getPrivateStorage can throw IOException. That exception skips the rest of the
            // method, including opening the connection, and lands in the catch below.
            File dir = PlatformFactory.getPlatform().getPrivateStorage();
            File db = new File(dir, DB_NAME);
            // Produces a URL such as "jdbc:sqlite:" followed by the absolute path that ends in
            // sample9.db. The file does not need to exist yet. If the driver creates it empty,
            // existDatabase finds no APPLICATION table and initialise fills it.
            dbUrl += db.getAbsolutePath();
            connection = DriverManager.getConnection(dbUrl);
            // Initialisation is gated only on the APPLICATION table, so an existing file that has
            // that table is used as-is, whatever its other tables hold.
            if (!existDatabase()) {
                initialise();
            }

        } catch (IOException ex) {
            // The exception is logged with no message and is not rethrown, so the method returns
            // normally.
            Logger.getLogger(ConnectionDB.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates every table and then inserts the seed rows, using one Statement for the DDL and the
     * fixed inserts and separate PreparedStatements for the parameterised inserts. There is no
     * explicit transaction, and JDBC connections start in auto-commit mode, so each statement
     * commits on its own. A failure partway leaves the earlier tables and rows in place. Because
     * APPLICATION is created before the inserts, a failure after that point leaves a file that
     * existDatabase reports as existing.
     */
    private void initialise() throws SQLException {
        Statement st = connection.createStatement();
        // ROLES and PERMISSIONS use string IDs that the inserts below supply explicitly, unlike
        // the tables that use AUTOINCREMENT integer keys.
        String requestRole = "CREATE TABLE IF NOT EXISTS ROLES ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL"
                + ");";

        String sqlPermission = "CREATE TABLE IF NOT EXISTS PERMISSIONS ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL"
                + ");";

        // The ROLE value must match a ROLES.ID. The HIDDEN, REMOVED and DISABLED flags default to
        // 0, and APPPASSWORD may be null, as it is for the seeded user.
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

        // The composite primary key rejects a second identical user and permission pair. Its ON
        // DELETE CASCADE clauses remove the link rows when the user or the permission is deleted.
        String sqlUserPermission = "CREATE TABLE IF NOT EXISTS USER_PERMISSION("
                + "   IDUSER VARCHAR(256) NOT NULL,"
                + "   IDPERMISSION VARCHAR(256) NOT NULL,"
                + "   PRIMARY KEY (IDUSER, IDPERMISSION),"
                + "   CONSTRAINT USER_FK_1 FOREIGN KEY (IDUSER) REFERENCES PEOPLE(ID) ON DELETE CASCADE,"
                + "   CONSTRAINT PERMISSIONS_FK_2 FOREIGN KEY (IDPERMISSION) REFERENCES PERMISSIONS(ID) ON DELETE CASCADE"
                + ");";

        // In SQLite, INTEGER PRIMARY KEY AUTOINCREMENT assigns increasing row IDs that are not
        // reused after deletion. PRODUCTS.CATEGORY stores this integer.
        String requestCategories = "CREATE TABLE IF NOT EXISTS CATEGORIES ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    ORDER_CATEGORY INTEGER DEFAULT NULL,"
                + "    REMOVED SMALLINT DEFAULT 0 NOT NULL,"
                + "    HIDDEN SMALLINT DEFAULT 0 NOT NULL,"
                + "    PATH varchar(255) DEFAULT NULL,"
                + "    COLOR varchar(255) DEFAULT NULL,"
                + "    REF_WEB VARCHAR(255) DEFAULT NULL"
                + ");";

        // RATE holds the fraction that matches the text label in NAME, for example 0.055 for
        // "5.5%", as the seed inserts show.
        String requestTaxes = "CREATE TABLE IF NOT EXISTS TAXCATEGORIES ("
                + "    ID VARCHAR(256) NOT NULL PRIMARY KEY,"
                + "    NAME VARCHAR(1024) NOT NULL,"
                + "    RATE DOUBLE PRECISION DEFAULT 0 NOT NULL"
                + ");";

        // PRODUCTS.PRINTER references this ID with ON DELETE SET NULL, so deleting a printer
        // clears the product's printer rather than blocking the delete.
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

        // A product needs a CATEGORY and a TAXCAT that reference existing rows. TAXEMP and TAXLV
        // are optional extra tax categories that reference the same table. Price columns default
        // to 0, PRICE_TYPE defaults to 'per_piece' and UNIT defaults to 'piece'.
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
                + "    CONSTRAINT PRODUCTS_FK_1 FOREIGN KEY (CATEGORY) REFERENCES CATEGORIES(ID),"
                + "    CONSTRAINT PRODUCTS_TAXCAT_FK FOREIGN KEY (TAXCAT) REFERENCES TAXCATEGORIES(ID),"
                + "    CONSTRAINT PRODUCTS_printer_FK FOREIGN KEY (PRINTER) REFERENCES PRINTER(ID) ON DELETE SET NULL,"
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

        // SQLite identifiers are case-insensitive, so REFERENCES carte(ID) points at the CARTE
        // table. The composite key allows one PRICE per carte and product pair.
        String requestCarteItem = "CREATE TABLE IF NOT EXISTS CARTE_ITEM ("
                + "   ID_CARTE INTEGER NOT NULL,"
                + "   ID_ITEM INTEGER NOT NULL,"
                + "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"
                + "   PRIMARY KEY (ID_CARTE, ID_ITEM),"
                + "   CONSTRAINT CARTE_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(ID),"
                + "   CONSTRAINT PRODUCT_FK_2 FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        // Same pairing and case-insensitive carte reference as CARTE_ITEM, with carteOrder
        // defaulting to 0 and number_carte defaulting to 1.
        String requestCarteMenu = "CREATE TABLE IF NOT EXISTS CARTE_MENU ("
                + "  ID_CARTE INTEGER NOT NULL,"
                + "  ID_ITEM INTEGER NOT NULL,"
                + "  carteOrder INTEGER DEFAULT 0 NOT NULL,"
                + "  number_carte INTEGER NOT NULL DEFAULT 1,"
                + "  PRIMARY KEY (ID_CARTE, ID_ITEM),"
                + "  CONSTRAINT CARTEM_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(id),"
                + "  CONSTRAINT PRODUCT_FK_2M FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        // MIN_OPTIONS and MAX_OPTIONS may be null. The other flags are SMALLINT values that
        // default to 0, and NUMBER_CLICK defaults to 1.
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

        // Each item belongs to one SUPPLEMENT through ID_SUPPLEMENT. Its price columns default to
        // NULL, not 0 as in PRODUCTS, so readers must handle missing prices.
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

        // A link table whose composite key allows each supplement item and product pair to appear
        // only once.
        String requestItemIngredients = "CREATE TABLE IF NOT EXISTS ITEM_INGREDIENTS ("
                + "  ID_SUPPLEMENT_ITEM INTEGER NOT NULL,"
                + "  ID_ITEM INTEGER NOT NULL,"
                + "  PRIMARY KEY (ID_SUPPLEMENT_ITEM, ID_ITEM),"
                + "  CONSTRAINT supplement_item_FK_1 FOREIGN KEY (ID_SUPPLEMENT_ITEM) REFERENCES supplement_item(ID),"
                + "  CONSTRAINT PRODUCT_FK_2I FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID)"
                + ");";

        // A link table whose composite key allows each supplement and product pair to appear only
        // once. FREE_ABLE defaults to 1 and SEPARATE defaults to 0.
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

        // SALLE is required and references SALLES. The SALLES row inserted below gives new tables
        // a valid value to use. AVAILABLE defaults to 1.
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

        // PERSON is required and references PEOPLE.ID. CREATED is filled by SQLite with
        // CURRENT_TIMESTAMP, which is UTC, when the insert omits it. ID_TABLE is set to null if
        // the referenced TABLES row is deleted.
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

        // Each line needs a TICKET. PRODUCT and TAXID may be null, and the amount and discount
        // columns default to 0.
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

        // Several payment rows can share one TICKET. PAYMENT and TOTAL are required, and TENDERED
        // defaults to 0.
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

        // Rows here, in OPTIONS_TICKET and in PRODUCT_TICKET reference TICKETLINES with ON DELETE
        // CASCADE. SQLite acts on that clause only when foreign-key enforcement is enabled for the
        // connection.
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

        // NUMBER_OPTION and INDEX_CARTE default to 1, while NUMBER_FREE, IS_BOLD, SEPARATE and
        // MULTIPLE default to 0. PRICE may be null.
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

        // Same cascade link to a ticket line as INGREDIENT_TICKET, with NUMBER_PRODUCT and
        // INDEX_CARTE defaulting to 1.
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

        // The existence of this table is the marker existDatabase checks, and its single seeded
        // row supplies the FIRST_START value read by checkSync.
        String requestApplication = "CREATE TABLE IF NOT EXISTS APPLICATION ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    DATABASE_VERSION VARCHAR(255) DEFAULT  NULL,"
                + "    APP_VERSION VARCHAR(255) DEFAULT  NULL,"
                + "    FIRST_START INTEGER"
                + ");";

        // Unlike the other statements this one has no IF NOT EXISTS clause. Executing it against a
        // file that already has ORDER_NUMBER throws SQLException and stops initialise before any
        // row is inserted.
        String requestOrder = "CREATE TABLE ORDER_NUMBER ("
                + "    ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    ORDERNUMBER INTEGER"
                + ");";
        // Referenced tables are created before the tables that point at them, for example ROLES
        // before PEOPLE before USER_PERMISSION, and CATEGORIES, TAXCATEGORIES and PRINTER before
        // PRODUCTS.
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
        // APPLICATION is created just before ORDER_NUMBER. If the next statement fails, the marker
        // table already exists but holds no row.
        st.execute(requestApplication);
        st.execute(requestOrder);

        // Role IDs are the strings '0' to '3'. They must be inserted before PEOPLE so that the
        // seeded user's ROLE value references an existing row.
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('0', 'Maintenance')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('1', 'Manager')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('2', 'Caissier')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('3', 'livreur')");

        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('0', 'Ouverture terroir caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('1', 'Deverrouillage caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('2', 'Ajouter promotion')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('3', 'Annulation commande')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('4', 'Transferer commande')");

        // The seeded user gets ID '0', role '0' and a null password. Its HIDDEN, REMOVED and
        // DISABLED flags take the column defaults of 0.
        st.executeUpdate("INSERT INTO PEOPLE(ID, NAME, APPPASSWORD, ROLE) VALUES ('0', 'User Maintenance', null, '0')");

        // On a freshly created AUTOINCREMENT table this row receives ID 1.
        st.executeUpdate("INSERT INTO SALLES(NAME) VALUES('salle1')");
        // The order counter table starts with a single row whose ORDERNUMBER is 1.
        st.executeUpdate("INSERT INTO ORDER_NUMBER(ORDERNUMBER) VALUES(1)");

        // The same SQL is prepared three times, and each PreparedStatement is closed before the
        // variable is reassigned.
        String requestInsertTax = "INSERT INTO TAXCATEGORIES(ID, NAME, RATE) VALUES(?,?,?);";
        PreparedStatement pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "001");
        pre.setString(2, "5.5%");
        // The rate is stored as a fraction, so the "5.5%" label is paired with 0.055, and 10% and
        // 20% below become 0.1 and 0.2.
        pre.setDouble(3, 0.055);
        pre.execute();
        pre.close();

        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "002");
        pre.setString(2, "10%");
        pre.setDouble(3, 0.1);
        pre.execute();
        pre.close();

        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "003");
        pre.setString(2, "20%");
        pre.setDouble(3, 0.2);
        pre.execute();
        pre.close();

        // Both version strings start at "1". FIRST_START is 1, which is the value checkSync
        // returns on a newly built database.
        pre = connection.prepareStatement("INSERT INTO APPLICATION(DATABASE_VERSION, APP_VERSION, FIRST_START) VALUES(?,?,?);");
        pre.setString(1, "1");
        pre.setString(2, "1");
        pre.setInt(3, 1);
        pre.execute();
        pre.close();
        // The shared Statement is closed only now because every fixed DDL and insert above used
        // it.
        st.close();
    }

    /**
     * Reports whether the APPLICATION table exists by querying sqlite_master. getConnection uses
     * the answer to decide whether to call initialise. It needs an open connection.
     */
    private boolean existDatabase() throws SQLException {
        boolean exist;
        Statement st = connection.createStatement();
        // The name comparison is an exact string match. It finds the table because initialise
        // creates it with the upper-case name APPLICATION.
        ResultSet res = st.executeQuery("Select name from sqlite_master WHERE type= 'table' AND name = 'APPLICATION' ");
        if (res.next()) {
            System.out.println("+++++++++++++++++++++++ exist database");
            exist = true;
        } else {
            exist = false;
        }
        // Under JDBC, closing the Statement also closes its ResultSet, so res is not closed
        // separately.
        st.close();
        return exist;
    }

    /**
     * Returns FIRST_START from the first row of APPLICATION. It needs an open connection and an
     * existing APPLICATION table, otherwise the query throws SQLException.
     */
    public int checkSync() throws SQLException {
        Statement st = connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        // 1 is the fallback when APPLICATION has no rows, which matches the value initialise
        // seeds.
        int firstStart = 1;
        if (res.next()) {
            System.out.println("++++++++++++++++++++++++ fist_start : " + res.getInt("FIRST_START"));
            // JDBC getInt returns 0 for SQL NULL, so a row whose nullable FIRST_START is empty
            // yields 0, not the default of 1.
            firstStart = res.getInt("FIRST_START");
        }
        st.close();
        return firstStart;
    }
}
