/*
 * Category record that also owns a list of its products. Both constructors create an empty
 * ArrayList, so getProducts returns a non-null list unless null is passed to setProducts.
 * getCategory builds an instance from the current row of a JDBC ResultSet. It calls the no-arg
 * constructor, so the product list is ready, and then writes each field straight from a named
 * column. Products are never loaded from the ResultSet and must be added afterwards.
 */
package com.mycompany.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Category {
    
    private List<Product> products; 
    
    private int id;
    private String name;       
    private int order_category;
    private boolean removed;
    private boolean hidden;
    private String path;
    private String color;
    private String ref_web;

    public Category(int id, String name, int order_category, boolean removed, boolean hidden, String path, String color, String ref_web) {
        // Created before the other fields so that a category built here can take products at once.
        this.products = new ArrayList<>();
        
        this.id = id;
        this.name = name;
        this.order_category = order_category;
        this.removed = removed;
        this.hidden = hidden;
        this.path = path;
        this.color = color;
        this.ref_web = ref_web;
    }
 
    public Category(){
        this.products = new ArrayList<>();       
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_category() {
        return order_category;
    }

    public void setOrder_category(int order_category) {
        this.order_category = order_category;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this category.
     */
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Stores the given reference without copying it; passing null makes later getProducts callers
     * receive null.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * Reads the row the cursor already points at; the caller must call next() first. SQL NULL
     * becomes false for REMOVED and HIDDEN, 0 for the ints and null for the strings. A missing
     * column label throws SQLException.
     */
    public static Category getCategory(ResultSet rs) throws SQLException {
        Category category = new Category();
        category.id = rs.getInt("ID");
        category.name = rs.getString("NAME");
        category.order_category =  rs.getInt("ORDER_CATEGORY");
        category.removed = rs.getBoolean("REMOVED");
        category.hidden = rs.getBoolean("HIDDEN");
        category.path =  rs.getString("PATH"); 
        category.color = rs.getString("COLOR");
        category.ref_web = rs.getString("REF_WEB");
        
        return category;
    }
        
}
