package com.brivevio.modeles;

/**
 * A product chosen inside a menu line. The till never fills one, so a line's list of them stays
 * empty.
 */
public class ProductTicket {
}
