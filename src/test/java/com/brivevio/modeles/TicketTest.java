/*
 * Checks how Ticket works out its totals: the line price includes options and the line discount, a
 * course separator is left out of the line count, and an order-wide percentage discount is shared
 * over the tax lines.
 */
package com.brivevio.modeles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TicketTest {

    /**
     * Every other TicketLine argument is fixed, so test lines differ only in these values.
     */
    private static TicketLine line(double unit, double price, Taxe tax, double discount, OptionTicket... options) {
        return new TicketLine(-1, 1, unit, price, tax, false, false, null, discount, null, null, null, "item",
                new ArrayList<>(), new ArrayList<>(List.of(options)), new ArrayList<>());
    }

    @Test
    void optionsCountInTheLineAndTheOrderDiscountIsSharedOverTheTaxes() {
        Taxe ten = new Taxe("002", "10%", 0.10);
        Taxe twenty = new Taxe("003", "20%", 0.20);
        OptionTicket cheese = new OptionTicket(1, 1, -1, 1, "fromage", "item", "carte", 2, false, 0.5, 1, 0, false, false, null, null);
        Ticket ticket = new Ticket();
        ticket.getLines().add(line(2, 10, ten, 10, cheese));
        TicketLine course = new TicketLine();
        // A line marked next is a course separator: three entries, but getLinesCount gives 2.
        course.setNext(true);
        ticket.getLines().add(course);
        ticket.getLines().add(line(1, 12, twenty, 0));

        // (10 + 2 x 0.50) x 2 = 22, less 10 %: 19.80; then 12
        assertEquals(19.80, ticket.getLines().get(0).getPriceLine(), 1e-9);
        // 19.80 + 12 = 31.80.
        assertEquals(31.80, ticket.getRealTotal(), 1e-9);
        assertEquals(2, ticket.getLinesCount());

        ticket.setDiscount(50);
        ticket.setType_discount("pourcentage");
        // 50 % of 31.80 = 15.90.
        assertEquals(15.90, ticket.getTotalLines(), 1e-9);
        List<TaxLine> taxes = ticket.getTaxes();
        // The 10 % share is 19.80 / 2 = 9.90 including tax, and 9.90 / 1.10 = 9.00 without it.
        assertEquals(9.90, taxes.get(0).getSumTTC(), 1e-9);
        assertEquals(9.00, taxes.get(0).getSumHT(), 1e-9);
        // The 20 % share is 12 / 2 = 6.00, which is 5.00 without tax, so the tax is 1.00.
        assertEquals(1.00, taxes.get(1).getAmount(), 1e-9);
        assertEquals(15.90, taxes.get(0).getSumTTC() + taxes.get(1).getSumTTC(), 1e-9);
    }
}
