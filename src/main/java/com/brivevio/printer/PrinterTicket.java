/*
 * Sends ticket bytes to a network printer over raw TCP and reports failures as red popups on the
 * main stage. print is the entry point and delegates to printESCTicket, which opens a socket to
 * the printer's IP on port 9100 and writes every byte of the ticket. getStringFromInputStream is a
 * separate helper that drains a stream into a UTF-8 string.
 */
package com.brivevio.printer;

import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PrinterTicket {
    private static final int VENDOR_ID = 0;
    private static final int PRODUCT_ID = 1;
    private static ExecutorService executor = Executors.newSingleThreadExecutor();


    public static void print(ActionPrint print) {
        PrinterTicket.printESCTicket(print);
    }

    // print ticket
    public static synchronized void printESCTicket(ActionPrint printAction) {
        // A null IP skips any network attempt and shows the error message with a note that no IP
        // address is set.
        if (printAction.getPrinterData().getIp() != null) {

            System.out.println("++++++++++++++++ printAction.getPrinterData().getIp() : " + printAction.getPrinterData().getIp());
            Socket socket = null;
            OutputStream os = null;
            try {
                socket = new Socket();
                // Port 9100 is the usual raw printing port; a refused or slow connection fails
                // after 3000 ms with an IOException that ends in the catch below.
                socket.connect(new InetSocketAddress(printAction.getPrinterData().getIp(), 9100), 3000);
                os = new BufferedOutputStream(socket.getOutputStream());
                if (printAction.getTicket2() != null) {
                    // write(int) keeps only the low 8 bits of each value: 27 goes out as byte 27,
                    // and 283 would also go out as 27.
                    for (Integer b : printAction.getTicket2().bytes) {
                        os.write(b);
                    }
                }
            } catch (IOException e) {
                System.out.println("+++++++++++++ error");
                Utils.showPopupMessage(printAction.getErrMsg(), MainApp.stageMain, Utils.COLOR_RED);
            } finally {
                try {
                    // Closing the buffered stream flushes the pending bytes, so a failed send can
                    // surface here rather than in the loop above.
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.showPopupMessage(printAction.getErrMsg(), MainApp.stageMain, Utils.COLOR_RED);
                }
                try {
                    // Covers the case where connect failed and os was never created, leaving the
                    // socket open.
                    if (socket != null)
                        socket.close();
                } catch (IOException ignored) {
                    Utils.showPopupMessage(printAction.getErrMsg(), MainApp.stageMain, Utils.COLOR_RED);
                }


            }
        } else {
            Utils.showPopupMessage(printAction.getErrMsg() + "\n" + " adresse ip non défini ", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    // input stream into string
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = stream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String finalResult = "";
        try {
            finalResult = result.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalResult;
    }


}
