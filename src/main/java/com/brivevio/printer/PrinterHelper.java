/*
 * Lays out printer tickets as text and hands each finished one to printTicket, which picks a USB,
 * network or serial send from the printer's type. Every print method first copies the target
 * printer's width into the static TICKET_WIDTH and AVAILABLE_WIDTH fields. The static helpers,
 * addBloc and the padding loops all read those fields, so one layout has to finish before another
 * print call resets them. Kitchen methods loop over the printer list, build one numbered ticket
 * per printer from the product lines tagged with that printer's id, and send it
 * printer.getNumber() times. The customer receipt and the closing report each build a single
 * ticket for the cash printer. Separator lines (isNext) are never printed as products: their
 * getNextRetourn text is printed next to neighbouring products, and the kitchen methods retag them
 * with the current printer's id, which changes the caller's list.
 */
package com.brivevio.printer;

import com.brivevio.config.AppConfig;
import com.brivevio.format.Formats;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.Ticket;
import com.brivevio.modeles.TicketLine;
import com.brivevio.modeles.UserLine;
import com.brivevio.protabletto.MainApp;
import com.brivevio.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance state is only the product-row counter; everything the layout reads is static and shared
 * by all instances.
 */
public class PrinterHelper {
	/**
	 * Alignment codes passed to Ticket2.addNewLine and align. With ALIGN_LEFT_RIGHT the call takes
	 * a left text and a right text, as in the "Ticket i/n" plus order type header.
	 */
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_LEFT_RIGHT = 3;


	private static final SimpleDateFormat dateFormatterYearLess = new SimpleDateFormat("dd/MM");
	private static final SimpleDateFormat HorraireFormatter = new SimpleDateFormat("HH'h'mm");
	/**
	 * Shared by the kitchen tickets, the receipt header and the closing report period lines. It
	 * prints day, month, year and time, separated by " - ".
	 */
	private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
	private static final SimpleDateFormat dateFormatterFullFacture = new SimpleDateFormat("dd/MM/yyyy à HH'h'mm'm'ss's'");
	private static final SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("MMMM yyyy");
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");


	/**
	 * Full line width in characters. Each print method sets it from printer.getWith() before
	 * layout. The static helpers read it, so the last print call to start decides it for all
	 * instances.
	 */
	public static int TICKET_WIDTH ;
	/**
	 * Truncation limit used by formatMax. Every print method in this class sets it equal to
	 * TICKET_WIDTH.
	 */
	public static int AVAILABLE_WIDTH ;
	/**
	 * Fixed at 40 by init. It only sizes LINE_OF_DASHES and LINE_OF_STARS, not the per-printer
	 * layout.
	 */
	public static int KITCHEN_TICKET_WIDTH;

	public static final int LOGO_WIDTH = 256;
	public static final int LOGO_HEIGHT = 256;

	public static String LINE_OF_DASHES;

	public static String LINE_OF_STARS;

	public static String barIP;

	/**
	 * Set to 1 by init. The kitchen methods here take their copy count from printer.getNumber()
	 * instead.
	 */
	public static int numKitchenTickets;

	public static Map ticketStatus = new HashMap() ;
	/**
	 * Counts printed product rows. appendProduct and appendLog add one per row, including each
	 * continuation row of a long name. Nothing here resets it, so it grows across receipts until
	 * setNombreLignesInCammande is called.
	 */
	private int nombreLignesInCammande = 0;
	int counter=0;


	/**
	 * Each new instance runs init, which rewrites the shared static fields and reruns Ticket2's
	 * static setup.
	 */
	public PrinterHelper() {
		super();
		init();
	}

	public  void init() {
		KITCHEN_TICKET_WIDTH = 40;
		// new char[40] holds forty '\0' characters, and replace turns each into '-', giving a
		// 40-dash string; the next line does the same with '#'.
		LINE_OF_DASHES = new String(new char[KITCHEN_TICKET_WIDTH]).replace("\0", "-");
		LINE_OF_STARS = new String(new char[KITCHEN_TICKET_WIDTH]).replace("\0", "#");
		barIP = "192.168.1.120";
		numKitchenTickets = 1;
		// Runs Ticket2's static initialisation with two null arguments each time init is called.
		Ticket2.init(null,null);

	}

