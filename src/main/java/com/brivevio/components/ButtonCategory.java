package com.brivevio.components;

import javafx.scene.control.Button;

/**
 * A category button of the till with its own colour, so that it can be painted back when another
 * category is chosen.
 */
public class ButtonCategory {

    private final Button bouton;
    private final String color;

    public ButtonCategory(Button bouton, String color) {
        this.bouton = bouton;
        this.color = color;
    }

    public Button getBouton() {
        return bouton;
    }

    public String getColor() {
        return color;
    }
}
