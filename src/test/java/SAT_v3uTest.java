/*
 * Exercises the SAT_v3u window end to end: each test builds inputs in a temporary folder, then
 * doIt finds the window's controls by their order in the content pane, fills them, clicks the
 * button with standard output captured, and disposes the window. The PDFs it writes are then
 * opened with PdfReader, and page counts, page sizes and raw content-stream text are checked. doIt
 * sets the shared out field, so every assertion on output files must follow the doIt call whose
 * results it checks.
 */
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drives the window as a user does: fills its fields, presses Do it! and reads back the PDFs it
 * writes. Needs a display (xvfb-run).
 */
public class SAT_v3uTest
{
  /**
   * A fresh directory is created for each test and removed afterwards, so runs never see each
   * other's files.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Base output path set by each doIt; results are read as out plus "_p<page>.pdf" and
   * "_p<page>_tiled.pdf", and every call rewrites those same files.
   */
  private String out;

  // Fields in the order the window lays them out: Input, PageNo, Scale Factor, Output, Custom;
  // options in the order No Grids, No Borders, No Marks, No Sequence Numbers. Returns what the
  // button printed.
  private String doIt(String in, String page, String scale, String size, String custom, boolean... options)
  {
    // Controls are matched only by position, so a text field or check box added or moved in the
    // window sends these values to the wrong control.
    SAT_v3u window = new SAT_v3u();
    List<JTextField> fields = new ArrayList<JTextField>();
    List<JCheckBox> boxes = new ArrayList<JCheckBox>();
    JButton button = null;
    for (Component c : window.getContentPane().getComponents())
    {
      if (c instanceof JTextField) { fields.add((JTextField) c); }
      if (c instanceof JCheckBox) { boxes.add((JCheckBox) c); }
      if (c instanceof JComboBox) { ((JComboBox) c).setSelectedItem(size); }
      if (c instanceof JButton) { button = (JButton) c; }
    }
    out = new File(tmp.getRoot(), "out").getPath();
    String[] texts = { in, page, scale, out, custom };
    for (int i = 0; i < texts.length; i++) { fields.get(i).setText(texts[i]); }
    // Boxes beyond the options given keep whatever state the new window gave them.
    for (int i = 0; i < options.length; i++) { boxes.get(i).setSelected(options[i]); }
    // Output is captured so callers can look for "Success!"; finally restores the real stream even
    // if the click throws.
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    // doClick runs the button's listeners on this thread, so the files exist once it returns.
    try { button.doClick(); } finally { System.setOut(stdout); }
    window.dispose();
    return printed.toString();
  }

  /**
   * Every page from 1 to pages must match within 0.01 pt, and the file name prefixes each failure
   * message.
   */
  private static void assertPages(String file, int pages, float width, float height) throws Exception
  {
    PdfReader reader = new PdfReader(file);
    assertEquals(file, pages, reader.getNumberOfPages());
    for (int i = 1; i <= pages; i++)
    {
      Rectangle size = reader.getPageSize(i);
      assertEquals(file + " width", width, size.getWidth(), 0.01f);
      assertEquals(file + " height", height, size.getHeight(), 0.01f);
    }
  }

  private static String content(String file, int page) throws Exception
  {
    // ISO-8859-1 maps each byte to one char, so PDF operators in the raw page content can be
    // searched as plain text.
    return new String(new PdfReader(file).getPageContent(page), "ISO-8859-1");
  }

  // page 1 is 300 x 400 pt, page 2 is a letter page
  private String twoPagePdf() throws Exception
  {
    String file = new File(tmp.getRoot(), "in.pdf").getPath();
    Document doc = new Document(new Rectangle(300, 400));
    PdfWriter.getInstance(doc, new FileOutputStream(file));
    doc.open();
    doc.add(new Paragraph("one"));
    // The size is set before newPage, so it applies to page 2 only.
    doc.setPageSize(new Rectangle(612, 792));
    doc.newPage();
    doc.add(new Paragraph("two"));
    doc.close();
    return file;
  }

  // a width x height PNG; dpi 0 writes no resolution
  private String png(String name, int width, int height, int dpi) throws Exception
  {
    File file = new File(tmp.getRoot(), name);
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
    IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
    if (dpi > 0)
    {
      IIOMetadataNode phys = new IIOMetadataNode("pHYs");
      // pHYs counts pixels per metre, for example 144 dpi / 0.0254 = 5669.29, rounded to 5669.
      String perMetre = String.valueOf(Math.round(dpi / 0.0254));
      phys.setAttribute("pixelsPerUnitXAxis", perMetre);
      phys.setAttribute("pixelsPerUnitYAxis", perMetre);
      phys.setAttribute("unitSpecifier", "meter");
      IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
      root.appendChild(phys);
      meta.mergeTree("javax_imageio_png_1.0", root);
    }
    ImageOutputStream stream = ImageIO.createImageOutputStream(file);
    writer.setOutput(stream);
    writer.write(new IIOImage(img, null, meta));
    stream.close();
    return file.getPath();
  }

  @Test
  public void windowOpensWithEveryControlShowing()
  {
    SAT_v3u window = new SAT_v3u();
    JPanel panel = (JPanel) window.getContentPane();
    assertEquals("ScaleAndTile3", window.getTitle());
    for (Component c : panel.getComponents())
    {
      // Each control's bottom edge must lie inside the panel, so none is cut off.
      assertTrue(c.toString(), c.getY() + c.getHeight() <= panel.getHeight());
    }
    window.dispose();
  }

