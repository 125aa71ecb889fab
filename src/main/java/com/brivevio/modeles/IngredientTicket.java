/*
 * Mutable record linking a product (idProduct, nameProduct) to a carte (idCarte, nameCarte,
 * index_carte), with an int supplement and its nameSupplement, plus its own id and a ref_web
 * string. The ids are stored beside the names, not resolved from them, so the two can disagree if
 * they are set separately; nothing here computes or validates any field.
 */
package com.brivevio.modeles;

public class IngredientTicket {
	private int id;
	private int idCarte;
	private int idProduct;
	private int supplement;
	private String nameSupplement;
	private String nameProduct;
	private String nameCarte;
	private int index_carte;
	private String ref_web;
	
	/**
	 * Nine positional arguments, several of them adjacent ints or Strings, so a misordered call
	 * compiles and silently fills the wrong fields.
	 */
	public IngredientTicket(int id, int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int index_carte, String ref_web){
		this.id = id;
		this.idCarte = idCarte;
		this.idProduct = idProduct;
		this.supplement = supplement;
		this.nameSupplement = nameSupplement;
		this.nameProduct = nameProduct;
		this.nameCarte = nameCarte;
		this.index_carte = index_carte;
		this.ref_web = ref_web;
	}
	
	/**
	 * Starts with every int at 0 and every string null.
	 */
	public IngredientTicket(){}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdCarte() {
		return idCarte;
	}

	public void setIdCarte(int idCarte) {
		this.idCarte = idCarte;
	}

	public int getIdProduct() {
		return idProduct;
	}

	public void setIdProduct(int idProduct) {
		this.idProduct = idProduct;
	}

	public int getSupplement() {
		return supplement;
	}

	public void setSupplement(int supplement) {
		this.supplement = supplement;
	}

	public String getNameSupplement() {
		return nameSupplement;
	}

	public void setNameSupplement(String nameSupplement) {
		this.nameSupplement = nameSupplement;
	}

	public String getNameProduct() {
		return nameProduct;
	}

	public void setNameProduct(String nameProduct) {
		this.nameProduct = nameProduct;
	}

	public String getNameCarte() {
		return nameCarte;
	}

	public void setNameCarte(String nameCarte) {
		this.nameCarte = nameCarte;
	}

	public int getIndex_carte() {
		return index_carte;
	}

	public void setIndex_carte(int index_carte) {
		this.index_carte = index_carte;
	}

	public String getRef_web() {
		return ref_web;
	}

	public void setRef_web(String ref_web) {
		this.ref_web = ref_web;
	}
	
}