	/**
	 * Builds one kitchen ticket per printer, numbered i/n, holding only products whose
	 * getId_printer equals that printer's id. A printer that matches no product still gets a
	 * ticket with the header, the table/type block and the date. Trace with products [P1 on A, S
	 * "Faire suivre", P2 on B] and printers [A, B]. A prints P1, then S as its following line, and
	 * retags S to A. B then finds S before P2 tagged with another id and prints it above P2, so S
	 * appears on both tickets.
	 */
	public void printKitchenTickets(Ticket order,List<Printer> printers ,List<TicketLine> products) {
		System.out.println("++++++++++++++++++ test1");
		// i is the 1-based position of the current printer and j the list size, printed as "Ticket
		// i/j".
		int i = 1;
		int j = printers.size();
		for(Printer printer : printers) {
			// reset the ticket flag
			boolean isBlocPrinted = false;
			// Widths must be set before any layout call, since formatMax and the padding loops
			// read these statics.
			TICKET_WIDTH=printer.getWith();
			AVAILABLE_WIDTH = printer.getWith();
			Ticket2 receipt = new Ticket2(printer.getWith(),printer.getWith());
			// first line
			receipt.setTextSize(1,2);

			// The configured tablet name, when the property exists, heads the ticket.
			if (AppConfig.props.get("name.tabletto") != null) {
				receipt.addNewLine(ALIGN_CENTER, AppConfig.props.get("name.tabletto").toString() );
				receipt.blankLine(1);
			}
			receipt.addNewLine(ALIGN_CENTER,String.format("Ticket %d/%d", i, j));
			receipt.addNewLine(ALIGN_CENTER, "Commande " + order.getNumero_order());
			// Covers are only printed when non-zero.
			if (order.getCouverts() != 0) {
				receipt.addNewLine(ALIGN_CENTER, "Couverts " + order.getCouverts());
			}
			receipt.blankLine(1);

			// put order lines
			int cpt = 0;
			for(TicketLine product : products) {
				if(!product.isNext()) {
					// filter by printer
					boolean printProduct = false;
					receipt.setTextSize(1,2);
					if(product.getId_printer() == printer.getId())
						printProduct = true;

					if (printProduct) {
						// write the preceding "Faire suivre" line
						if(cpt > 0) {
							// The separator before this product is printed only when it contains
							// "Faire" and carries another printer's id. A separator already
							// retagged with this printer's id, which happens below after it was
							// printed under an earlier product, is not printed twice.
							if(products.get(cpt-1).isNext() )
								if ((products.get(cpt-1).getNextRetourn().contains("Faire")))
									if (products.get(cpt-1).getId_printer() != printer.getId()){
										receipt.blankLine(1);
										receipt.addNewLine(ALIGN_CENTER, products.get(cpt-1).getNextRetourn() );
										receipt.blankLine(1);
									}
						}
						// Prints the upper-cased product name and size centred; the blank line
						// below ends that row.
						addNameProduit(receipt, product);

						// Set print to default
						receipt.setReversedText(false);
						receipt.blankLine(1);

						if(product.getId_printer() == printer.getId()){
							//ingredients
							for (IngredientTicket ingredient : product.getListIngredients()) {
								// Only ingredients whose getIdProduct is -1 are printed, as "SANS"
								// lines telling the kitchen to leave them out.
								if(ingredient.getIdProduct() == -1) {
									String stringIngredient = "  --- SANS "+ingredient.getNameSupplement() +" ---" ;
									String text = formatMax(stringIngredient);
									receipt.addNewLine(ALIGN_CENTER,text);
								}
							}
							//Supplement
							for (OptionTicket supplement : product.getListSupplements()) {
								// Only supplements with getIdProduct -1 are printed. A count of 2
								// gives "  + 2 name", while 1 or less gives "  + name". The weight
								// suffix is added after formatMax, so it is not counted in the
								// truncation.
								if(supplement.getIdProduct() == -1) {
									String stringSupplement;
									if(supplement.getNumberOption() > 1) {
										stringSupplement = formatMax("  + "+supplement.getNumberOption()+" "+supplement.getNameSupplement());
									}else {
										stringSupplement = formatMax("  + "+supplement.getNameSupplement());
									}
									stringSupplement = stringSupplement+ loadWeightOption(supplement) ;
									// Bold supplements are also upper-cased, and bold is switched
									// off again right after so later rows stay plain.
									if(supplement.getIsBold()) {
										receipt.setBoldText(true);
										receipt.addNewLine(stringSupplement.toUpperCase());
										receipt.setBoldText(false);
									}
									else
										receipt.addNewLine(stringSupplement);
								}
							}

						}

						//Notes
						String[] tabNote;
						// Word wrap of the note. Trace at width 10 with note "ab cde fghij": text
						// becomes " ab", then " ab cde". Adding " fghij" would make 13 chars, so "
						// ab cde" is printed padded with 3 spaces and text restarts as "fghij". So
						// only the first wrapped row starts with a space. If the first word alone
						// exceeds the width, an empty padded row is printed first, and the word is
						// later cut by formatMax.
						if(product.getNote() != null) {
							tabNote = product.getNote().split(" ");
							String text = "";
							String tmp;
							// split the note into lines that fit the ticket width
							for(int i1 = 0;i1 < tabNote.length;i1++){
								tmp = text+" "+tabNote[i1];
								if(tmp.length() <= TICKET_WIDTH){
									text = text + " " + tabNote[i1];
								}else{
									text = formatMax(text);
									receipt.align(ALIGN_LEFT,text);

									// Pads the row to the full width with spaces, the same way
									// appendLine does, before the blank line.
									if(text.length() < TICKET_WIDTH ) {
										int numSpace = TICKET_WIDTH - text.length();
										for(int h = 0; h < numSpace;h++) {
											receipt.append(" ");
										}
									}
									receipt.blankLine(1);
									text = tabNote[i1];
								}
							}

							// print the remaining words
							text = formatMax(text);
							receipt.align(ALIGN_LEFT,text);

							if(text.length() < TICKET_WIDTH ) {
								int numSpace = TICKET_WIDTH - text.length();
								for(int h = 0; h < numSpace;h++) {
									receipt.append(" ");
								}
							}
							receipt.blankLine(1);
						}

						// write the following "Faire suivre" line
						if(cpt < products.size()-1) {
							if(products.get(cpt+1).isNext() )
								if ((products.get(cpt+1).getNextRetourn().contains("Faire"))){
									receipt.blankLine(1);
									receipt.addNewLine(ALIGN_CENTER, products.get(cpt+1).getNextRetourn() );
									receipt.blankLine(1);
									products.get(cpt+1).setId_printer(printer.getId());
								}
						}

					}

				}else {
					// A separator without "Faire" prints the table/type block once per ticket,
					// followed by the next-return text of the line after it, when there is one.
					if (products.get(cpt).getNextRetourn().contains("Faire") == false )
						if(!isBlocPrinted) {
							isBlocPrinted = true;

							// Without a table the number passed is 0, which makes addBloc leave
							// out the table row.
							if(order.getTable()!= null)
								addBloc(receipt,order.getType(), order.getTable().getNumber() );
							else
								addBloc(receipt,order.getType(), 0);

							receipt.blankLine(1);

							if(cpt < products.size()-1)
								receipt.addNewLine(ALIGN_CENTER, products.get(cpt+1).getNextRetourn());

							receipt.blankLine(1);
						}
				}
				cpt ++;
			}

			// When no plain separator was met, the block goes at the end of the ticket instead.
			if(!isBlocPrinted) {

				if(order.getTable()!= null)
					addBloc(receipt,order.getType(), order.getTable().getNumber() );
				else
					addBloc(receipt,order.getType(), 0);

			}

			receipt.blankLine(1);
			receipt.setTextSize(1,2);
			// Stamps the order's creation time, whereas the recall tickets below stamp the current
			// time.
			receipt.addNewLine(ALIGN_CENTER, dateFormatterFull.format(order.getCreated()));

			receipt.blankLine(5);
			// Demande de coupe
			receipt.cut();

			// The same built receipt is sent getNumber() times. A value of 0 or less sends
			// nothing.
			for (int k = 0; k < printer.getNumber(); k++) {
				printTicket(receipt, "Commande n°"+ String.valueOf(order.getNumero_order()) , "L'impression du ticket cuisine a échoué.", printer);
			}

			i++;
		}
	}

	//print plat ticket
	public void printPlat(Ticket order,List<Printer> printers){
		// Sends a "Reclame plat" recall to every printer in the list. It holds no product lines:
		// only the numbered header, order number, table and bipper when present, and the current
		// time.
		int i = 1;
		int j = printers.size();
		for(Printer printer : printers) {
			TICKET_WIDTH=printer.getWith();
			AVAILABLE_WIDTH = printer.getWith();

			Ticket2 receipt = new Ticket2(printer.getWith(),printer.getWith());
			receipt.setTextSize(1,2);
			// Left side is the ticket counter, right side the order type.
			receipt.addNewLine(ALIGN_LEFT_RIGHT, String.format("Ticket %d/%d", i, j), order.getType());
			receipt.setTextSize(2,2);
			receipt.addNewLine("Commande " + order.getNumero_order());
			if (order.getTable() != null) {
				receipt.addNewLine(ALIGN_CENTER, "Table N° " + order.getTable().getNumber());
			}
			// Bipper 0 means none and is not printed.
			if(order.getBipper()!= 0)
				receipt.addNewLine(ALIGN_CENTER, "Bipper° " + order.getBipper());
			receipt.blankLine(2);
			receipt.addNewLine("Reclame plat");

			receipt.blankLine(4);
			receipt.setTextSize(1,2);
			// The current time is used here, not the order's creation time.
			receipt.addNewLine(ALIGN_RIGHT,dateFormatterFull.format(new Date()));
			receipt.blankLine(4);
			// Demande de coupe
			receipt.cut();

			for (int k = 0; k < printer.getNumber(); k++) {
				printTicket(receipt, "Commande n°"+ String.valueOf(order.getNumero_order()) , "L'impression du ticket cuisine a échoué.", printer);
			}
			i++;
		}
	}

