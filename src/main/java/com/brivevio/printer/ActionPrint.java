/*
 * Bundles what one ticket print needs: the Ticket2 whose bytes are sent, the error texts, and the
 * Printer record that supplies the target address. execute hands the whole object to
 * PrinterTicket.print, which reads the printer's IP, the ticket bytes and the error message back
 * through the getters. The usb, serial and network flags are stored and exposed, but
 * printESCTicket does not read them; the Printer's IP alone decides where output goes.
 */
package com.brivevio.printer;

import com.brivevio.modeles.Printer;

class ActionPrint {
    /**
     * Connection-kind flags, set by the constructor and setters; the print routine in
     * PrinterTicket ignores them.
     */
    private boolean serialPrinter, reseauPrinter, usbPrinter;

    private Ticket2 ticket2;

    private String errTitle;
    private String errMsg;

    /**
     * Set only through its setter; nothing in the print path reads it.
     */
    private String identifiantTicket;

    /**
     * Must be non-null before execute, because printESCTicket calls getPrinterData().getIp()
     * without a null check.
     */
    private Printer printerData;

    /**
     * @param usbPrinter
     * @param serialPrinter
     * @param reseauPrinter
     * @param ticket        an instance of ticket
     * @param errTitle      the error title if the ticket don't print
     * @param errMsg        the error msg if the ticket don't print
     */
    ActionPrint(boolean usbPrinter, boolean serialPrinter, boolean reseauPrinter, Ticket2 ticket, String errTitle, String errMsg, Printer printer) {
        this.serialPrinter = serialPrinter;
        this.ticket2 = ticket;

        this.usbPrinter = usbPrinter;
        this.reseauPrinter = reseauPrinter;

        this.errMsg = errMsg;

        this.printerData = printer;
    }

    public boolean isSerialPrinter() {
        return serialPrinter;
    }

    public void setSerialPrinter(boolean serialPrinter) {
        this.serialPrinter = serialPrinter;
    }

    public boolean isReseauPrinter() {
        return reseauPrinter;
    }

    public void setReseauPrinter(boolean reseauPrinter) {
        this.reseauPrinter = reseauPrinter;
    }

    public Ticket2 getTicket2() {
        return ticket2;
    }

    public void setTicket2(Ticket2 ticket) {
        this.ticket2 = ticket;
    }

    public boolean isUsbPrinter() {
        return usbPrinter;
    }

    public void setUsbPrinter(boolean usbPrinter) {
        this.usbPrinter = usbPrinter;
    }

    public String getErrTitle() {
        return errTitle;
    }

    public void setErrTitle(String errTitle) {
        this.errTitle = errTitle;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * execute the functions for print the ticket
     */
    public void execute() {
        // Runs on the caller's thread and can block for up to the 3-second connect timeout;
        // printESCTicket is static synchronized, so concurrent executes print one after another.
        PrinterTicket.print(this);
    }

    public String getIdentifiantTicket() {
        return identifiantTicket;
    }

    public void setIdentifiantTicket(String identifiantTicket) {
        this.identifiantTicket = identifiantTicket;
    }

    public Printer getPrinterData() {
        return printerData;
    }

    public void setPrinterData(Printer printerData) {
        this.printerData = printerData;
    }
}
