/*
 * Turns a catalogue JSON object into Category objects that carry their Product lists.
 * parseCategories first builds every category from the "categories" object. It then reads each
 * entry of "items" into a Product with its prices, flags and sizes, and attaches that product to
 * the category named by its idCat. Categories are then split by whether any of their products is a
 * menu and merged back into one map, which is returned as the only element of an Object array. A
 * missing key makes org.json throw JSONException, which aborts the whole parse.
 */
package com.mycompany.parser;

import com.mycompany.modeles.Category;
import com.mycompany.modeles.Product;
import com.mycompany.modeles.ProductSize;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarteParser {

    /**
     * Both top-level values are JSON objects whose keys are ignored; only the idCat fields link
     * items to categories. The returned array has one slot, holding a HashMap from category id to
     * Category.
     */
    public static Object[] parseCategories(JSONObject obj) {

        Object[] result = new Object[1];

        JSONObject dataCategories = obj.getJSONObject("categories");
        JSONObject dataProducts = obj.getJSONObject("items");

        HashMap<Integer, Category> categories = new HashMap<>();
        HashMap<Integer, Category> categoriesNoMenu = new HashMap<>();
        HashMap<Integer, Category> categoriesMenu = new HashMap<>();

        Iterator<String> iterator = dataCategories.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject objCategory = dataCategories.getJSONObject(key);

            int idCat = objCategory.getInt("idCat");
            String nameCategory = objCategory.getString("name");
            int positionCategory = objCategory.getInt("position");
            boolean removedCategory = objCategory.getBoolean("removed");
            boolean hiddenCategory = objCategory.getBoolean("hidden");
            String colorCategory = null;

            // get throws when "color" is absent. A JSON null and the literal string "null" both
            // print as "null", so both leave the color null.
            Object objColorCat = objCategory.get("color");
            if (objColorCat != null && !objColorCat.toString().equals("null")) {
                colorCategory = objColorCat.toString();
            }

            // Two constructor arguments are passed as null. Products are added to the category's
            // own list later, in the second loop.
            Category category = new Category(
                    idCat,
                    nameCategory,
                    positionCategory,
                    removedCategory,
                    hiddenCategory,
                    null,
                    colorCategory,
                    null
            );

            // A later entry with the same idCat replaces the earlier one here, so items with that
            // id attach to the one that was kept.
            categories.put(idCat, category);

        }

        iterator = dataProducts.keys();

        // Runs only after all categories exist, so an item may appear before its category in the
        // JSON.
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject objProduct = dataProducts.getJSONObject(key);

            int idCat = objProduct.getInt("idCat");
            // idItem is kept as text and stored below as the product's web reference through
            // setRef_web.
            String idproduct = String.valueOf(objProduct.getInt("idItem"));

            Product product = new Product();

            Object objBarCode = objProduct.get("bar_code");
            if (objBarCode != null && !objBarCode.toString().equals("null")) {
                product.setCode(objBarCode.toString());
            }

            product.setName(objProduct.getString("name"));

            product.setPrice_sell(objProduct.getDouble("price"));

            product.setPrice_buy(objProduct.getDouble("purchase_price"));

            product.setCategoryid(objProduct.getInt("idCat"));

            // The single "tax" string is copied unchanged into setTaxcategoryid, setTaxemp and
            // setTaxlv.
            product.setTaxcategoryid(objProduct.getString("tax"));
            product.setTaxemp(objProduct.getString("tax"));
            product.setTaxlv(objProduct.getString("tax"));

            Object objColor = objProduct.get("color");
            if (objColor != null && !objColor.toString().equals("null")) {
                product.setColor(objColor.toString());
            }

            product.setMenu(objProduct.getBoolean("is_menu"));
            product.setPrepared(objProduct.getBoolean("cook"));
            product.setPrinterID(objProduct.getInt("printer"));
            product.setPrinterLabel(objProduct.getInt("printerLabel"));
            product.setHasLabel(objProduct.getBoolean("label"));

            // Each available_* flag feeds one setter: delivery goes to setLv, takeaway to setEmp
            // and on-the-spot to setSp.
            product.setLv(objProduct.getBoolean("available_delivery"));
            product.setEmp(objProduct.getBoolean("available_takeaway"));
            product.setSp(objProduct.getBoolean("available_on_the_spot"));
            product.setBar(objProduct.getBoolean("available_bar"));
            product.setTerasse(objProduct.getBoolean("available_terasse"));
            product.setHappy_hour(objProduct.getBoolean("available_happy_hour"));

            product.setMany_size(objProduct.getBoolean("many_size"));
            product.setDifferent_price(objProduct.getBoolean("different_price"));
            product.setSpecial_option(objProduct.getBoolean("special_option"));
            product.setAdditional_sale(objProduct.getBoolean("additional_sale"));
            product.setMoment_product(objProduct.getBoolean("moment_product"));

            product.setRemoved(objProduct.getBoolean("removed"));
            product.setHidden(objProduct.getBoolean("hidden"));

            product.setNumber_line(objProduct.getInt("number_line"));
            product.setNumber_column(objProduct.getInt("number_column"));
            product.setMax_line(objProduct.getInt("max_line"));

            product.setQuantity(objProduct.getDouble("quantity"));

            product.setPrice_sp(objProduct.getDouble("price_sp"));
            product.setPrice_emp(objProduct.getDouble("price_emp"));
            product.setPrice_lv(objProduct.getDouble("price_lv"));
            product.setPrice_bar(objProduct.getDouble("price_bar"));
            product.setPrice_terasse(objProduct.getDouble("price_terasse"));
            product.setPrice_happy_hour(objProduct.getDouble("price_happy"));

            // A JSON null or "null" unit defaults to "piece". extra_unit below has no such default
            // and stays unset.
            Object objUnit = objProduct.get("unit");
            if (objUnit != null && !objUnit.toString().equals("null")) {
                product.setUnit(objUnit.toString());
            } else {
                product.setUnit("piece");
            }

            product.setWeight(objProduct.getDouble("weight"));

            Object objExtra_unit = objProduct.get("extra_unit");
            if (objExtra_unit != null && !objExtra_unit.toString().equals("null")) {
                product.setExtra_unit(objExtra_unit.toString());
            }

            product.setRef_web(idproduct);

            // The array is read here, but its entries are appended only after the three fixed
            // sizes built below.
            JSONArray productSizes = objProduct.getJSONArray("sizes");

            double priceJunior = objProduct.getDouble("price_junior");
            double priceSenior = objProduct.getDouble("price_senior");
            double priceMega = objProduct.getDouble("price_mega");

            double price_sp_junior = objProduct.getDouble("price_sp_junior");
            double price_sp_senior = objProduct.getDouble("price_sp_senior");
            double price_sp_mega = objProduct.getDouble("price_sp_mega");
            double price_emp_junior = objProduct.getDouble("price_emp_junior");
            double price_emp_senior = objProduct.getDouble("price_emp_senior");
            double price_emp_mega = objProduct.getDouble("price_emp_mega");
            double price_lv_junior = objProduct.getDouble("price_lv_junior");
            double price_lv_senior = objProduct.getDouble("price_lv_senior");
            double price_lv_mega = objProduct.getDouble("price_lv_mega");
            double price_bar_junior = objProduct.getDouble("price_bar_junior");
            double price_bar_senior = objProduct.getDouble("price_bar_senior");
            double price_bar_mega = objProduct.getDouble("price_bar_mega");
            double price_terasse_junior = objProduct.getDouble("price_terasse_junior");
            double price_terasse_senior = objProduct.getDouble("price_terasse_senior");
            double price_terasse_mega = objProduct.getDouble("price_terasse_mega");
            double price_happy_junior = objProduct.getDouble("price_happy_junior");
            double price_happy_senior = objProduct.getDouble("price_happy_senior");
            double price_happy_mega = objProduct.getDouble("price_happy_mega");

            // Three fixed sizes, junior, senior and mega, are built for every product from the
            // top-level price fields whatever many_size says, and they always sit first in the
            // size list. Each stores its own name as its web reference.
            ProductSize productSizeJ = new ProductSize();
            productSizeJ.setName("junior");
            productSizeJ.setLabel_size("junior");
            productSizeJ.setPrice(priceJunior);

            productSizeJ.setPrice_sp(price_sp_junior);
            productSizeJ.setPrice_emp(price_emp_junior);
            productSizeJ.setPrice_lv(price_lv_junior);
            productSizeJ.setPrice_bar(price_bar_junior);
            productSizeJ.setPrice_terasse(price_terasse_junior);
            productSizeJ.setPrice_happy_hour(price_happy_junior);

            productSizeJ.setRef_web("junior");

            ProductSize productSizeS = new ProductSize();
            productSizeS.setName("senior");
            productSizeS.setLabel_size("senior");
            productSizeS.setPrice(priceSenior);

            productSizeS.setPrice_sp(price_sp_senior);
            productSizeS.setPrice_emp(price_emp_senior);
            productSizeS.setPrice_lv(price_lv_senior);
            productSizeS.setPrice_bar(price_bar_senior);
            productSizeS.setPrice_terasse(price_terasse_senior);
            productSizeS.setPrice_happy_hour(price_happy_senior);

            productSizeS.setRef_web("senior");

            ProductSize productSizeM = new ProductSize();
            productSizeM.setName("mega");
            productSizeM.setLabel_size("mega");
            productSizeM.setPrice(priceMega);

            productSizeM.setPrice_sp(price_sp_mega);
            productSizeM.setPrice_emp(price_emp_mega);
            productSizeM.setPrice_lv(price_lv_mega);
            productSizeM.setPrice_bar(price_bar_mega);
            productSizeM.setPrice_terasse(price_terasse_mega);
            productSizeM.setPrice_happy_hour(price_happy_mega);

            productSizeM.setRef_web("mega");

            product.getListSizes().add(productSizeJ);
            product.getListSizes().add(productSizeS);
            product.getListSizes().add(productSizeM);

            // Custom sizes follow in array order. An empty array leaves only the three fixed
            // sizes, and two entries make five sizes in all.
            for (int i = 0; i < productSizes.length(); i++) {

                JSONObject objproductSize = productSizes.getJSONObject(i);

                ProductSize productSize = new ProductSize();

                productSize.setId(objproductSize.getInt("id_size"));
                productSize.setName(objproductSize.getString("name_size"));
                productSize.setLabel_size(objproductSize.getString("label_size"));
                productSize.setPrice(objproductSize.getDouble("price"));

                productSize.setPrice_sp(objproductSize.getDouble("price_sp"));
                productSize.setPrice_emp(objproductSize.getDouble("price_emp"));
                productSize.setPrice_lv(objproductSize.getDouble("price_lv"));
                productSize.setPrice_bar(objproductSize.getDouble("price_bar"));
                productSize.setPrice_terasse(objproductSize.getDouble("price_terasse"));
                productSize.setPrice_happy_hour(objproductSize.getDouble("price_happy_hour"));

                // Uses product.getId(), which none of the setters in this method assign, rather
                // than the idItem stored in the product's ref_web.
                productSize.setRef_web(String.valueOf(product.getId()));

                product.getListSizes().add(productSize);

            }

            // Precondition: idCat must match a category read in the first loop; otherwise get
            // returns null and this call throws NullPointerException.
            categories.get(idCat).getProducts().add(product);

        }

        // HashMap iteration gives no fixed order, and the split below does not depend on one.
        Iterator<Category> iteratorCategories = categories.values().iterator();

        while (iteratorCategories.hasNext()) {
            Category category = iteratorCategories.next();

            boolean isMenu = false;

            // A category counts as a menu category if at least one of its products has is_menu
            // true; the scan stops at the first such product.
            for (Product product : category.getProducts()) {
                if (product.isMenu()) {
                    isMenu = true;
                    break;
                }
            }

            if (isMenu) {
                categoriesMenu.put(category.getId(), category);
            } else {
                categoriesNoMenu.put(category.getId(), category);
            }

        }

        // A category holding a menu is stored with the others, so its items reach the till.
        categoriesNoMenu.putAll(categoriesMenu);
        // Each category went into exactly one of the two maps, so putAll only merges them and
        // overwrites nothing. The array wraps that single merged map.
        result[0] = categoriesNoMenu;

        return result;
    }

}
