package com.brivevio.printer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ESC/POS ticket for a network ticket printer. Every call appends commands and text to
 * bytes, which PrinterTicket sends as they are to port 9100. Text is encoded in code page PC858
 * (Western Europe with the euro sign), which the constructor selects on the printer.
 */
public class Ticket2 {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int LF = 0x0A;
    private static final int ALIGN_LEFT_RIGHT = 3;
    private static final Charset CHARSET = Charset.forName("IBM00858");

    /**
     * The ticket as it is sent to the printer, one byte (0-255) per element.
     */
    public List<Integer> bytes = new ArrayList<>();
    private final int width;
    private final int availableWidth;
    private int widthMultiplier = 1;

    /**
     * Resets the printer and selects code page PC858.
     */
    public Ticket2(int width, int availableWidth) {
        this.width = width;
        this.availableWidth = availableWidth;
        command(ESC, '@');
        command(ESC, 't', 19);
    }

    /**
     * Sets the logo and the context of the printing library on the devices that have one. The
     * network printing that this builder serves uses neither.
     */
    public static void init(Object logo, Object context) {
    }

    private void command(int... codes) {
        for (int code : codes) {
            bytes.add(code);
        }
    }

    /**
     * The number of characters that fit on a line at the current text width.
     */
    private int columns() {
        return width / widthMultiplier;
    }

    public void append(String text) {
        for (byte b : text.getBytes(CHARSET)) {
            bytes.add(b & 0xFF);
        }
    }

    /**
     * Width and height are multipliers from 1 to 8.
     */
    public void setTextSize(int textWidth, int textHeight) {
        widthMultiplier = textWidth;
        command(GS, '!', ((textWidth - 1) << 4) | (textHeight - 1));
    }

    public void setBoldText(boolean bold) {
        command(ESC, 'E', bold ? 1 : 0);
    }

    public void setReversedText(boolean reversed) {
        command(GS, 'B', reversed ? 1 : 0);
    }

    /**
     * Sets the alignment (0 left, 1 centre, 2 right) and writes the text without ending the line.
     */
    public void align(int alignment, String text) {
        command(ESC, 'a', alignment);
        append(text);
    }

    public void addNewLine(String text) {
        append(text);
        bytes.add(LF);
    }

    public void addNewLine(int alignment, String text) {
        align(alignment, text);
        bytes.add(LF);
    }

    public void addNewLine(int alignment, String format, Object... args) {
        addNewLine(alignment, String.format(format, args));
    }

    /**
     * With ALIGN_LEFT_RIGHT, the left text starts the line and the right text ends it; with any
     * other alignment, both are written one after the other.
     */
    public void addNewLine(int alignment, String left, String right) {
        if (alignment != ALIGN_LEFT_RIGHT) {
            addNewLine(alignment, left + right);
            return;
        }
        int spaces = Math.max(1, columns() - left.length() - right.length());
        addNewLine(0, left + " ".repeat(spaces) + right);
    }

    public void addLineOfDashes() {
        addNewLine(0, "-".repeat(columns()));
    }

    public void blankLine(int number) {
        for (int i = 0; i < number; i++) {
            bytes.add(LF);
        }
    }

    /**
     * Feeds the paper and cuts it.
     */
    public void cut() {
        command(GS, 'V', 66, 0);
    }

    /**
     * Cuts the text to the available width.
     */
    public String formatMax(String text) {
        return text.length() > availableWidth ? text.substring(0, availableWidth) : text;
    }
}