	//print Dessert ticket
	public void printDessert(Ticket order,List<Printer> printers){
		// Same layout as printPlat with the text "Reclame dessert".
		int i = 1;
		int j = printers.size();
		for(Printer printer : printers) {
			TICKET_WIDTH=printer.getWith();
			AVAILABLE_WIDTH = printer.getWith();

			Ticket2 receipt = new Ticket2(printer.getWith(),printer.getWith());
			receipt.setTextSize(1,2);
			receipt.addNewLine(ALIGN_LEFT_RIGHT, String.format("Ticket %d/%d", i, j), order.getType());
			receipt.setTextSize(2,2);
			receipt.addNewLine("Commande " + order.getNumero_order());
			if (order.getTable() != null) {
				receipt.addNewLine(ALIGN_CENTER, "Table N° " + order.getTable().getNumber());
			}
			if(order.getBipper()!= 0)
				receipt.addNewLine(ALIGN_CENTER, "Bipper° " + order.getBipper());
			receipt.blankLine(2);
			receipt.addNewLine("Reclame dessert");
			receipt.blankLine(4);
			receipt.setTextSize(1,2);
			receipt.addNewLine(ALIGN_RIGHT,dateFormatterFull.format(new Date()));

			receipt.blankLine(4);
			// Demande de coupe
			receipt.cut();

			for (int k = 0; k < printer.getNumber(); k++) {
				printTicket(receipt, "Commande n°"+ String.valueOf(order.getNumero_order()) , "L'impression du ticket cuisine a échoué.", printer);
			}
			i++;
		}
	}

	/**
	 * Formats the text, pads it with spaces to TICKET_WIDTH and ends it with '\n'. At width 10,
	 * "abc" becomes "abc" followed by 7 spaces and the newline. Text longer than the width is
	 * neither padded nor cut.
	 */
	public static void appendLine(StringBuilder builder, String format, Object... args) {
		String text = String.format(format, args);
		builder.append(text);
		if(text.length() < TICKET_WIDTH ) {
			int numSpace = TICKET_WIDTH - text.length();
			for(int i = 0; i < numSpace;i++) {
				builder.append(' ');
			}
		}
		builder.append('\n');
	}


	/**
	 * Pads on the left so the message ends at the line width. At width 8, "abc" gives numSpace 5
	 * and the pattern "%5s%s", that is 5 spaces then "abc".
	 */
	private static String formatAlignRight(String message) {
		int numSpace = TICKET_WIDTH - message.length();
		message = String.format("%"+numSpace+"s%s", "",message);
		return message;
	}
	/**
	 * Fills the gap between the two texts so the right text ends at the width. At width 20,
	 * "Total" and "12,00" get 10 spaces between them. A gap of 0 is joined directly, since "%0s"
	 * would read the 0 as a flag rather than a width.
	 */
	private static String formatAlignLeftRight(String leftText, String rightText) {
		int numSpace = TICKET_WIDTH - leftText.length() - rightText.length();
		if(numSpace == 0)
			leftText = String.format("%s%s", leftText,rightText);
		else
			leftText = String.format("%s%"+numSpace+"s%s", leftText,"" ,rightText);
		return leftText;
	}


	/**
	 * Cuts text to its first AVAILABLE_WIDTH characters, so 45 characters at width 40 keep the
	 * first 40. Shorter text is returned unchanged.
	 */
	public static String formatMax(String text) {

		text = (text.length() > AVAILABLE_WIDTH)?text.substring(0,AVAILABLE_WIDTH):text;
		return text;
	}


	/**
	 * Each side gets (width - length - 2) / 2 dashes, where the 2 accounts for the spaces around
	 * the message. At width 40, "TOTAL" gives 16 dashes per side, 39 characters in all, because
	 * integer division drops the odd one.
	 */
	private static String formatCenterWithDashes(String message) {
		int numDashes = ((TICKET_WIDTH - message.length() - 2) / 2);
		String halfDashes = new String(new char[numDashes]).replace("\0", "-");
		message = String.format("%s %s %s", halfDashes, message, halfDashes);
		return message;
	}

	/**
	 * At width 40, "TOTAL" gets 17 spaces on each side, 39 characters in all. A halfSpace of 0
	 * returns the message as is, which keeps "%0s" out of the pattern.
	 */
	private static String formatAlignCenter(String message) {
		int halfSpace = (TICKET_WIDTH - message.length() ) / 2;
		if (halfSpace != 0) {
			message = String.format("%" + halfSpace + "s%s%" + halfSpace + "s", "", message, "");
		}
		return message;
	}

	/**
	 * Sends the ticket by the transport named by printerData.getType(). "USB", "Réseau" and
	 * "Serial" each turn on one of ActionPrint's first three flags: the first for USB, the second
	 * for serial, the third for network. errTitle and errMsg are passed on to ActionPrint. Any
	 * other type sends nothing and shows nothing. A null type only shows errMsg in a red popup on
	 * the main stage.
	 */
	public static void printTicket(Ticket2 ticket, String errTitle, String errMsg,
			Printer printerData) {

		System.out.println("++++++++++++++++++ test2 printerData.getType() : "+printerData.getType());
		String type = printerData.getType();
		if (type != null) {
			switch (type) {
			case "USB":
				new ActionPrint(true,false,false,ticket,errTitle,errMsg,printerData).execute();
				break;
			case "Réseau":
				new ActionPrint(false,false,true,ticket,errTitle,errMsg,printerData).execute();
				break;
			case "Serial":
				new ActionPrint(false,true,false,ticket,errTitle,errMsg,printerData).execute();
				break;
			default:
				break;
			}
		} else {
			Utils.showPopupMessage(errMsg, MainApp.stageMain, Utils.COLOR_RED);
		}

	}

	public int getNombreLignesInCammande() {
		return nombreLignesInCammande;
	}

	public void setNombreLignesInCammande(int nombreLignesInCammande) {
		this.nombreLignesInCammande = nombreLignesInCammande;
	}

