package com.ellelia.print;

import com.ellelia.util.AppLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

/**
 * Prints text, a page after another, with the name as header. createBook() lays out the pages;
 * doPrint() asks for a printer and prints them, and PrintPreviewDialog shows them. Subclasses
 * print other things by overriding getNumberOfPages and printPage.
 */
public class PrintUtil implements Printable {
  // NON-NLS-START
  private static final String NL_FONT = "Monospaced";
  private static final String NL_TAB = "        ";
  // NON-NLS-END
  private static final int FONT_SIZE = 9;
  private static final int HEADER_GAP = 12;

  protected String name = "";
  protected PageFormat pageFormat;
  protected Book book;
  private String text;
  private Vector<String> lines;
  private int linesPerPage = 1;

  protected PrintUtil() {
  }

  public PrintUtil(String text, String name) {
    this.text = (text == null) ? "" : text;
    setName(name);
  }

  public void setName(String name) {
    this.name = (name == null) ? "" : name;
  }

  public String getName() {
    return name;
  }

  /** Lays the pages out on the default page format. */
  public void createBook() {
    pageFormat = PrinterJob.getPrinterJob().defaultPage();
    book = new Book();
    int pages = Math.max(1, getNumberOfPages(pageFormat));
    book.append(this, pageFormat, pages);
  }

  public Book getBook() {
    if (book == null) {
      createBook();
    }
    return book;
  }

  public PageFormat getPageFormat() {
    if (pageFormat == null) {
      createBook();
    }
    return pageFormat;
  }

  public int getNumberOfPages() {
    return getBook().getNumberOfPages();
  }

  /** Asks for a printer and prints the pages. */
  public void doPrint() {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setJobName(name);
    job.setPageable(getBook());
    if (job.printDialog()) {
      try {
        job.print();
      } catch (PrinterException e) {
        AppLogger.showMessage(e.getLocalizedMessage());
      }
    }
  }

  /** Draws a page into an image of the page's size, for previews. */
  public BufferedImage getPageImage(int pageIndex) {
    PageFormat format = getPageFormat();
    BufferedImage image = new BufferedImage((int)format.getWidth(), (int)format.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(Color.BLACK);
    try {
      print(g, format, pageIndex);
    } catch (PrinterException e) {
      AppLogger.logException(e);
    }
    g.dispose();
    return image;
  }

  public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
    if (pageIndex >= getNumberOfPages(format)) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g2 = (Graphics2D)g;
    g2.translate(format.getImageableX(), format.getImageableY());
    g2.setColor(Color.BLACK);
    int top = printHeader(g2, format, pageIndex);
    printPage(g2, format, pageIndex, top);
    return PAGE_EXISTS;
  }

  /** Prints the name and page number; returns the height used. */
  protected int printHeader(Graphics2D g, PageFormat format, int pageIndex) {
    Font old = g.getFont();
    g.setFont(new Font(NL_FONT, Font.BOLD, FONT_SIZE));
    FontMetrics fm = g.getFontMetrics();
    g.drawString(name, 0, fm.getAscent());
    String number = String.valueOf(pageIndex + 1);
    g.drawString(number, (int)format.getImageableWidth() - fm.stringWidth(number), fm.getAscent());
    g.setFont(old);
    return fm.getHeight() + HEADER_GAP;
  }

  /** The number of pages needed on the page format. */
  protected int getNumberOfPages(PageFormat format) {
    layoutText(format);
    return Math.max(1, (lines.size() + linesPerPage - 1) / linesPerPage);
  }

  /** Prints a page below the header, which takes top points. */
  protected void printPage(Graphics2D g, PageFormat format, int pageIndex, int top) {
    layoutText(format);
    g.setFont(new Font(NL_FONT, Font.PLAIN, FONT_SIZE));
    FontMetrics fm = g.getFontMetrics();
    int y = top + fm.getAscent();
    int first = pageIndex * linesPerPage;
    for (int i = first; i < Math.min(lines.size(), first + linesPerPage); i++) {
      g.drawString(lines.elementAt(i), 0, y);
      y += fm.getHeight();
    }
  }

  /** Breaks the text into lines that fit the page width. */
  private void layoutText(PageFormat format) {
    if (lines != null) {
      return;
    }
    BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = scratch.createGraphics();
    g.setFont(new Font(NL_FONT, Font.PLAIN, FONT_SIZE));
    FontMetrics fm = g.getFontMetrics();
    g.dispose();
    int width = (int)format.getImageableWidth();
    int charsPerLine = Math.max(1, width / Math.max(1, fm.charWidth('m')));
    lines = new Vector<String>();
    String[] raw = (text == null ? "" : text).replace("\t", NL_TAB).split("\r?\n", -1);
    for (String line : raw) {
      while (line.length() > charsPerLine) {
        lines.add(line.substring(0, charsPerLine));
        line = line.substring(charsPerLine);
      }
      lines.add(line);
    }
    int height = (int)format.getImageableHeight() - fm.getHeight() - HEADER_GAP;
    linesPerPage = Math.max(1, height / fm.getHeight());
  }
}
