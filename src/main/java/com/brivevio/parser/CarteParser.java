/*
 * Turns one JSON menu document into in-memory catalogue objects: an optional MarqueNFC record,
 * categories keyed by their id, items attached to their category along with their size prices, and
 * printers. parseCategories reads in a fixed order: categories first, then items, which need their
 * category already in the map, then printers. It ends by sorting categories by whether any item is
 * a menu and merging them back into one map. Text fields holding JSON null become Java null or a
 * default. Required numeric and boolean keys throw JSONException when absent or of the wrong type.
 */
package com.brivevio.parser;

import com.brivevio.modeles.Category;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarteParser {

    /**
     * Returns three slots: [0] a HashMap of all the categories by id, those holding a menu
     * included, [1] the List of printers, [2] the MarqueNFC or null. "categories", "items" and
     * "printers" are required, and getJSONObject throws JSONException without them.
     */
    public static Object[] parseCategories(JSONObject obj) {
        // Slots are filled only at the end, so an exception partway through returns no partial
        // array.
        Object[] result = new Object[3] ;
        
        MarqueNFC marque = null ;
        
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // leaves marque null.
        if(!obj.isNull("marque") ){
            JSONObject objMarque =obj.getJSONObject("marque");
            String siret = null ;
            // get throws JSONException if the key is missing. A JSON null comes back as an object
            // whose text is "null", which this test maps to Java null; a literal string "null" is
            // treated the same way.
            Object objSiret =objMarque.get("siret");
            if(objSiret != null && !objSiret.toString().equals("null")){
                siret = objSiret.toString() ;
            }
            String tva_intra = null ;
            Object objTva_intra =objMarque.get("tva_intra");
            if(objTva_intra != null && !objTva_intra.toString().equals("null")){
                tva_intra = objTva_intra.toString() ;
            }
            String code_naf = null ;
            Object objCode_naf =objMarque.get("code_naf");
            if(objCode_naf != null && !objCode_naf.toString().equals("null")){
                code_naf = objCode_naf.toString() ;
            }
            String company = null ;
            Object objCompany =objMarque.get("company");
            if(objCompany != null && !objCompany.toString().equals("null")){
                company = objCompany.toString() ;
            }
            String address = null ;
            Object objAddress =objMarque.get("address");
            if(objAddress != null && !objAddress.toString().equals("null")){
                address = objAddress.toString() ;
            }
            String zip_code = null ;
            Object objZip_code =objMarque.get("zip_code");
            if(objZip_code != null && !objZip_code.toString().equals("null")){
                zip_code = objZip_code.toString() ;
            }

            String city = null ;
            Object objCity =objMarque.get("city");
            if(objCity != null && !objCity.toString().equals("null")){
                city = objCity.toString() ;
            }
            String country = null ;
            Object objCountry =objMarque.get("country");
            if(objCountry != null && !objCountry.toString().equals("null")){
                country = objCountry.toString() ;
            }
            
            marque = new MarqueNFC(siret, tva_intra, code_naf, company, address, address, zip_code, city, country) ;
        }
        
        // These three lookups need the keys to be present and to hold objects, otherwise
        // getJSONObject throws.
        JSONObject dataCategories = obj.getJSONObject("categories");

        JSONObject dataProducts = obj.getJSONObject("items");

        JSONObject dataPrinters = obj.getJSONObject("printers");

        List<Printer> printers = new ArrayList<>();

        // Keyed by the idCat read inside each entry, not by the JSON key, so two entries sharing
        // an idCat leave only the later one in the map.
        HashMap<Integer, Category> categories = new HashMap<>();
        
        // Used only by the final split. After the merge, categoriesNoMenu holds every category and
        // becomes the result.
        HashMap<Integer, Category> categoriesNoMenu = new HashMap<>();  
        HashMap<Integer, Category> categoriesMenu = new HashMap<>();

        // JSONObject key order is not guaranteed, so categories, items and printers are visited in
        // no fixed order.
        Iterator<String> iterator = dataCategories.keys();

        // parser les catgories  
        while (iterator.hasNext()) {

            String key = iterator.next();
            JSONObject objCategory = dataCategories.getJSONObject(key);

            int idCat = objCategory.getInt("idCat");
            String nameCategory = objCategory.getString("name");
            int positionCategory = objCategory.getInt("position");
            // status 
            boolean removedCategory = objCategory.getBoolean("removed");
            boolean hiddenCategory = objCategory.getBoolean("hidden");
            // apply_discount is optional: missing or null gives false, while any other non-boolean
            // value throws.
            boolean apply_discount_category = false ;
            if(!objCategory.isNull("apply_discount")){
                apply_discount_category = objCategory.getBoolean("apply_discount");
            }
            
            String colorCategory = null ;
            // color is read with get, so the key must exist even when its value is null.
            Object objColorCat =objCategory.get("color");
            if(objColorCat != null && !objColorCat.toString().equals("null")){
                colorCategory = objColorCat.toString() ;
            }
            Category category = new Category(idCat, nameCategory, positionCategory, removedCategory, hiddenCategory, null, colorCategory,String.valueOf(idCat), apply_discount_category);

            // Each category is stored before any item is read, which the lookup at the end of the
            // item loop depends on.
            categories.put(idCat, category);
        }

        // parser les articles
        iterator = dataProducts.keys();
        
        
        while (iterator.hasNext()) {

            String key = iterator.next();
            JSONObject objProduct = dataProducts.getJSONObject(key);
            int idCat = objProduct.getInt("idCat");
            // The numeric idItem is turned into text and reused as the ref_web of the product and
            // of each size from the sizes array.
            String idproduct = String.valueOf(objProduct.getInt("idItem"));

            Product product = new Product();
            
            // bar_code, color and extra_unit are left unset on the product when null, but each key
            // must still be present.
            Object objBarCode =objProduct.get("bar_code");
            if(objBarCode != null && !objBarCode.toString().equals("null")){
                product.setCode(objBarCode.toString());
            }

            product.setName(objProduct.getString("name"));
            product.setPrice_sell(objProduct.getDouble("price"));
            product.setPrice_buy(objProduct.getDouble("purchase_price"));
            product.setCategoryid(objProduct.getInt("idCat"));
            product.setRate_tax(objProduct.getDouble("tax"));
            product.setRate_tax_emp(objProduct.getDouble("tax_emp"));
            product.setRate_tax_lv(objProduct.getDouble("tax_lv"));
            
            Object objColor =objProduct.get("color");
            if(objColor != null && !objColor.toString().equals("null")){
                product.setColor(objColor.toString());
            }
            
            product.setMenu(objProduct.getBoolean("is_menu"));
            product.setPrepared(objProduct.getBoolean("cook"));
            
            product.setPrinterID(objProduct.getInt("printer"));
            product.setPrinterLabel(objProduct.getInt("printerLabel"));
            product.setHasLabel(objProduct.getBoolean("label"));
     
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
            // Same optional rule as for categories: absent or null apply_discount means false.
            if(!objProduct.isNull("apply_discount")){
                product.setApply_discount(objProduct.getBoolean("apply_discount"));
            }else{
                product.setApply_discount(false);
            }
            // A null unit falls back to "piece", so the product always carries a unit string.
            Object objUnit =objProduct.get("unit");
            if(objUnit != null && !objUnit.toString().equals("null")){
                product.setUnit(objUnit.toString());
            }else{
                product.setUnit("piece");
            }
            product.setWeight(objProduct.getDouble("weight"));
            Object objExtra_unit =objProduct.get("extra_unit");
            if(objExtra_unit != null && !objExtra_unit.toString().equals("null")){
                product.setExtra_unit(objExtra_unit.toString());
            }
            // ref_web ties the product to its web id; for example idItem 42 gives "42".
            product.setRef_web(idproduct);

            // récuperer les tailles des articles
            JSONArray productSizes = objProduct.getJSONArray("sizes");
            // The junior, senior and mega prices, each split into the base price and six sale
            // modes, are required keys on every item, even when the item has no sizes array
            // entries.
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
            
            // The three fixed sizes take their name, label and ref_web from the size word and keep
            // the default id, because no id is supplied for them.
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
            
            // Fixed sizes always come first. With two entries in the sizes array, the list ends up
            // as junior, senior, mega, then those two, five in all.
            product.getListSizes().add(productSizeJ);
            product.getListSizes().add(productSizeS);
            product.getListSizes().add(productSizeM);

            // An empty sizes array adds nothing beyond the three fixed sizes, but the key itself
            // is required by getJSONArray.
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
                // Unlike the fixed sizes, these take ref_web from the product id rather than their
                // own name.
                productSize.setRef_web(idproduct);
                
                product.getListSizes().add(productSize);
            }
            // The item's idCat must match a parsed category. Otherwise get returns null and this
            // call throws NullPointerException, ending the whole parse.
            categories.get(idCat).getProducts().add(product);
        }

        // Printers do not depend on categories or items; they are collected in iteration order
        // into a list, so duplicates are kept.
        Iterator<String> iteratorPrinters = dataPrinters.keys();

        // recupérer les imprimentes
        while (iteratorPrinters.hasNext()) {

            String keyPrinter = iteratorPrinters.next();

            JSONObject objPrinter = dataPrinters.getJSONObject(keyPrinter);
            int idPrinter = objPrinter.getInt("idPrinter");
            String name = objPrinter.getString("name");
            String type = objPrinter.getString("type");
            // ip_address and type_printer may be null, for example for a printer with no network
            // address.
            String ip_address = null ;
            Object objIp =objPrinter.get("ip_address");
            if(objIp != null && !objIp.toString().equals("null")){
                ip_address = objIp.toString() ;
            }
            int width_ticket = objPrinter.getInt("width_ticket");
            int number_ticket = objPrinter.getInt("number_ticket");
            String type_printer = null ;
            Object objTypePrinter =objPrinter.get("type_printer");
            if(objTypePrinter != null && !objTypePrinter.toString().equals("null")){
                type_printer = objTypePrinter.toString() ;
            }

            // The id is passed both as a number and as text, in the same way categories take
            // String.valueOf(idCat).
            Printer printer = new Printer(idPrinter, name, type, null, ip_address, width_ticket, number_ticket, type_printer,null,null,null,String.valueOf(idPrinter));
            printers.add(printer);
        }

        // Runs after every item is attached, because the test below looks at each category's final
        // product list.
        Iterator<Category> iteratorCategories = categories.values().iterator();

        // séparer les catégories contenant un menu des autres
        while (iteratorCategories.hasNext()) {

            Category category = iteratorCategories.next();

            boolean isMenu = false;

            // The loop stops at the first menu item found. A category with no products counts as
            // non-menu.
            for (Product product : category.getProducts()) {
                if (product.isMenu()) {
                    isMenu = true;
                    break;
                }
            }
            
            // Each category goes into exactly one of the two maps, keyed by getId.
            if(isMenu){
                categoriesMenu.put(category.getId(), category);
            }else{
                categoriesNoMenu.put(category.getId(), category);
            
            }

        }
        
        // A category holding a menu is stored with the others, so its items reach the till.
        categoriesNoMenu.putAll(categoriesMenu);
        // After the merge this map holds every category once: the union of the two disjoint maps,
        // with menu ones included.
        result [0] = categoriesNoMenu ;
        result [1] = printers ;
        // Null when the input had no marque or a null one, so callers must check slot 2 before
        // use.
        result [2] = marque ;
        return result ;
    }
}