	/**
	 * tableNumber 0 leaves out the table row. The margin is 20% and the block 60% of the width,
	 * so width 40 gives 8 and 24. The "|" borders are printed at text size (1,3).
	 */
	private void addBloc(Ticket2 ticket,String type,int tableNumber) {
		ticket.blankLine(1);
		ticket.setTextSize(1,1);
		// Both sizes are truncated to int: width 40 gives margin 8 and block 24, and width 32
		// gives 6 and 19.
		int sizeMargin =(int) ((TICKET_WIDTH)*0.2);
		int sizeBloc = (int) ((TICKET_WIDTH)*0.6);
		for(int h =0;h<sizeMargin; h++) {
			ticket.append(" ");
		}
		for(int h =0;h<sizeBloc; h++) {
			ticket.append("-");
		}
		// A row is margin + block + margin + 1 characters, which is 41 at width 40.
		for(int h =0;h<sizeMargin+1; h++) {
			ticket.append(" ");
		}
		if(tableNumber !=0)  {
			for(int h =0;h<sizeMargin; h++) {
				ticket.append(" ");
			}
			ticket.setTextSize(1,3);
			ticket.append("|");
			ticket.setTextSize(1,2);


			// The table text is centred in the block with space/2 on each side. At width 40, "
			// Table N° 5 " is 12 chars, leaving 6 on each side. An odd remainder is dropped.
			String text= " Table N° "+ tableNumber +" ";
			int space = sizeBloc - text.length();
			for(int h =0;h<space/2; h++) {
				ticket.append(" ");
			}
			ticket.append(text);
			for(int h =0;h<space/2; h++) {
				ticket.append(" ");
			}

			ticket.setTextSize(1,3);
			ticket.append("|");
			ticket.setTextSize(1,2);
			for(int h =0;h<sizeMargin+1; h++) {
				ticket.append(" ");
			}
		}

		for(int h =0;h<sizeMargin; h++) {
			ticket.append(" ");
		}
		ticket.setTextSize(1,3);
		ticket.append("|");
		ticket.setTextSize(1,2);
		String text= " "+type+" ";
		int space = sizeBloc - text.length();
		for(int h =0;h<space/2; h++) {
			ticket.append(" ");
		}
		ticket.append(text);
		// The test holds exactly when space is even. The right padding then becomes space/2 - 1,
		// one less than the left. At width 40, a 12-letter type gives a 14-char text and space 10,
		// so 5 spaces go left and 4 right. An odd space keeps both sides at space/2.
		if(2*(space/2)+text.length() == sizeBloc)
			space = space-2;
		for(int h =0;h<space/2; h++) {
			ticket.append(" ");
		}
		ticket.setTextSize(1,3);
		ticket.append("|");
		ticket.setTextSize(1,1);
		// The first run of spaces closes the type row. The second starts the bottom border, which
		// mirrors the top one.
		for(int h =0;h<sizeMargin+1; h++) {
			ticket.append(" ");
		}
		for(int h =0;h<sizeMargin+1; h++) {
			ticket.append(" ");
		}

		for(int h =0;h<sizeBloc; h++) {
			ticket.append("-");
		}
		for(int h =0;h<sizeMargin+1; h++) {
			ticket.append(" ");
		}
	}




	/**
	 * Maps the weight "light" or "heavy" to a printed suffix. Any other value, or null, adds
	 * nothing.
	 */
	private String loadWeightOption(OptionTicket supplement) {
		String textWeight = "";
		if(supplement.getWeight() != null)
			switch (supplement.getWeight()) {
			case "light":
				textWeight = textWeight + "  == Leger ==";
				break;
			case "heavy":
				textWeight = textWeight + "  == Beaucoup  ==";
				break;
			}
		return textWeight;
	}

	/**
	 * Plain kitchen form without the "(AJOUTER ) " prefix.
	 */
	private void addNameProduit(Ticket2 ticket, TicketLine product) {
		addNameProduit(ticket, product, false);
	}

	/**
	 * Builds " name" or " name - size", cuts it to AVAILABLE_WIDTH, puts "(AJOUTER ) " in front
	 * when update is true, and upper-cases it. The prefix is added after the cut, so it can push
	 * the text past the width. Shorter text is centred with numSpace/2 spaces on each side and no
	 * line end, so callers add the blank line themselves. At width 40, " PIZZA" gets 17 spaces per
	 * side. Text at or over the width goes through a centred addNewLine instead.
	 */
	private void addNameProduit(Ticket2 ticket, TicketLine product, boolean update) {
		String text;
		String add = "(AJOUTER ) ";

		if(product.getSize_product() != null)
			text = formatMax(" "+product.printName()+" - "+product.getSize_product());
		else
			text = formatMax(" "+product.printName());
		if (update)
			text = add + text;

		text = text.toUpperCase();

		if(text.length() < TICKET_WIDTH){
			int numSpace= TICKET_WIDTH-text.length();
			for(int i=0;i<numSpace/2;i++){
				ticket.append(" ");
			}
			ticket.append(text);
			for(int i=0;i<numSpace/2;i++){
				ticket.append(" ");
			}
		}else{
			ticket.addNewLine(ALIGN_CENTER, text);
		}

	}

	/**
	 * Same layout as printPlat with the text "Reclame Commande", used to recall a whole order.
	 */
	public void printOrder(Ticket order,List<Printer> printers){
		int i = 1;
		int j = printers.size();
		for(Printer printer : printers) {
			TICKET_WIDTH=printer.getWith();
			AVAILABLE_WIDTH = printer.getWith();

			Ticket2 receipt = new Ticket2(printer.getWith(),printer.getWith());
			receipt.setTextSize(1,2);
			receipt.addNewLine(ALIGN_LEFT_RIGHT, String.format("Ticket %d/%d", i, j), order.getType());
			receipt.setTextSize(2,2);
			receipt.addNewLine("Commande " + order.getNumero_order());
			if (order.getTable() != null) {
				receipt.addNewLine(ALIGN_CENTER, "Table N° " + order.getTable().getNumber());
			}
			if(order.getBipper()!= 0)
				receipt.addNewLine(ALIGN_CENTER, "Bipper° " + order.getBipper());
			receipt.blankLine(2);
			receipt.addNewLine("Reclame Commande");
			receipt.blankLine(4);
			receipt.setTextSize(1,2);
			receipt.addNewLine(ALIGN_RIGHT,dateFormatterFull.format(new Date()));
			receipt.blankLine(4);
			// Demande de coupe
			receipt.cut();

			for (int k = 0; k < printer.getNumber(); k++) {
				printTicket(receipt, "Commande n°"+ String.valueOf(order.getNumero_order()) , "L'impression du ticket cuisine a échoué.", printer);
			}
			i++;
		}
	}

