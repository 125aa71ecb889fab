/*
 * Plain record for a carte with an id, a name, a size as text, a removed flag and a web reference.
 * It has a constructor taking all fields, an empty constructor and one getter and setter per
 * field, with no checks.
 */
package com.mycompany.modeles;

public class Carte {
    private int id ;
    private String name;
    private String size_carte;
    private boolean removed;
    private String ref_web;

    public Carte(int id, String name, String size_carte, boolean removed, String ref_web) {
        this.id = id;
        this.name = name;
        this.size_carte = size_carte;
        this.removed = removed;
        this.ref_web = ref_web;
    }
        
    /**
     * Leaves id at 0, removed false and every string null.
     */
    public Carte(){
    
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

    public String getSize_carte() {
        return size_carte;
    }

    public void setSize_carte(String size_carte) {
        this.size_carte = size_carte;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }
    
    
}
