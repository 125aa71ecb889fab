/*
 * Writes a product catalogue received as model objects into a SQLite database over one JDBC
 * connection, and reads parts of it back. persistGlobal drives a sync: it first resolves tax
 * category ids on the products. It then upserts printers, rewriting product printer ids to local
 * row ids, and upserts categories with their products and sizes. After that it writes the company
 * record and, on first start, the master IP. Each upsert looks a row up by REF_WEB, updating it
 * when found and inserting it otherwise, with new ids read through last_insert_rowid(). All
 * methods share the static connection and the pst and stmt fields; insert methods commit partway
 * through a sync while persistGlobal commits the rest at the end.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Category;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductSize;
import com.brivevio.modeles.Taxe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatalogicItems {

    /**
     * Static, so each constructor call replaces it for every instance: the last DatalogicItems
     * created decides which connection all of them use.
     */
    private static Connection connection;

    /**
     * Holds whichever prepared statement the latest method created; each method reassigns it, so
     * it carries nothing from one call to the next.
     */
    private PreparedStatement pst;

    /**
     * Used for the parameterless queries run right after inserts, and by persistGlobal's
     * FIRST_START update.
     */
    private Statement stmt;

    /**
     * Fallback rate that assignTax looks up when a product's own rate has no exact match in
     * TAXCATEGORIES; if no row has this rate either, the product's tax id is left as it was.
     */
    private double rate_tax = 0.055;

    public DatalogicItems(Connection connection) {
        DatalogicItems.connection = connection;
    }

    /**
     * Returns only categories with REMOVED and HIDDEN both 0, each built from its row by
     * Category.getCategory; an empty table gives an empty list, not null.
     */
    public List<Category> getCategories() throws SQLException {
        List<Category> categories = new ArrayList<>();
        pst = connection.prepareStatement("select * from CATEGORIES where REMOVED = 0 AND HIDDEN = 0 ");
        ResultSet rs = pst.executeQuery();

        while ( rs.next() ) {
            Category cat = Category.getCategory(rs);
            categories.add(cat);
        }

        return categories;
    }

    /**
     * Overwrites the listed columns of the row whose ID matches, but not REF_WEB, so the stored
     * web reference keeps its value. With autocommit off, as persistGlobal sets it, the change
     * stays pending until the next commit on the connection.
     */
    public void updateCategory(Category category) throws SQLException {

        String SQL = "UPDATE  CATEGORIES SET NAME = ? , ORDER_CATEGORY = ? , REMOVED = ? , HIDDEN = ? , PATH = ? , COLOR = ? , APPLY_DISCOUNT  =? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, category.getName());
        pst.setInt(2, category.getOrder_category());
        pst.setBoolean(3, category.isRemoved());
        pst.setBoolean(4, category.isHidden());
        pst.setString(5, category.getPath());
        pst.setString(6, category.getColor());
        pst.setBoolean(7, category.isApply_discount());
        pst.setInt(8, category.getId());
        pst.executeUpdate();
        pst.close();

        // The category id must be on each product before persistProduct, because both addProduct
        // and updateProduct write it into the CATEGORY column.
        for (Product product : category.getProducts()) {
            product.setCategoryid(category.getId());
            persistProduct(product);
        }

    }

    /**
     * Inserts the category, reads its new rowid into category.setId, commits, and only then
     * upserts its products so they can carry that id.
     */
    public void addCategory(Category category) throws SQLException {
        // Autocommit off lets the insert and the rowid read below be committed together.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO CATEGORIES (NAME, ORDER_CATEGORY, REMOVED, HIDDEN, PATH, COLOR, REF_WEB, APPLY_DISCOUNT)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, category.getName());
        pst.setInt(2, category.getOrder_category());
        pst.setBoolean(3, category.isRemoved());
        pst.setBoolean(4, category.isHidden());
        pst.setString(5, category.getPath());
        pst.setString(6, category.getColor());
        pst.setString(7, category.getRef_web());
        pst.setBoolean(8, category.isApply_discount());
        pst.executeUpdate();
        pst.close();

        long idResult = -1;

        // last_insert_rowid() is SQLite's id of the latest insert on this connection, so it has to
        // run right after the insert and before any other insert; if it yields no row, idResult
        // stays -1.
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        stmt.close();

        // The long rowid is narrowed to int to fit the model's id field.
        category.setId((int) idResult);

        // This commit also makes permanent all earlier uncommitted work on the connection,
        // including whatever persistGlobal has already written in the current sync.
        connection.commit();

        for (Product product : category.getProducts()) {
            product.setCategoryid(category.getId());
            persistProduct(product);
        }

    }

    /**
     * Same filter as getCategories plus CATEGORY = idCategory; an unknown id yields an empty list.
     */
    public List<Product> getProductsByCat(int idCategory) throws SQLException {

        List<Product> products = new ArrayList<>();

        pst = connection.prepareStatement("select * from PRODUCTS where REMOVED = 0 AND HIDDEN = 0 AND CATEGORY = ?");
        pst.setInt(1, idCategory);

        ResultSet rs = pst.executeQuery();

        while ( rs.next() ) {
            Product product = Product.getProduct(rs);
            products.add(product);
        }

        return products;
    }

    /**
     * Inserts a product row, commits, then inserts its sizes. The 46 placeholders are bound in
     * column-list order, so a new column needs both a matching ? and a setter at its position.
     */
    public void addProduct(Product product) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PRODUCTS (CODE, NAME, PRICEBUY, PRICESELL, CATEGORY, TAXCAT, ORDER_ITEM, SP, EMP, LV, BAR, "
                + "TERASSE, HAPPY_HOUR, PRICE_SP, PRICE_EMP, PRICE_LV, PRICE_BAR, PRICE_TERASSE, PRICE_HAPPY, REMOVED, HIDDEN, "
                + "MENU, PATH, PREPARED, PRINTER, MANY_SIZE, DIFFERENT_PRICE, COLOR, TAXEMP, TAXLV, LABEL, PRINTER_LABEL, "
                + "DISPLAY_KITCHEN, OPTION_FREE, SPECIAL_OPTION, NUMBER_LINE, NUMBER_COLUMN, MAX_LINE, ADDITIONAL_SALE, "
                + "MOMENT_PRODUCT, QUANTITY, REF_WEB, UNIT, EIGHT, EXTRA_UNIT, APPLY_DISCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, product.getCode());
        pst.setString(2, product.getName());
        pst.setDouble(3, product.getPrice_buy());
        pst.setDouble(4, product.getPrice_sell());
        pst.setInt(5, product.getCategoryid());
        pst.setString(6, product.getTaxcategoryid());
        pst.setInt(7, product.getOrder_item());
        pst.setBoolean(8, product.getSp());
        pst.setBoolean(9, product.getEmp());
        pst.setBoolean(10, product.getLv());
        pst.setBoolean(11, product.getBar());
        pst.setBoolean(12, product.getTerasse());
        pst.setBoolean(13, product.getHappy_hour());
        pst.setDouble(14, product.getPrice_sp());
        pst.setDouble(15, product.getPrice_emp());
        pst.setDouble(16, product.getPrice_lv());
        pst.setDouble(17, product.getPrice_bar());
        pst.setDouble(18, product.getPrice_terasse());
        pst.setDouble(19, product.getPrice_happy_hour());
        pst.setBoolean(20, product.isRemoved());
        pst.setBoolean(21, product.isHidden());
        pst.setBoolean(22, product.isMenu());
        pst.setString(23, product.getPath());
        pst.setBoolean(24, product.isPrepared());
        pst.setInt(25, product.getPrinterID());
        pst.setBoolean(26, product.isMany_size());
        pst.setBoolean(27, product.isDifferent_price());
        pst.setString(28, product.getColor());
        pst.setString(29, product.getTaxemp());
        pst.setString(30, product.getTaxlv());
        pst.setBoolean(31, product.isHasLabel());
        pst.setInt(32, product.getPrinterLabel());
        pst.setInt(33, product.getDisplayKitchen());
        pst.setInt(34, product.getOption_free());
        pst.setBoolean(35, product.isSpecial_option());
        pst.setInt(36, product.getNumber_line());
        pst.setInt(37, product.getNumber_column());
        pst.setInt(38, product.getMax_line());
        pst.setBoolean(39, product.isAdditional_sale());
        pst.setBoolean(40, product.isMoment_product());
        pst.setDouble(41, product.getQuantity());
        pst.setString(42, product.getRef_web());
        pst.setString(43, product.getUnit());
        // The EIGHT column receives the product weight.
        pst.setDouble(44, product.getWeight());
        pst.setString(45, product.getExtra_unit());
        pst.setBoolean(46, product.isApply_discount());
        pst.executeUpdate();
        pst.close();

        long idResult = -1;

        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        stmt.close();

        connection.commit();

        product.setId((int) idResult);
        // Sizes are written only on this insert path; persistProduct's update path calls
        // updateProduct alone and leaves PRODUCTS_SIZE as it is. Each size gets the new product id
        // before it is inserted, which links it through the PRODUCT column.
        if (product.getListSizes() != null && product.getListSizes().size() > 0) {
            for (ProductSize productSize : product.getListSizes()) {
                productSize.setIdProduct(product.getId());
                addProduct_Size(productSize);
            }
        }

    }

    /**
     * Rewrites the columns of the product row with this ID except REF_WEB. Because REF_WEB is
     * skipped, parameter indexes from 42 on are one lower than in addProduct: 42 is UNIT here, and
     * ID is bound last at 46. No commit is made here, so with autocommit off the change waits for
     * the next commit on the connection.
     */
    public void updateProduct(Product product) throws SQLException {
        String SQL = "UPDATE  PRODUCTS SET CODE = ? , NAME = ? , PRICEBUY = ? , PRICESELL = ? , CATEGORY = ? , TAXCAT = ? , ORDER_ITEM = ? , SP = ? , EMP = ? , LV = ? , BAR = ? , TERASSE = ? , "
                + "HAPPY_HOUR = ? , PRICE_SP = ? , PRICE_EMP = ? , PRICE_LV = ? , PRICE_BAR = ? , PRICE_TERASSE = ? , PRICE_HAPPY = ? , REMOVED = ? , HIDDEN = ? , MENU = ? , "
                + "PATH = ? , PREPARED = ? , PRINTER = ? , MANY_SIZE = ? , DIFFERENT_PRICE = ? , COLOR = ? , TAXEMP = ? , TAXLV = ? , LABEL = ? , PRINTER_LABEL = ? , "
                + "DISPLAY_KITCHEN = ? , OPTION_FREE = ? , SPECIAL_OPTION = ? , NUMBER_LINE = ? , NUMBER_COLUMN = ? , MAX_LINE = ? , ADDITIONAL_SALE = ? , MOMENT_PRODUCT = ? , "
                + "QUANTITY = ? , UNIT = ? , EIGHT = ? , EXTRA_UNIT = ?, APPLY_DISCOUNT = ? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, product.getCode());
        pst.setString(2, product.getName());
        pst.setDouble(3, product.getPrice_buy());
        pst.setDouble(4, product.getPrice_sell());
        pst.setInt(5, product.getCategoryid());
        pst.setString(6, product.getTaxcategoryid());
        pst.setInt(7, product.getOrder_item());
        pst.setBoolean(8, product.getSp());
        pst.setBoolean(9, product.getEmp());
        pst.setBoolean(10, product.getLv());
        pst.setBoolean(11, product.getBar());
        pst.setBoolean(12, product.getTerasse());
        pst.setBoolean(13, product.getHappy_hour());
        pst.setDouble(14, product.getPrice_sp());
        pst.setDouble(15, product.getPrice_emp());
        pst.setDouble(16, product.getPrice_lv());
        pst.setDouble(17, product.getPrice_bar());
        pst.setDouble(18, product.getPrice_terasse());
        pst.setDouble(19, product.getPrice_happy_hour());
        pst.setBoolean(20, product.isRemoved());
        pst.setBoolean(21, product.isHidden());
        pst.setBoolean(22, product.isMenu());
        pst.setString(23, product.getPath());
        pst.setBoolean(24, product.isPrepared());
        pst.setInt(25, product.getPrinterID());
        pst.setBoolean(26, product.isMany_size());
        pst.setBoolean(27, product.isDifferent_price());
        pst.setString(28, product.getColor());
        pst.setString(29, product.getTaxemp());
        pst.setString(30, product.getTaxlv());
        pst.setBoolean(31, product.isHasLabel());
        pst.setInt(32, product.getPrinterLabel());
        pst.setInt(33, product.getDisplayKitchen());
        pst.setInt(34, product.getOption_free());
        pst.setBoolean(35, product.isSpecial_option());
        pst.setInt(36, product.getNumber_line());
        pst.setInt(37, product.getNumber_column());
        pst.setInt(38, product.getMax_line());
        pst.setBoolean(39, product.isAdditional_sale());
        pst.setBoolean(40, product.isMoment_product());
        pst.setDouble(41, product.getQuantity());
        pst.setString(42, product.getUnit());
        pst.setDouble(43, product.getWeight());
        pst.setString(44, product.getExtra_unit());
        pst.setBoolean(45, product.isApply_discount());
        pst.setInt(46, product.getId());
        pst.executeUpdate();
        pst.close();

    }

    /**
     * Returns the local ID of the category with this web reference, or -1 when none matches; with
     * duplicate references the first row returned wins. persistCategory tests the -1 to choose
     * insert over update.
     */
    private int getCategory(String refWeb) throws SQLException {
        pst = connection.prepareStatement("SELECT ID FROM CATEGORIES WHERE REF_WEB = ? ");
        pst.setString(1, refWeb);

        ResultSet res = pst.executeQuery();

        int idCategory = -1;

        if ( res.next() ) {
            idCategory = res.getInt("ID");
        }

        pst.close();
        return idCategory;

    }

    /**
     * Same lookup as getCategory against PRODUCTS, returning -1 when no product has this
     * reference.
     */
    private int getProduct(String refWeb) throws SQLException {
        pst = connection.prepareStatement("SELECT ID FROM PRODUCTS WHERE REF_WEB = ? ");
        pst.setString(1, refWeb);

        ResultSet res = pst.executeQuery();

        int idProduct = -1;

        if ( res.next() ) {
            idProduct = res.getInt("ID");
        }

        pst.close();
        return idProduct;

    }

    /**
     * Upsert by REF_WEB: a found row lends its ID to the category so updateCategory targets it;
     * otherwise addCategory inserts and sets the id itself.
     */
    private void persistCategory(Category category) throws SQLException {
        int idCategory = getCategory(category.getRef_web());

        if (idCategory != -1) {
            category.setId(idCategory);
            updateCategory(category);
        } else {
            addCategory(category);
        }
    }

    /**
     * Same upsert pattern for one product: a found ID is copied onto the product before
     * updateProduct, otherwise addProduct inserts it with its sizes.
     */
    private void persistProduct(Product product) throws SQLException {
        int idProduct = getProduct(product.getRef_web());

        if (idProduct != -1) {
            product.setId(idProduct);
            updateProduct(product);
        } else {
            addProduct(product);
        }


    }
    /**
     * Expects infos[0] to be a HashMap of categories, infos[1] a list of printers and infos[2] a
     * MarqueNFC or null; other element types fail with ClassCastException at these casts.
     */
    public void persistGlobal(Object[] infos, String ipAddress) throws SQLException {

        HashMap<Integer, Category> categories = ( (HashMap<Integer, Category>) infos[0] );
        List<Printer> printers = ((List<Printer>) infos[1]);
        MarqueNFC marque = ((MarqueNFC) infos[2]);

        // With autocommit off, updates that do not commit themselves wait for the final commit
        // below; addCategory, addProduct and addPrinter still commit on their own partway through.
        connection.setAutoCommit(false);
        // Tax ids are resolved before anything is written, so products already carry TAXCAT,
        // TAXEMP and TAXLV ids when categories are persisted.
        assignTaxToProduct(categories);

        // Printers go first because persisting them rewrites each product's printer id to the
        // local PRINTER ID; products written earlier would keep the incoming value.
        for (Printer printer : printers) {
            persistPrinter(printer, categories);
        }

        for (Category category : categories.values()) {
            persistCategory(category);
        }

        // The company record is optional; when it is null, MARQUE_NFC is not touched.
        if (marque != null) {
            persistMarque(marque);
        }

        // Runs only while FIRST_START is 1, or when APPLICATION has no row. It clears the flag and
        // records the master IP.
        if (checkSync() == 1) {

            stmt = connection.createStatement();
            // No WHERE clause, so every APPLICATION row gets FIRST_START 0 and later syncs skip
            // this block.
            stmt.executeUpdate("UPDATE APPLICATION SET FIRST_START = 0");

            persistIpAdress(ipAddress);

        }

        // Every sync, the first and each later one, commits everything still pending on the
        // connection.
        connection.commit();

    }

    /**
     * Delegates straight to assignTax with the same category map.
     */
    private void assignTaxToProduct(HashMap<Integer, Category> categories) throws SQLException {

        assignTax(categories);

    }

    /**
     * Inserts one size row linked through PRODUCT to the product id already set on the size; it
     * does not commit.
     */
    public void addProduct_Size(ProductSize productSize) throws SQLException {

        String SQL = "INSERT INTO PRODUCTS_SIZE (NAME_SIZE, LABEL_SIZE, PRICE, PRICE_SP, PRICE_EMP, PRICE_LV, PRICE_BAR, PRICE_TERASSE, PRICE_HAPPY_HOUR, PRODUCT, REF_WEB) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, productSize.getName());
        pst.setString(2, productSize.getLabel_size());
        pst.setDouble(3, productSize.getPrice());
        pst.setDouble(4, productSize.getPrice_sp());
        pst.setDouble(5, productSize.getPrice_emp());
        pst.setDouble(6, productSize.getPrice_lv());
        pst.setDouble(7, productSize.getPrice_bar());
        pst.setDouble(8, productSize.getPrice_terasse());
        pst.setDouble(9, productSize.getPrice_happy_hour());
        pst.setInt(10, productSize.getIdProduct());
        pst.setString(11, productSize.getRef_web());
        pst.executeUpdate();
        pst.close();

    }

    /**
     * Updates the size row by ID; PRODUCT and REF_WEB are not written, so its product link and web
     * reference keep their stored values.
     */
    public void updateProduct_Size(ProductSize productSize) throws SQLException {

        String SQL = "UPDATE PRODUCTS_SIZE SET NAME_SIZE = ?, LABEL_SIZE = ?, PRICE = ?, PRICE_SP = ?, PRICE_EMP = ?, PRICE_LV = ?, PRICE_BAR = ?, PRICE_TERASSE = ?, PRICE_HAPPY_HOUR = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL, PreparedStatement.RETURN_GENERATED_KEYS);
        pst.setString(1, productSize.getName());
        pst.setString(2, productSize.getLabel_size());
        pst.setDouble(3, productSize.getPrice());
        pst.setDouble(4, productSize.getPrice_sp());
        pst.setDouble(5, productSize.getPrice_emp());
        pst.setDouble(6, productSize.getPrice_lv());
        pst.setDouble(7, productSize.getPrice_bar());
        pst.setDouble(8, productSize.getPrice_terasse());
        pst.setDouble(9, productSize.getPrice_happy_hour());
        pst.setInt(10, productSize.getId());
        pst.executeUpdate();
        pst.close();

    }
    /**
     * Upserts each size by its REF_WEB: a found row has its ID copied onto the size and is
     * updated, otherwise the size is linked to the product's id and inserted. A null or empty size
     * list does nothing.
     */
    private void changeSizeOfProduct(Product product) throws SQLException {

        if (product.getListSizes() != null && product.getListSizes().size() > 0) {

            for (ProductSize productSize : product.getListSizes()) {

                int idProductSize = getProductSize(productSize.getRef_web());

                if (idProductSize != -1) {
                    productSize.setId(idProductSize);
                    updateProduct_Size(productSize);
                } else {
                    productSize.setIdProduct(product.getId());
                    addProduct_Size(productSize);
                }

            }

        }
    }

    /**
     * Returns the local ID of the size with this web reference, or -1 when no PRODUCTS_SIZE row
     * matches.
     */
    private int getProductSize(String refWeb) throws SQLException {
        pst = connection.prepareStatement("SELECT ID FROM PRODUCTS_SIZE WHERE REF_WEB = ? ");
        pst.setString(1, refWeb);

        ResultSet res = pst.executeQuery();

        int idProductSize = -1;

        if ( res.next() ) {
            idProductSize = res.getInt("ID");
        }

        pst.close();
        return idProductSize;

    }

    /**
     * Reads FIRST_START from the first APPLICATION row returned; with no row it returns the
     * default 1, which persistGlobal treats as a first start.
     */
    public int checkSync() throws SQLException {
        Statement st;

        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        int firstStart = 1;

        if (res.next()) {
            firstStart = res.getInt("FIRST_START");
        }

        st.close();
        return firstStart;
    }

    /**
     * The type must be one of sp, emp, lv, bar, terasse or happy_hour, matched case-sensitively,
     * and each adds a flag test on that column; for "bar" the query ends in CATEGORY = ? AND BAR=
     * 1. Any other value leaves typeFilter empty so the statement ends in AND, which preparing
     * rejects with SQLException; a null type throws NullPointerException at the switch.
     */
    public List<Product> getProductCatalogType(int idCategory, String type) throws SQLException {

        String typeFilter = "";

        switch (type) {
        case "sp":
            typeFilter = "SP= 1";
            break;

        case "emp":
            typeFilter = "EMP= 1";
            break;

        case "lv":
            typeFilter = "LV= 1";
            break;

        case "bar":
            typeFilter = "BAR= 1";
            break;

        case "terasse":
            typeFilter = "TERASSE= 1";
            break;

        case "happy_hour":
            typeFilter = "HAPPY_HOUR= 1";
            break;
        }

        List<Product> products = new ArrayList<>();

        // typeFilter comes only from the fixed strings above, never from the caller's text.
        pst = connection.prepareStatement("select * from PRODUCTS where REMOVED = 0 AND HIDDEN = 0 AND CATEGORY = ? AND " + typeFilter);
        pst.setInt(1, idCategory);

        ResultSet rs = pst.executeQuery();

        while ( rs.next() ) {
            Product product = Product.getProduct(rs);
            products.add(product);
        }

        return products;
    }

    /**
     * Returns the local ID of the printer with this web reference, or -1 when none matches.
     */
    private int getPrinter(String refWeb) throws SQLException {
        pst = connection.prepareStatement("SELECT ID FROM PRINTER WHERE REF_WEB = ? ");
        pst.setString(1, refWeb);

        ResultSet res = pst.executeQuery();

        int idPrinter = -1;

        if ( res.next() ) {
            idPrinter = res.getInt("ID");
        }

        pst.close();
        return idPrinter;
    }

    /**
     * Updates the printer row whose ID persistPrinter copied onto the printer, then relinks
     * incoming products to it.
     */
    private void updatePrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {

        String SQL = "UPDATE  PRINTER SET NAME = ?, NAME_PRINTER = ?, TYPE = ?, IP = ?, WITH_TICKET = ?, NUMBER_TICKET = ?, "
                + "TYPE_PRINTER = ?, PORT = ?, BAUD_RATE = ?, MODEL = ? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, printer.getName());
        pst.setString(2, printer.getNamePrinter());
        pst.setString(3, printer.getType());
        pst.setString(4, printer.getIp());
        pst.setInt(5, printer.getWith());
        pst.setInt(6, printer.getNumber());
        pst.setString(7, printer.getTypePrinter());
        pst.setString(8, printer.getPort());
        pst.setString(9, printer.getBaud_rate());
        pst.setString(10, printer.getModel());
        pst.setInt(11, printer.getId());
        pst.executeUpdate();
        pst.close();

        // A product whose printer id equals this printer's REF_WEB parsed as an integer gets the
        // local ID instead; for example REF_WEB "7" stored as ID 3 turns each printer id 7 into 3.
        // A non-numeric REF_WEB throws NumberFormatException here.
        for (Category value : categories.values()) {
            for (Product product : value.getProducts()) {
                if (product.getPrinterID() == Integer.parseInt(printer.getRef_web())) {
                    product.setPrinterID(printer.getId());
                }
            }
        }

    }

    /**
     * Inserts the printer, reads its rowid, commits, then relinks products; the printer object's
     * own id is not changed by this method.
     */
    private void addPrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PRINTER (NAME, TYPE, IP, WITH_TICKET, NUMBER_TICKET, TYPE_PRINTER, REF_WEB, NAME_PRINTER, PORT, BAUD_RATE, MODEL)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, printer.getName());
        pst.setString(2, printer.getType());
        pst.setString(3, printer.getIp());
        pst.setInt(4, printer.getWith());
        pst.setInt(5, printer.getNumber());
        pst.setString(6, printer.getTypePrinter());
        pst.setString(7, printer.getRef_web());
        pst.setString(8, printer.getNamePrinter());
        pst.setString(9, printer.getPort());
        pst.setString(10, printer.getBaud_rate());
        pst.setString(11, printer.getModel());
        pst.executeUpdate();
        pst.close();

        long idResult = -1;

        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        stmt.close();

        connection.commit();

        // Products whose printer id equals the id the incoming printer already held get the new
        // local rowid, so categories persisted afterwards store that rowid in PRINTER.
        for (Category value : categories.values()) {
            for (Product product : value.getProducts()) {
                if (product.getPrinterID() == printer.getId()) {
                    product.setPrinterID((int) idResult);
                }
            }
        }
    }

    /**
     * Returns the row mapped by Printer.getPrinter, or null when no printer has this ID.
     */
    public Printer getPrinterById(int id) throws SQLException {
        pst = connection.prepareStatement("select * from PRINTER where ID = ?");
        pst.setInt(1, id);

        ResultSet rs = pst.executeQuery();

        return rs.next() ? Printer.getPrinter(rs) : null;
    }

    /**
     * Returns the row mapped by Product.getProduct, or null when no product has this ID, whatever
     * its REMOVED or HIDDEN flags.
     */
    public Product getProductById(int id) throws SQLException {
        pst = connection.prepareStatement("select * from PRODUCTS where ID = ?");
        pst.setInt(1, id);

        ResultSet rs = pst.executeQuery();

        return rs.next() ? Product.getProduct(rs) : null;
    }

    /**
     * Upsert by REF_WEB: a found ID is copied onto the printer before updatePrinter; otherwise
     * addPrinter inserts it. Both paths also rewrite product printer ids.
     */
    private void persistPrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {
        int idPrinter = getPrinter(printer.getRef_web());

        if (idPrinter != -1) {
            printer.setId(idPrinter);
            updatePrinter(printer, categories);
        } else {
            addPrinter(printer, categories);
        }
    }

    /**
     * Returns the first MARQUE_NFC row, whatever its ID, or null when the table is empty;
     * persistMarque uses it only as an existence test.
     */
    public MarqueNFC getMarqueNF() throws SQLException {
        pst = connection.prepareStatement("select * from MARQUE_NFC ");

        ResultSet rs = pst.executeQuery();

        return rs.next() ? MarqueNFC.getMarque(rs) : null;
    }

    /**
     * Inserts the company record without an ID value, leaving the key to the database.
     */
    private void addMarque(MarqueNFC marque) throws SQLException {

        String SQL = "INSERT INTO MARQUE_NFC (SIRET, TVAINTRA, CODENAF, COMPANY, ADDRESS1, ZIPCODE, CITY, COUNTRY) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, marque.getSiret());
        pst.setString(2, marque.getIntraTVA());
        pst.setString(3, marque.getCodeNAF());
        pst.setString(4, marque.getCompany());
        pst.setString(5, marque.getAdresse1());
        pst.setString(6, marque.getZipCode());
        pst.setString(7, marque.getCity());
        pst.setString(8, marque.getCountry());
        pst.executeUpdate();
        pst.close();

    }

    /**
     * Writes the IP only into the APPLICATION row with ID 1; if no such row exists, the update
     * changes nothing and raises no error.
     */
    private void persistIpAdress(String ipAddress) throws SQLException {
        String SQL = "UPDATE  APPLICATION SET IP_MASTER = ? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, ipAddress);
        pst.setInt(2, 1);
        pst.executeUpdate();
        pst.close();
    }

    /**
     * Chooses update when any MARQUE_NFC row exists and insert when the table is empty.
     */
    private void persistMarque(MarqueNFC marque) throws SQLException {

        if (getMarqueNF() != null) {
            updateMarque(marque);
        } else {
            addMarque(marque);
        }
    }

    private void updateMarque(MarqueNFC marque) throws SQLException {

        String SQL = "UPDATE MARQUE_NFC SET SIRET =? , TVAINTRA =? , CODENAF =? , COMPANY =? , ADDRESS1 =? , ZIPCODE =? , CITY =? , COUNTRY  =?"
                + "  WHERE  ID = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, marque.getSiret());
        pst.setString(2, marque.getIntraTVA());
        pst.setString(3, marque.getCodeNAF());
        pst.setString(4, marque.getCompany());
        pst.setString(5, marque.getAdresse1());
        pst.setString(6, marque.getZipCode());
        pst.setString(7, marque.getCity());
        pst.setString(8, marque.getCountry());
        // The update is bound to ID 1, so a single existing row stored under another ID is left
        // unchanged.
        pst.setInt(9, 1);
        pst.executeUpdate();
        pst.close();

    }

    /**
     * Returns the tax category with this string ID, or null when none matches.
     */
    public Taxe getTaxeById(String id) throws SQLException {
        pst = connection.prepareStatement("select * from TAXCATEGORIES where ID = ? ");
        pst.setString(1, id);

        ResultSet rs = pst.executeQuery();

        return rs.next() ? Taxe.getTaxe(rs) : null;
    }

    /**
     * Matches RATE by exact double equality, so 0.055 finds only a row stored with that same
     * value; the first match wins, and null comes back when none matches.
     */
    public Taxe getTaxeByRate(double rate) throws SQLException {
        pst = connection.prepareStatement("select * from TAXCATEGORIES where RATE = ? ");
        pst.setDouble(1, rate);

        ResultSet rs = pst.executeQuery();

        Taxe tax = rs.next() ? Taxe.getTaxe(rs) : null;
        pst.close();
        return tax;
    }

    /**
     * For each product, resolves three tax ids from its standard, EMP and LV rates, each falling
     * back to rate_tax when no row matches, at up to six queries per product. Example: rates 0.2,
     * 0.1 and 0.07, with rows only for 0.2 and 0.055, give TAXCAT the 0.2 row's ID and TAXEMP and
     * TAXLV the 0.055 row's ID.
     */
    private void assignTax(HashMap<Integer, Category> categories) throws SQLException {

        for (Category category : categories.values()) {
            for (Product product : category.getProducts()) {
                Taxe tax = getTaxeByRate(product.getRate_tax());

                if (tax == null) {
                    tax = getTaxeByRate(rate_tax);
                }
                if (tax != null) {
                    product.setTaxcategoryid(tax.getId());
                }

                Taxe tax_emp = getTaxeByRate(product.getRate_tax_emp());

                if (tax_emp == null) {
                    tax_emp = getTaxeByRate(rate_tax);
                }

                if (tax_emp != null) {
                    product.setTaxemp(tax_emp.getId());
                }

                Taxe tax_lv = getTaxeByRate(product.getRate_tax_lv());

                if (tax_lv == null) {
                    tax_lv = getTaxeByRate(rate_tax);
                }

                if (tax_lv != null) {
                    product.setTaxlv(tax_lv.getId());
                }

            }
        }
    }

}
