/*
 * Mutable holder tying an id_carte to an id_item, with a ref_item string and a double price; the
 * constructor or the setters set each field, and the getters return it unchanged.
 */
package com.brivevio.modeles;

public class CarteItem {
	private int id_carte;
	private int id_item;
	private String ref_item;
	private double price;
	
	public CarteItem (int id_carte, int id_item, String ref_item, double price){
		this.id_carte = id_carte;
		this.id_item = id_item;
		this.ref_item = ref_item;
		this.price = price;
	}
	
	/**
	 * Leaves both ids and price at 0 and ref_item null.
	 */
	public CarteItem(){}

	public int getId_carte() {
		return id_carte;
	}

	public void setId_carte(int id_carte) {
		this.id_carte = id_carte;
	}

	public int getId_item() {
		return id_item;
	}

	public void setId_item(int id_item) {
		this.id_item = id_item;
	}

	public String getRef_item() {
		return ref_item;
	}

	public void setRef_item(String ref_item) {
		this.ref_item = ref_item;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	
}
