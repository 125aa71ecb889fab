/*
 * Mutable category record with an order, removed and hidden flags, a path, a color, a ref_web and
 * an apply_discount flag, plus a list of Product objects. Both constructors create a fresh empty
 * product list, so getProducts never returns null unless setProducts is given null. The static
 * getCategory factory fills the scalar fields from the current row of a JDBC ResultSet by column
 * label and leaves the list empty, so the caller must add products afterwards.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Category {
	private int id;
	private String name;
	private int order_category;
	private boolean removed;
	private boolean hidden;
	private String path;
	private String color;
	private String ref_web;
	/**
	 * Stored and returned by reference: getProducts hands out the live list, and setProducts
	 * replaces it without copying.
	 */
	private List<Product> products;
	private boolean apply_discount;
	
	public Category(int id, String name, int order_category, boolean removed, boolean hidden, String path, String color, String ref_web, boolean apply_discount) {
		this.id = id;
		this.name = name;
		this.order_category = order_category;
		this.removed = removed;
		this.hidden = hidden;
		this.path = path;
		this.color = color;
		this.ref_web = ref_web;
		this.apply_discount = apply_discount;
		products = new ArrayList<Product>();
	}
	
	public Category() {
		products = new ArrayList<Product>();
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

	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Passing null here makes later getProducts calls return null.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public boolean isApply_discount() {
		return apply_discount;
	}

	public void setApply_discount(boolean apply_discount) {
		this.apply_discount = apply_discount;
	}
	
	/**
	 * Reads the row the cursor is on, so call next() first. A missing column label throws
	 * SQLException. A SQL NULL gives 0 or false here. products stays empty.
	 */
	public static Category getCategory(ResultSet rs) throws SQLException {
		Category category = new Category();
		// Each field is read by column label, so the order of the query's columns does not matter,
		// only that these labels (ID, NAME, ORDER_CATEGORY and the rest) are present.
		category.setId(rs.getInt("ID"));
		category.setName(rs.getString("NAME"));
		category.setOrder_category(rs.getInt("ORDER_CATEGORY"));
		category.setRemoved(rs.getBoolean("REMOVED"));
		category.setHidden(rs.getBoolean("HIDDEN"));
		category.setPath(rs.getString("PATH"));
		category.setColor(rs.getString("COLOR"));
		category.setRef_web(rs.getString("REF_WEB"));
		category.setApply_discount(rs.getBoolean("APPLY_DISCOUNT"));
		
		return category;
	}
}
