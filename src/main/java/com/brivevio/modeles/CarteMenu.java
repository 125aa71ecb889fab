/*
 * Mutable holder carrying an id_carte, an id_item and a name, together with three int fields
 * (carte_order, number_carte and index_carte) plus the size_carte and ref_web strings. Nothing
 * here computes or checks these values; the full constructor copies its eight arguments in order,
 * and each setter overwrites one field.
 */
package com.brivevio.modeles;

public class CarteMenu {
	private int id_carte;
	private int id_item;
	private String name;
	private int carte_order;
	private int number_carte;
	private int index_carte;
	private String size_carte;
	private String ref_web;
	
	/**
	 * Arguments map to fields by position, so swapping two of the adjacent int parameters still
	 * compiles but stores the values in the wrong fields.
	 */
	public CarteMenu(int id_carte, int id_item, String name, int carte_order, int number_carte, int index_carte, String size_carte, String ref_web){
		this.id_carte = id_carte;
		this.id_item = id_item;
		this.name = name;
		this.carte_order = carte_order;
		this.number_carte = number_carte;
		this.index_carte = index_carte;
		this.size_carte = size_carte;
		this.ref_web = ref_web;
	}
	
	/**
	 * Every int starts at 0, and name and both strings start null.
	 */
	public CarteMenu(){}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCarte_order() {
		return carte_order;
	}

	public void setCarte_order(int carte_order) {
		this.carte_order = carte_order;
	}

	public int getNumber_carte() {
		return number_carte;
	}

	public void setNumber_carte(int number_carte) {
		this.number_carte = number_carte;
	}

	public int getIndex_carte() {
		return index_carte;
	}

	public void setIndex_carte(int index_carte) {
		this.index_carte = index_carte;
	}

	public String getSize_carte() {
		return size_carte;
	}

	public void setSize_carte(String size_carte) {
		this.size_carte = size_carte;
	}

	public String getRef_web() {
		return ref_web;
	}

	public void setRef_web(String ref_web) {
		this.ref_web = ref_web;
	}
	
	
}