	/**
	 * Prints the customer receipt on the cash printer: company header, title, table, seller and
	 * bipper, product rows, tax summary, total, discount, payments and change.
	 */
	public void printRappelTickets(Ticket order, Entete entete, long impressionNumber, Printer printerCaisse) {

		TICKET_WIDTH = printerCaisse.getWith();
		AVAILABLE_WIDTH = TICKET_WIDTH;

		Ticket2 receipt = new Ticket2(TICKET_WIDTH, TICKET_WIDTH) ;
		receipt.setBoldText(true);
		addEntete(entete, receipt);

		// Title choice: a reprint (impressionNumber > 0) of a paid positive order says DUPLICATA.
		// A first print of a paid positive order says Ticket, and an unpaid positive order says
		// Commande. A negative total gets DUPLICATA or Ticket by impressionNumber alone, paid or
		// not. A total of exactly 0 prints no title line.
		if (impressionNumber > 0 && order.isPaid() && order.getTotal() > 0) {
			receipt.addNewLine(ALIGN_CENTER, "DUPLICATA Ticket N°"+order.getNumero_order() + " Caisse 1 ");

		}else if (order.isPaid() && order.getTotal() > 0) {
			receipt.addNewLine(ALIGN_CENTER, "Ticket N°"+order.getNumero_order() + " Caisse 1 ");
		}
		else if (order.getTotal() > 0) {
			receipt.addNewLine(ALIGN_CENTER, "Commande N°"+order.getNumero_order() + " Caisse 1 ");

		} else if (order.getTotal() < 0) {
			if (impressionNumber > 0) {
				receipt.addNewLine(ALIGN_CENTER, "DUPLICATA Ticket N°"+order.getNumero_order() + " Caisse 1 ");
			} else {
				receipt.addNewLine(ALIGN_CENTER, "Ticket N°"+order.getNumero_order() + " Caisse 1 ");
			}

		}

		// The type is upper-cased, so getType must not be null for a receipt; the same holds for
		// getUser on the seller line below.
		receipt.addNewLine(ALIGN_CENTER, dateFormatterFull.format(order.getCreated()) + " - "+order.getType().toUpperCase());
		if(order.getTable() != null)
		{
			String text = "Table N° "+order.getTable().getNumber();
			receipt.align(ALIGN_LEFT,text);
			if(text.length() < TICKET_WIDTH ) {
				int numSpace = TICKET_WIDTH- text.length();
				for(int i = 0; i < numSpace;i++) {
					receipt.append(" ");
				}
			}
			receipt.blankLine(1);
		}

		receipt.addNewLine(ALIGN_CENTER,"Vendeur : " + order.getUser().getName() );

		if(order.getBipper()!= 0){
			String text = "Bipper° "+order.getBipper();
			receipt.align(ALIGN_LEFT,text);

			if(text.length() < TICKET_WIDTH ) {
				int numSpace = TICKET_WIDTH- text.length();
				for(int i = 0; i < numSpace;i++) {
					receipt.append(" ");
				}
			}
			receipt.blankLine(1);
		}

		receipt.setBoldText(false);
		receipt.addLineOfDashes();

		receipt.addNewLine(ALIGN_LEFT_RIGHT, "QTE DESIGNATION", "PRIX   TVA");
		receipt.addLineOfDashes();
		// Separator lines are left out; only real products are listed.
		for(TicketLine line : order.getLines())		{
			if(!line.isNext())
				appendProduct(line,receipt);
		}
		receipt.blankLine(1);
		receipt.addNewLine(ALIGN_LEFT, "Nb. Article : " +order.getNbrArticles());

		receipt.addNewLine(ALIGN_LEFT_RIGHT, "TVA        Mt.TVA", "Base HT   Base TTC");

		// These running sums over the tax lines feed the Total row under the tax table.
		double mtTva = 0.0 ;
		double baseHT = 0.0 ;
		double baseTTC = 0.0;

		for (TaxLine taxe : order.getTaxes()) {
			String name = taxe.getName();
			System.out.println("taxe.getName() , id"+taxe.getName()  + " , "+taxe.getId() );

			// A three-character tax name gets one extra space so the amount columns line up with
			// four-character names.
			if(name.length() == 3)
				name = name+" ";

			mtTva = mtTva + taxe.getAmount();
			baseHT = baseHT+ taxe.getSumHT();
			baseTTC = baseTTC+ taxe.getSumTTC();

			// The HT amount is followed by 11 minus the length of the TTC text in spaces, so the
			// TTC amount ends in an 11-wide column. A 5-char TTC such as "12,00" gets 6 spaces.
			// When getTotalLines is negative, a "-" is put in front of each printed amount as
			// text.
			int nmbSpce=(11-taxe.printSumTTC().length());
			StringBuilder htBuilder = new StringBuilder("");
			htBuilder.append((order.getTotalLines() >= 0) ? taxe.printSumHT() : "-"+taxe.printSumHT());
			for(int i= 0 ; i < nmbSpce; i++) {
				htBuilder.append(" ");
			}
			// The tax is labelled getId()+1, the same number appendProduct prints in each product
			// row's TVA column, so rows can be matched to this table.
			String taxLine = (Integer.valueOf(taxe.getId())+1) + " a " + name + "   " + ((order.getTotalLines() >= 0) ? taxe.printAmount() : "-" + taxe.printAmount());
			receipt.addNewLine(ALIGN_LEFT_RIGHT, taxLine, htBuilder.toString() + ((order.getTotalLines() >= 0) ? taxe.printSumTTC() : "-" + taxe.printSumTTC()));
		}

		int nmbSpce=11-TaxLine.printThisDoubleAsAmount(baseTTC).length();
		StringBuilder stringTotal = new StringBuilder("");
		stringTotal.append((order.getTotalLines() >= 0) ? TaxLine.printThisDoubleAsAmount(baseHT) : "-"+TaxLine.printThisDoubleAsAmount(baseHT));

		for(int i= 0; i < nmbSpce; i++) {
			stringTotal.append(" ");
		}

		// Six spaces, or five spaces plus "-", keep the Total row the same width whatever the
		// sign.
		String totalLine = "Total" + ((order.getTotalLines() >= 0) ? "      " : "     -") + TaxLine.printThisDoubleAsAmount(mtTva);
		receipt.addNewLine(ALIGN_LEFT_RIGHT, totalLine, stringTotal.toString() + ((order.getTotalLines() >= 0) ? TaxLine.printThisDoubleAsAmount(baseTTC) : "-"+TaxLine.printThisDoubleAsAmount(baseTTC)));
		receipt.addLineOfDashes();
		receipt.setBoldText(true);
		receipt.setTextSize(2,2);
		receipt.addNewLine(ALIGN_LEFT_RIGHT, "Total T.T.C. ", order.printTotal());
		receipt.setTextSize(1,1);
		receipt.setBoldText(false);
		receipt.addLineOfDashes();

		if (order.getDiscount() > 0) {
			if(order.getType_discount().equalsIgnoreCase("pourcentage")){
				String discount = "Réduction ";
				// The rate of the lines' total before the order discount. With 10% of 100, 10*100/100
				// gives 10, printed as -10.
				receipt.addNewLine(ALIGN_LEFT_RIGHT, discount, TaxLine.printThisDoubleAsAmount(-Math.abs(order.getDiscount() * order.getRealTotal() / 100.0)));
			}else{
				// A fixed discount is printed as minus its absolute value, so a stored 5 or -5
				// both show as -5.
				String discount = "Réduction ";
				receipt.addNewLine(ALIGN_LEFT_RIGHT, discount, TaxLine.printThisDoubleAsAmount(-Math.abs(order.getDiscount())));
			}
		}

		// Sort payment methods in alphabetical order
		Collections.sort(order.getPayments(), new Comparator<Payment>() {
			@Override
			public int compare(Payment s1, Payment s2) {
				// Names compare without regard to case. The sort reorders the order's own payment
				// list in place, so anything reading it afterwards sees this order.
				return s1.getNamePayment().compareToIgnoreCase(s2.getNamePayment());
			}
		});
		// Change due is the sum of paid minus total over all payments. Paid 20 against a total of
		// 17.50 leaves 2.50.
		double renduMonnaie=0.0;
		if(order.isPaid())	{
			boolean isNegative = false;
			System.out.println("order.getPayments() "+order.getPayments().size());
			// A refund does not list the payments. It prints a single "Espece" row with
			// printTotalOrder, and the change section below is skipped.
			if(order.getTotalLines()<0) {
				receipt.addNewLine(ALIGN_CENTER, "----Remboursement----");
				isNegative = true;
			} else{
				receipt.addNewLine(ALIGN_CENTER, "Mode de paiement");
			}

			for(Payment payment : order.getPayments()){
				if(!isNegative) {
					receipt.addNewLine(ALIGN_LEFT_RIGHT, payment.getNamePayment(), Formats.CURRENCY.formatValue(payment.getPaid()));
				}
				renduMonnaie +=payment.getPaid() - payment.getTotal();
			}

			if(isNegative) {
				receipt.addNewLine(ALIGN_LEFT_RIGHT, "Espece", order.printTotalOrder());
			}
			// Change is shown only when the sum is positive and the order is not a refund. Each
			// payment with a positive excess then gets its own "Rendu" row.
			if(renduMonnaie > 0 && order.getTotalLines()>=0){
				receipt.blankLine(1);
				receipt.setTextSize(1,1);
				receipt.addNewLine(ALIGN_CENTER, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));
				for(Payment payment : order.getPayments())
				{
					if(renduMonnaie >0 && payment.getPaid() - payment.getTotal() > 0)
						receipt.addNewLine(ALIGN_LEFT_RIGHT,"Rendu "+payment.getNamePayment(), Formats.CURRENCY.formatValue(payment.getPaid() - payment.getTotal()));
				}
			}
		}
		receipt.blankLine(5);
		// Demande de coupe
		receipt.cut();

