/*
 * Prepares the payments of an order for saving. Cash entries are merged into one, and voucher or
 * credit-note entries that exceed their due amount are handled either by taking the excess off the
 * cash or by adding a negative credit-note payment. Every credit note used is marked used in the
 * database. The caller's payments list loses its cash entries in the process.
 */
package com.brivevio.utils;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.TicketAvoir;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaymentUtils {

    /**
     * Turns the payments taken on the payment view into those stored with the order. The credit
     * notes used are marked used.
     */
    public static List<Payment> getPaymentToSave(List<Payment> payments, Map<Integer, TicketAvoir> ticketAvoirs, DatalogicOrders dlOrder) {
        // Result order: each non-cash payment, each preceded by its negative credit note when one
        // is made, then the merged cash payment last.
        List<Payment> paymentsToSave = new ArrayList<>();
        List<Payment> paymentsToRemove = new ArrayList<>();
        // all cash payments are merged into a single one
        Payment paymentCash = new Payment();
        paymentCash.setNamePayment("Espece");
        for (Payment paymentInfo : payments) {
            if (paymentInfo.getNamePayment().equals("Espece")) {
                paymentCash.setTotal(paymentCash.getTotal() + paymentInfo.getTotal());
                paymentCash.setPaid(paymentCash.getPaid() + paymentInfo.getPaid());
                paymentsToRemove.add(paymentInfo);
            }
        }

        // Cash entries are removed after the loop, not inside it, because removing from a list
        // during a for-each over it throws ConcurrentModificationException; this also changes the
        // caller's list.
        payments.removeAll(paymentsToRemove);
        for (Payment paymentInfo : payments) {
            // "Ticket Resto" must match exactly, while "avoir" matches in any case.
            if (paymentInfo.getNamePayment().equals("Ticket Resto") || paymentInfo.getNamePayment().equalsIgnoreCase("avoir")) {
                // Example: total 10.00, paid 12.00 gives an excess of 2.00 and the total is raised
                // to 12.00. If cash paid is more than 2.00, the cash total drops by 2.00;
                // otherwise an "Avoir" of -2.00 is saved, carrying the voucher's name.
                if (paymentInfo.getPaid() > paymentInfo.getTotal()) {
                    double totalPayment = paymentInfo.getTotal();
                    double paidAvoir = paymentInfo.getPaid() - totalPayment;
                    paymentInfo.setTotal(paymentInfo.getPaid());
                    if (paymentCash.getPaid() > paidAvoir) {
                        paymentCash.setTotal(paymentCash.getTotal() - paidAvoir);
                    } else {
                        paymentsToSave.add(new Payment("Avoir", -paidAvoir, -paidAvoir, paymentInfo.getNamePayment()));
                    }
                }
            }
            paymentsToSave.add(paymentInfo);
        }

        // Merged cash is kept only when its total stays positive, so cash fully absorbed by an
        // excess is dropped.
        if (paymentCash.getTotal() > 0.0) {
            paymentsToSave.add(paymentCash);
        }

        // Every credit note in the map is marked used and updated on its own; a failed update is
        // logged and the others still run, so the list is returned even then.
        for (Map.Entry<Integer, TicketAvoir> entry : ticketAvoirs.entrySet()) {
            TicketAvoir value = entry.getValue();
            value.setUsed(true);
            try {
                dlOrder.updateTicketAvoir(value);
            } catch (SQLException ex) {
                Logger.getLogger(PaymentUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return paymentsToSave;
    }
}