  @Test
  public void tilesTheChosenPdfPageAndDefaultsToPage1Unscaled() throws Exception
  {
    String in = twoPagePdf();
    doIt(in, "2", "2", "LETTER", "");
    // Page 2 at scale 2 is 612 x 792 times 2; the tiles are 576 x 756, so 1224/576 and 1584/756
    // each need 3, giving 3 x 3 = 9 tiles.
    assertPages(out + "_p2.pdf", 1, 1224, 1584);
    assertPages(out + "_p2_tiled.pdf", 9, 576, 756);
    // rows from the top, columns from the left; page 2 of the tiles is row 1, column 2
    assertTrue(content(out + "_p2_tiled.pdf", 2).contains("(p2, row1, col2)"));
    assertTrue(content(out + "_p2_tiled.pdf", 9).contains("(p2, row3, col3)"));
    // the top row shows the top of the page: 792 * 2 - 756 = 828
    assertTrue(content(out + "_p2_tiled.pdf", 1).contains("1 0 0 1 0 -828 cm"));

    // Blank page and scale fields give page 1 at its own 300 x 400 size, which fits on one tile.
    doIt(in, "", "", "LETTER", "");
    assertPages(out + "_p1.pdf", 1, 300, 400);
    assertPages(out + "_p1_tiled.pdf", 1, 576, 756);
  }

  @Test
  public void tilesAnImageAtItsDpiTimesTheScale() throws Exception
  {
    // With no resolution stored, 100 x 50 px at scale 3 gives 300 x 150 pt, one point per pixel.
    assertTrue(doIt(png("plain.png", 100, 50, 0), "", "3", "", "").contains("Success!"));
    assertPages(out + "_p1.pdf", 1, 300, 150);
    assertPages(out + "_p1_tiled.pdf", 1, 576, 756);

    // 288 x 144 px at 144 dpi is 2 x 1 inch, or 144 x 72 pt, times 3 gives 432 x 216. Custom 3x5
    // inches gives 216 x 360 pt tiles, so 2 columns and 1 row.
    doIt(png("fine.png", 288, 144, 144), "", "3", "", "3x5");
    assertPages(out + "_p1.pdf", 1, 432, 216);
    assertPages(out + "_p1_tiled.pdf", 2, 216, 360);

    // a missing input is not reported as a success
    assertFalse(doIt(new File(tmp.getRoot(), "missing.png").getPath(), "", "", "", "").contains("Success!"));
  }

  // the timeout turns endless tiling, as from a zero tile size, into a failure
  @Test(timeout = 30000)
  public void tileSizes() throws Exception
  {
    // 72 px with no resolution is one inch, small enough to fill a single tile at every size tried
    // here.
    String in = png("small.png", 72, 72, 0);
    // With no size chosen and no Custom text, the tile is the same 576 x 756 as LETTER.
    doIt(in, "", "", "", "");
    assertPages(out + "_p1_tiled.pdf", 1, 576, 756);
    // Custom sizes are inches times 72: 8.5 x 11 gives 612 x 792.
    doIt(in, "", "", "LETTER", "8.5x11");
    assertPages(out + "_p1_tiled.pdf", 1, 612, 792);
    // a Custom side that is blank or zero is no size, so the box's size stands
    doIt(in, "", "", "LETTER", "x");
    assertPages(out + "_p1_tiled.pdf", 1, 576, 756);
    doIt(in, "", "", "LETTER", "0x5");
    assertPages(out + "_p1_tiled.pdf", 1, 576, 756);
    // every size with an L variant in the box swaps width and height there
    List<String> items = Arrays.asList(new SAT_v3u().items);
    for (String size : items)
    {
      // The blank entry and sizes with no L partner are skipped; each remaining pair must give a
      // tile with width and height exchanged.
      if (size.equals("") || !items.contains(size + "L")) { continue; }
      doIt(in, "", "", size, "");
      Rectangle upright = new PdfReader(out + "_p1_tiled.pdf").getPageSize(1);
      doIt(in, "", "", size + "L", "");
      assertPages(out + "_p1_tiled.pdf", 1, upright.getHeight(), upright.getWidth());
    }
  }

  @Test
  public void styleOptionsEachTakeOffTheirOwnDrawingInAnyMix() throws Exception
  {
    String in = png("small.png", 72, 72, 0);
    // The four low bits of mix cover all 16 on/off mixes of the four boxes. Bit 0 is No Grids, bit
    // 1 No Borders, bit 2 No Marks and bit 3 No Sequence Numbers.
    for (int mix = 0; mix < 16; mix++)
    {
      boolean nogrids = (mix & 1) != 0, noborders = (mix & 2) != 0, nomarks = (mix & 4) != 0, noseqnos = (mix & 8) != 0;
      doIt(in, "", "", "", "4x6", nogrids, noborders, nomarks, noseqnos);
      String scaled = content(out + "_p1.pdf", 1);
      String tile = content(out + "_p1_tiled.pdf", 1);
      assertPages(out + "_p1_tiled.pdf", 1, 288, 432);
      String m = "mix " + mix;
      // Each check expects its drawing to appear exactly when its box is off. Grids are found by
      // their stroke colour in the scaled page, borders by a line to the tile's 288 pt width,
      // marks by a move to -18 -18, and numbers by the row and column label.
      assertEquals(m, !nogrids, scaled.contains("0.67843 0.84706 0.90196 RG"));
      assertEquals(m, !noborders, tile.contains("288 0 l"));
      assertEquals(m, !nomarks, tile.contains("-18 -18 m"));
      assertEquals(m, !noseqnos, tile.contains("(p1, row1, col1)"));
    }
  }
}