		// Copies each Integer of receipt.bytes to a byte and decodes them with the platform
		// charset for console output only; the receipt itself is sent unchanged.
		byte[] mesBytes = new byte[receipt.bytes.size()];
		int j= 0;
		for(Integer i : receipt.bytes){
			mesBytes[j++]=i.byteValue();
		}
		String text=new String(mesBytes);
		System.out.println("ticket"+text);
		printTicket(receipt,"Ticket n°"+String.valueOf(order.getNumero_order()),"L'impression du ticket caisse a échoué.",printerCaisse);

	}

	private void appendProduct(TicketLine line, Ticket2 ticket){
		// Seventeen columns are kept for the price and tax number, so at width 40 the name gets
		// 23.
		int sizeDesignation = TICKET_WIDTH - 17;
		String itemName;
		if (line.getNameProduct().length() > sizeDesignation) {

			// A long name is cut into full chunks of sizeDesignation, each on its own bold row;
			// the first chunk carries the quantity and size. The remainder goes on the priced row,
			// indented 4. At width 40, a 50-char name gives rows for chars 0-23 and 23-46, then "
			// " plus the last 4 chars with the price. A length that is an exact multiple leaves an
			// indented priced row with no name text.
			int nbrLignofProduct = line.getNameProduct().length() / sizeDesignation ;
			for (int j = 0; j < nbrLignofProduct; j++) {
				String ligne = line.getNameProduct().substring(j * sizeDesignation, (j + 1) * sizeDesignation);
				if (j == 0) {
					if(line.getSize_product() != null)
						itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + ligne + " - "+line.getSize_product());
					else
						itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + ligne );

				} else {
					itemName = "    " + ligne;
				}
				nombreLignesInCammande++;
				ticket.setBoldText(true);
				ticket.addNewLine(ALIGN_LEFT, itemName.toUpperCase(), new Object[0]);
				ticket.setBoldText(false);

			}

			itemName = "    " + line.getNameProduct().substring((nbrLignofProduct) * sizeDesignation);

		} else {
			if(line.getSize_product() != null)
				itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + line.getNameProduct() + " - "+line.getSize_product());
			else
				itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + line.getNameProduct());

		}

		nombreLignesInCammande++;
		ticket.setBoldText(true);
		// The right column is the formatted price, five spaces, then the tax number getId()+1 as
		// used in the receipt's tax table.
		ticket.addNewLine(ALIGN_LEFT_RIGHT, itemName.toUpperCase(), Formats.CURRENCY.formatValue(line.getPrice())+"     "+(Integer.valueOf(line.getTax().getId()) + 1));
		ticket.setBoldText(false);

		// A line discount adds a row with its label and the amount shown as minus its absolute
		// value.
		if(line.getDiscount() > 0) {
			ticket.addNewLine(ALIGN_LEFT, " "+line.getLabel_discount()+"  -"+ Formats.CURRENCY.formatValue(Math.abs(line.getDiscount())));
		}


	}

	/**
	 * Prints modification tickets for lines deleted from, and added to or changed in, an order
	 * that was already sent. Unlike printKitchenTickets, only printers with at least one matching
	 * line get a ticket, while "Ticket i/j" still counts every printer, so the numbers can skip.
	 * Deleted lines print as "( ANNULER ) name". Lines whose getTypeUpdate is "update" print as a
	 * reversed "(modifie)" row. Every other line goes through addNameProduit with the "(AJOUTER )
	 * " prefix.
	 */
	public void printKitchenTicketsMAJ(Ticket order,List<Printer> printers ,List<TicketLine> productToprint,List<TicketLine> deleteList) {
		int i = 1;
		int j = printers.size();
		for(Printer printer : printers) {

			int countDelete = 0;
			for(TicketLine product : deleteList) {
				if(product.getId_printer() == printer.getId())
					countDelete++;
			}
			int countUpdate = 0;
			// Every entry whose printer id matches is counted, separators included and whatever
			// getTypeUpdate returns. A ticket can therefore be sent whose only content is the
			// header and the block.
			for(TicketLine product : productToprint) {
				if("add".equals(product.getTypeUpdate())){
					if(product.getId_printer() == printer.getId())
						countUpdate++;
				}
				else {
					if(product.getId_printer() == printer.getId())
						countUpdate++;
				}
			}

			if(countDelete != 0 || countUpdate != 0) {
				TICKET_WIDTH=printer.getWith();
				AVAILABLE_WIDTH = printer.getWith();
				Ticket2 receipt = new Ticket2(printer.getWith(),printer.getWith());
				// first line
				receipt.setTextSize(1,2);

				if (AppConfig.props.get("name.tabletto") != null) {
					receipt.addNewLine(ALIGN_CENTER, AppConfig.props.get("name.tabletto").toString() );
					receipt.blankLine(1);
				}
				receipt.addNewLine(ALIGN_LEFT_RIGHT, String.format("Ticket %d/%d", i, j), order.getType());

				receipt.setBoldText(true);
				receipt.addNewLine(ALIGN_CENTER,"Modification de la Commande " + order.getNumero_order());
				receipt.addNewLine(ALIGN_CENTER,"Serveur " + order.getUser().getName());

				receipt.setBoldText(false);

				// get deleted lines
				if(countDelete != 0) {
					receipt.setTextSize(1,2);

					for(TicketLine product : deleteList) {
						// filter by printer
						boolean printProduct = false;
						if(product.getId_printer() == printer.getId()){
							printProduct = true;
							receipt.setTextSize(1,2);}

						if (printProduct) {
							// Deleted separators are matched by printer but never printed.
							if(!product.isNext()) {

								String text = formatMax("( ANNULER ) " + product.printName());
								receipt.align(ALIGN_CENTER, text);
								if(text.length() < TICKET_WIDTH ) {
									int numSpace = TICKET_WIDTH - text.length();
									for(int h = 0; h < numSpace;h++) {
										receipt.append(" ");
									}
								}
								receipt.blankLine(1);
							}

						}
					}

				}
				// Position of product in productToprint, increased after every entry, separators
				// too, so k-1 and k+1 are its neighbours.
				int k =0;
				if(countUpdate != 0) {
					receipt.blankLine(1);
					for(TicketLine product : productToprint) {
						if(!product.isNext()) {
							if ("update".equals(product.getTypeUpdate())) {
								receipt.setTextSize(1, 2);
								if (product.getId_printer() == printer.getId()) {
									if (k > 0) {
										// Unlike printKitchenTickets, neighbouring separators are
										// printed here whatever their text, not only when it
										// contains "Faire".
										if (productToprint.get(k - 1).isNext() )
											if (productToprint.get(k - 1).getId_printer() != printer.getId()) {
												receipt.addNewLine(productToprint.get(k - 1).getNextRetourn());
												receipt.blankLine(2);
											}
									}

									receipt.setReversedText(true);

									String text;

									// A quantity of exactly 1.0 omits the multiplier. Any other
									// quantity is shown as printMultiply followed by "* ".
									if(product.getUnit()==1.0) {
										if(product.getSize_product() != null)
											text = formatMax(" " +product.getNameProduct()+ "(modifie) - "+product.getSize_product());
										else
											text = formatMax(" " +product.getNameProduct()+ "(modifie)");
									}else {

										if(product.getSize_product() != null)
											text = formatMax(" "+product.printMultiply()+"* " +product.getNameProduct() +"(modifie) - "+product.getSize_product());
										else
											text = formatMax(" "+product.printMultiply()+"* " +product.getNameProduct() +"(modifie)");

									}


									receipt.align(ALIGN_LEFT,text.toUpperCase());
									if(text.length() < TICKET_WIDTH ) {
										int numSpace = TICKET_WIDTH - text.length();
										for(int h = 0; h < numSpace;h++) {
											receipt.append(" ");
										}
									}
									receipt.blankLine(1);

									receipt.setReversedText(false);

									receipt.blankLine(1);

									// Same word wrap as the note in printKitchenTickets: rows are
									// padded to TICKET_WIDTH and a word that would overflow starts
									// a new row.
									if(product.getNote() != null) {
										String[] tabNote;
										tabNote = product.getNote().split(" ");
										String text2 = "";
										String tmp;
										// split the note into lines that fit the ticket width
										for (int i1 = 0; i1 < tabNote.length; i1++) {
											tmp = text2 + " " + tabNote[i1];
											if (tmp.length() <= TICKET_WIDTH) {
												text2 = text2 + " " + tabNote[i1];
											} else {
												text2 = formatMax(text2);
												receipt.align(ALIGN_LEFT,text2);
												if(text2.length() < TICKET_WIDTH ) {
													int numSpace = TICKET_WIDTH - text2.length();
													for(int h = 0; h < numSpace;h++) {
														receipt.append(" ");
													}
												}

												receipt.blankLine(1);
												text2 = tabNote[i1];
											}
										}

										// print the remaining words
										text2 = formatMax(text2);
										receipt.align(ALIGN_LEFT,text2);
										if(text2.length() < TICKET_WIDTH ) {
											int numSpace = TICKET_WIDTH - text2.length();
											for(int h = 0; h < numSpace;h++) {
												receipt.append(" ");
											}
										}
										receipt.blankLine(1);
									}

									// write the following "suivre" line
									if (k < productToprint.size()-1) {
										if(productToprint.get(k+1).isNext() ) {
											receipt.addNewLine(productToprint.get(k+1).getNextRetourn());
											receipt.blankLine(2);
											productToprint.get(k+1).setId_printer(printer.getId());
										}
									}
								}
							} else {
								if (product.getId_printer() == printer.getId()) {
									if (k > 0) {
										if (productToprint.get(k - 1).isNext() )
											if (productToprint.get(k - 1).getId_printer() != printer.getId()) {
												receipt.addNewLine(productToprint.get(k - 1).getNextRetourn());
												receipt.blankLine(2);
											}
									}

									receipt.setTextSize(1, 2);
									addNameProduit(receipt, product, true);

									receipt.blankLine(1);

									receipt.setReversedText(false);

									if(product.getNote() != null) {

										String[] tabNote;
										tabNote = product.getNote().split(" ");
										String text2 = "";
										String tmp;
										// split the note into lines that fit the ticket width
										for (int i1 = 0; i1 < tabNote.length; i1++) {
											tmp = text2 + " " + tabNote[i1];
											if (tmp.length() <= TICKET_WIDTH) {
												text2 = text2 + " " + tabNote[i1];
											} else {
												text2 = formatMax(text2);
												receipt.align(ALIGN_LEFT,text2);
												if(text2.length() < TICKET_WIDTH ) {
													int numSpace = TICKET_WIDTH - text2.length();
													for(int h = 0; h < numSpace;h++) {
														receipt.append(" ");
													}
												}

												receipt.blankLine(1);
												text2 = tabNote[i1];
											}
										}

										// print the remaining words
										text2 = formatMax(text2);
										receipt.align(ALIGN_LEFT,text2);
										if(text2.length() < TICKET_WIDTH ) {
											int numSpace = TICKET_WIDTH - text2.length();
											for(int h = 0; h < numSpace;h++) {
												receipt.append(" ");
											}
										}
										receipt.blankLine(1);
									}

									if(k< productToprint.size()-1) {
										if(productToprint.get(k+1).isNext() ) {
											receipt.addNewLine(productToprint.get(k+1).getNextRetourn());
											receipt.blankLine(2);
											productToprint.get(k+1).setId_printer(printer.getId());
										}
									}
								}
							}

						}
						k++;
					}
				}


				// Here the table/type block always closes the ticket, whatever separators were
				// met.
				if(order.getTable() != null)
					addBloc(receipt,order.getType(), order.getTable().getNumber() );
				else
					addBloc(receipt,order.getType(), 0);

				// new lines for cutting
				receipt.blankLine(3);
				receipt.setTextSize(1,2);
				// The order's creation time is right-aligned, after three blank lines.
				receipt.addNewLine(ALIGN_RIGHT, dateFormatterFull.format(order.getCreated()));
				receipt.blankLine(4);
				// Demande de coupe
				receipt.cut();

				for (int k1 = 0; k1 < printer.getNumber(); k1++) {
					printTicket(receipt, "Commande n°"+ String.valueOf(order.getNumero_order()) , "L'impression du ticket cuisine a échoué.", printer);
				}
			}

			i++;
		}
	}

	private void addEntete(Entete entete, Ticket2 ticket){
		// A null header prints nothing. Each field prints only when non-null, and zip code and
		// city only when both are present. The company name is at text size (1,2), then size goes
		// back to (1,1).
		if(entete != null) {
			if(entete.getCompany() != null){
				ticket.setTextSize(1,2);
				ticket.addNewLine(ALIGN_CENTER,entete.getCompany() );
				ticket.setTextSize(1,1);
			}
			if(entete.getAddress() != null) {
				ticket.addNewLine(ALIGN_CENTER, entete.getAddress() );
			}
			if(entete.getZipCode() != null && entete.getCity() != null)
				ticket.addNewLine(ALIGN_CENTER,entete.getZipCode()+" "+ entete.getCity() );
			if(entete.getSiret() != null) {
				ticket.addNewLine(ALIGN_CENTER,"Siret : " + entete.getSiret() );
			}

		}
	}
	private void appendLog(LogPanier line, Ticket2 ticket){
		// Same chunked layout as appendProduct, for a cancelled-product log entry: no size, tax
		// number or discount, just the price on the last row.
		int sizeDesignation =TICKET_WIDTH-17;

		String itemName;
		if (line.getName_product().length() > sizeDesignation) {

			int nbrLignofProduct = line.getName_product().length() / sizeDesignation ;
			for (int j = 0; j < nbrLignofProduct; j++) {
				String ligne = line.getName_product().substring(j * sizeDesignation, (j + 1) * sizeDesignation);
				if (j == 0) {
					itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + ligne );
				} else {
					itemName = "    " + ligne;
				}
				nombreLignesInCammande++;
				ticket.setBoldText(true);
				ticket.addNewLine(ALIGN_LEFT, itemName.toUpperCase(), new Object[0]);
				ticket.setBoldText(false);

			}

			itemName = "    " + line.getName_product().substring((nbrLignofProduct) * sizeDesignation);

		} else {
			itemName = ticket.formatMax(line.printMultiply() + ((line.getUnit()+"").length() < 2 ? " " : "") + "  " + line.getName_product() );

		}

		nombreLignesInCammande++;
		ticket.setBoldText(true);
		ticket.addNewLine(ALIGN_LEFT_RIGHT, itemName.toUpperCase(),  Formats.CURRENCY.formatValue(line.getPrice()));
		ticket.setBoldText(false);

	}

	private void appendOrder(Ticket order, Ticket2 ticket){
		// One row per cancelled order: number and date on the left, total on the right.
		String header = order.getNumero_order() + " " +dateFormatter.format(order.getCreated());
		String total = Formats.CURRENCY.formatValue(order.getTotal());
		ticket.addNewLine(ALIGN_LEFT_RIGHT, header, total);
	}



	/**
	 * Prints the closing report from totals computed by the caller, in this order: header, title
	 * and period, revenue with one row per payment type, VAT, discounts, cashiers, then cancelled
	 * products and cancelled orders when those lists are non-empty. The logs and orders lists must
	 * not be null, since their size is read.
	 */
	public void printClose(int nbOrder, double caNet, double amount, List<PaymentLine> payments, List<TaxLine> taxes,
			List<UserLine> users,Entete entete, Date dateStart, Date dateEnd, String title,int nbTResto,double discountOrders,double discountLines,List<LogPanier> logs,List<Ticket> orders, Printer printerCaisse) {
		TICKET_WIDTH=printerCaisse.getWith();
		AVAILABLE_WIDTH = TICKET_WIDTH;

		Ticket2 ticket = new Ticket2(TICKET_WIDTH,TICKET_WIDTH);

		ticket.setBoldText(true);
		addEntete(entete, ticket);

		ticket.setBoldText(false);
		ticket.addLineOfDashes();
		ticket.blankLine(1);
		ticket.setTextSize(1,2);
		if (AppConfig.props.get("name.tabletto") != null) {
			ticket.addNewLine(ALIGN_CENTER, AppConfig.props.get("name.tabletto").toString() );
			ticket.blankLine(1);
		}
		ticket.setTextSize(2,2);
		ticket.addNewLine(ALIGN_CENTER, "Rapport Financier".toUpperCase());
		ticket.addNewLine(ALIGN_CENTER,title.toUpperCase());
		ticket.setTextSize(1,1);
		ticket.addNewLine(ALIGN_CENTER, dateFormatterFull.format(dateStart));
		ticket.addNewLine(ALIGN_CENTER, dateFormatterFull.format(dateEnd));
		ticket.blankLine(1);
		ticket.addLineOfDashes();

		ticket.blankLine(1);
		ticket.setTextSize(1,2);
		ticket.setBoldText(true);
		ticket.addNewLine(ALIGN_CENTER,"Chiffres d'affaires");
		ticket.setBoldText(false);
		ticket.setTextSize(1,1);

		ticket.addNewLine(ALIGN_CENTER,Formats.CURRENCY.formatValue(caNet));
		ticket.addNewLine(ALIGN_CENTER,nbOrder + " commandes");
		if(nbTResto > 0)
			ticket.addNewLine(ALIGN_CENTER,nbTResto + " Tickets Resto");

		ticket.setTextSize(1,1);
		for (PaymentLine payment : payments) {
			// "Avoir" payments are split by sign: positive values print as encaissé, zero or
			// negative as décaissé.
			if(!payment.getM_PaymentType().equals("Avoir")){
				ticket.addNewLine(ALIGN_CENTER,payment.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(payment.getM_PaymentValue()) );
			}else {
				if(payment.getM_PaymentValue()>0)
					ticket.addNewLine(ALIGN_CENTER,"Avoir Encaissé : " + Formats.CURRENCY.formatValue(payment.getM_PaymentValue()) );
				else
					ticket.addNewLine(ALIGN_CENTER,"Avoir Décaissé : " + Formats.CURRENCY.formatValue(payment.getM_PaymentValue()) );
			}
		}
		ticket.blankLine(1);
		ticket.addLineOfDashes();

		ticket.blankLine(1);
		ticket.setTextSize(1,2);
		ticket.setBoldText(true);
		ticket.addNewLine(ALIGN_CENTER,"TVA");
		ticket.setBoldText(false);
		ticket.setTextSize(1,1);
		for (TaxLine taxe : taxes) {
			ticket.addNewLine(ALIGN_CENTER,taxe.getName() + " : " + Formats.CURRENCY.formatValue(taxe.getAmount()) );
		}
		ticket.addNewLine(ALIGN_CENTER,"Total TVA : " + Formats.CURRENCY.formatValue(amount) );
		ticket.blankLine(1);
		ticket.addLineOfDashes();

		ticket.blankLine(1);
		ticket.setTextSize(1,2);
		ticket.setBoldText(true);
		ticket.addNewLine(ALIGN_CENTER,"Réductions et promotions");
		ticket.setBoldText(false);
		ticket.setTextSize(1,1);
		ticket.addNewLine(ALIGN_CENTER,"Réductions sur les commandes: " + Formats.CURRENCY.formatValue(discountOrders) );
		ticket.addNewLine(ALIGN_CENTER,"Réductions sur les articles: " + Formats.CURRENCY.formatValue(discountLines) );

		ticket.blankLine(1);
		ticket.addLineOfDashes();

		ticket.blankLine(1);
		ticket.setTextSize(1,2);
		ticket.setBoldText(true);
		ticket.addNewLine(ALIGN_CENTER,"Caissier");
		ticket.setTextSize(1,1);
		ticket.setBoldText(false);
		for (UserLine user : users) {
			ticket.addNewLine(ALIGN_CENTER,user.getName() + " : " + Formats.CURRENCY.formatValue(user.getTotal()) );
		}
		if(logs.size()> 0) {
			ticket.blankLine(1);
			ticket.addLineOfDashes();
			ticket.setTextSize(1,2);
			ticket.setBoldText(true);
			ticket.addNewLine(ALIGN_CENTER,"Les produits annulés" );
			ticket.setTextSize(1,1);
			ticket.setBoldText(false);
			for (LogPanier log : logs)
				appendLog(log, ticket);
		}

		if(orders.size()> 0) {
			ticket.blankLine(1);
			ticket.addLineOfDashes();
			ticket.setTextSize(1,2);
			ticket.setBoldText(true);
			ticket.addNewLine(ALIGN_CENTER,"Les commandes annulés" );
			ticket.setTextSize(1,1);
			ticket.setBoldText(false);
			for (Ticket order : orders)
				appendOrder(order, ticket);
		}
		// Seven blank lines in all are fed before the cut.
		ticket.blankLine(1);
		ticket.blankLine(6);

		// Demande de coupe
		ticket.cut();

		printTicket(ticket,"Fermeture de caisse","L'impression du ticket de fermeture de caisse a échoué." , printerCaisse);

	}
}
