/*
 * Builds a Swing form that collects an input image or PDF, a page number, a scale factor, an
 * output base name, a tile size and style switches, then hands them to executeSAT_v3u when the
 * button is pressed. That method works in two passes: it writes the chosen PDF page, or the image,
 * scaled into a one-page PDF with an optional inch ruler grid. It then reads that PDF back and
 * cuts it into tiles of the chosen size, one tile per page of a second PDF, with optional corner
 * marks, borders and row and column labels. The style switches travel from the form to the method
 * as suffixes on the tile size string, and the method strips them off before resolving the size.
 * The method returns 1 when both files are written and 0 when iText or file I/O fails.
 */
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.GrayColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The input widgets are fields so that the inner listener can read their current contents each
 * time the button is pressed.
 */
class SAT_v3u extends JFrame 
{
  /**
   * The constructor already lays out, packs and centres the frame, so showing it is the only step
   * left here.
   */
  public static void main(String[] args) 
  {
    SAT_v3u guiDriver = new SAT_v3u();
    guiDriver.setVisible(true);
  }

  private JTextField _infileField = new JTextField(8);
  
  int initial = 1;
  int min = 1;
  int max = 99;
  int increment = 1;
  /**
   * Holds the 1-based page of a PDF input, and a blank field means page 1. The value also goes
   * into both output file names, even when the input is an image.
   */
  private JTextField _pageNumber = new JTextField(2);
  
  /**
   * A blank field means 1. The factor multiplies both sides of the page or image in points, so 2
   * doubles the width and the height.
   */
  private JTextField _scalefactorField = new JTextField(4);
  /**
   * Holds a base name only: the listener appends "_p<page>.pdf" for the scaled file and
   * "_p<page>_tiled.pdf" for the tiled file.
   */
  private JTextField _outfile1Field = new JTextField(8);
  
  /**
   * These strings are compared verbatim in executeSAT_v3u, where a trailing L swaps width and
   * height. The blank first entry matches no size there, so it falls through to the 8 x 10.5 inch
   * default.
   */
  String[] items = { "", "LETTER", "LETTERL", "LEGAL", "LEGALL", "A4", "A4L", "11x17", "11x17L","3x5", "3x5L", "4x6", "4x6L", "5x7", "5x7L", "8x10", "8x10L", "8V", "8H", "WALLPAPER" };		
		private JComboBox _comboBox = new JComboBox(items);
		
		//options
  private JTextField _customsizeField = new JTextField(8);
  /**
   * Each checked box turns off one overlay: the grid on the scaled page, or the borders, corner
   * marks or labels on the tiles.
   */
  private JCheckBox _nogridsField = new JCheckBox("");
  private JCheckBox _nobordersField = new JCheckBox("");
  private JCheckBox _nomarksField = new JCheckBox("");
  private JCheckBox _noseqnosField = new JCheckBox("");
  
   /**
    * FlowLayout wraps the widgets into rows inside an 800 x 100 preferred area, and pack sizes the
    * frame to fit. Passing null to setLocationRelativeTo centres the frame on the screen.
    */
   public SAT_v3u()
   {

    JButton button = new JButton("Do it!");
    // The listener reads every field only when the button is clicked, so edits made before each
    // click are all picked up.
    button.addActionListener(new SAT_v3uListener());

    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    panel.setPreferredSize(new Dimension(800, 100));
    panel.add(new JLabel("Input (img/PDF):"));
    panel.add(_infileField);
    
    panel.add(new JLabel("PageNo:"));
    panel.add(_pageNumber);
    
    panel.add(new JLabel("Scale Factor:"));
    panel.add(_scalefactorField);
    
    panel.add(new JLabel("Output:"));
    panel.add(_outfile1Field);

    panel.add(new JLabel("Tile Size:"));
    panel.add(_comboBox);
    
    panel.add(button);
    panel.add(new JLabel("Tile Size & Style Options - Custom (w x h):")); 
    panel.add(_customsizeField);

    panel.add(new JLabel("No Grids:"));
    panel.add(_nogridsField);
    panel.add(new JLabel("No Borders:"));
    panel.add(_nobordersField);
    panel.add(new JLabel("No Marks:"));
    panel.add(_nomarksField);
    panel.add(new JLabel("No Sequence Numbers:"));
    panel.add(_noseqnosField);
    
    this.setContentPane(panel);

    this.setTitle("ScaleAndTile3");
    this.setDefaultCloseOperation(EXIT_ON_CLOSE);
    this.pack();
    this.setLocationRelativeTo(null); 
  }

  private class SAT_v3uListener implements ActionListener 
  {
   /**
    * The listener calls executeSAT_v3u directly on the event thread, so the window stays
    * unresponsive until both PDFs have been written.
    */
   public void actionPerformed(ActionEvent e) 
    {
    	
    	// before we start, store all the gui inputs for later
     String infile = _infileField.getText();
     
    String pagenumberstring = _pageNumber.getText();
   	 // Only a blank field gets the default. Any other text is used as typed in the file names and
   	 // is parsed later by Integer.parseInt.
   	 if (pagenumberstring.equals("")) {  pagenumberstring = "1";  }
    
      String scalefactor_string = _scalefactorField.getText();
      if (scalefactor_string.equals("")) { scalefactor_string = "1"; }
     
     // With base name "poster" and page 3, this gives "poster_p3.pdf", which the second pass reads
     // back.
     String outfile1 = _outfile1Field.getText() + "_p" + pagenumberstring + ".pdf";  //scaled, untiled pdf
     
     // JComboBox returns an Object, and every item here is a String, so the cast holds.
     String tilesize = (String) _comboBox.getSelectedItem();
     
     //check if custom size was supplied
     String customsize  = _customsizeField.getText();
     // Accepts "<w>x<h>" with a lowercase x and optional decimals, such as "8.5x11", where each
     // side has a digit from 1 to 9, so neither is blank or zero. A match overrides the combo box
     // selection. The "CUSTOM" marker is what the size chain looks for later.
     if (customsize.matches("\\d*?\\.??\\d*?x\\d*?\\.??\\d*?") && customsize.matches(".*[1-9].*x.*[1-9].*")) { tilesize  = customsize + "CUSTOM"; }
     
     //check for nogrids option
     int nogrid = 0;
     // The grid choice travels as a separate int rather than as a tilesize suffix, and
     // executeSAT_v3u turns 1 into printgrids = 0.
     if( _nogridsField.isSelected() )  { nogrid = 1; }   
     //check for noborders option
     if( _nobordersField.isSelected() )  { tilesize  = tilesize + "NOBORDERS"; }
     
     //check for nomarks option
     if( _nomarksField.isSelected() )  { tilesize  = tilesize + "NOMARKS"; }
     
     //check for noseqnos option
     if( _noseqnosField.isSelected() )  { tilesize  = tilesize + "NOSEQNOS"; }
     
      // With base name "poster" and page 3, this gives "poster_p3_tiled.pdf". With LETTER and all
      // three boxes checked, tilesize now reads "LETTERNOBORDERSNOMARKSNOSEQNOS".
      String outfile2 = _outfile1Field.getText() + "_p" + pagenumberstring + "_tiled.pdf";
        
  
      // The run happens before the banner below prints, so the echoed values include the suffixes
      // appended above.
      int result = SAT_v3u.executeSAT_v3u(infile, pagenumberstring, scalefactor_string, outfile1, nogrid, tilesize, outfile2);
    	
    		// The banner and echo print after every click, whatever the result.
    		System.out.println("SATIP_GUI_v3u - a GUI version of ScaleAndTile - a Java iText class for scaling and tiling images and PDFs");
        System.out.println("Copyright 2007 - Pat Example - All Rights Reserved");
        System.out.println("Free for personal non-commercial use only");
        System.out.println("   and may not be re-distributed or included");
        System.out.println("   in any other software");
        System.out.println("Extra resources needed: JRE and itext-any.jar");
        System.out.println("Usage (Windows): java -jar SATIP_GUI_v3u.jar (or double-click on the icon)");
        System.out.println("Usage (Unix, Linux, Mac OSX): java -jar SATIP_GUI_v3u.jar");
    		System.out.println("************************************************");
    		System.out.println("You entered infile = " + infile);
    		System.out.println("You entered pagenumber = " + pagenumberstring);    		
    		System.out.println("You entered scalefactor = " + scalefactor_string);
    		System.out.println("You entered outfile1 = " + outfile1);
    		System.out.println("You entered tilesize = " + tilesize);
    		System.out.println("You entered outfile2 = " + outfile2);
    		
    		// Only success is reported here, because on failure executeSAT_v3u has already printed
    		// the exception message to standard error.
    		if (result == 1) 
    		{ 
    				System.out.println("Success! ScaleAndTile3 was run with the above params.");
    		    System.out.println("************************************************");
    		} 

    }
   }


 
  /**
   * Takes the scale factor and page number as text, with nogrids_boolean set to 1 to suppress the
   * grid and tilesize carrying any style suffixes. It writes outfile1 and then outfile2, and it
   * reads outfile1 back before writing outfile2.
   */
  public static int executeSAT_v3u(String inFile, String pageNo, String scalefactor_string, String outfile1, int nogrids_boolean, String tilesize, String outfile2)
  {
   
  // A factor of 0.5 halves every point dimension of the page or image, which in turn halves the
  // number of tiles needed along each side.
  float scalefactor=Float.parseFloat(scalefactor_string);    
 
 	// un-stringify the pagenumber
 	int int_pagenumber = Integer.parseInt(pageNo);    
 	 
   
  // Uses 1 for on and 0 for off, like the other three style flags below.
  int printgrids = 1;
  if (nogrids_boolean==1) 
  { printgrids = 0;}
      
 	 int sequencenumbers = 1; 
 	 // The suffixes are removed in the reverse of the order the listener appends them, because
 	 // each check only looks at the end of the string. For example,
 	 // "LETTERNOBORDERSNOMARKSNOSEQNOS" becomes "LETTERNOBORDERSNOMARKS", then "LETTERNOBORDERS",
 	 // then "LETTER".
 	 if (tilesize.endsWith("NOSEQNOS")) 
 	 	{
 	 		// Cutting at the first occurrence of the suffix leaves only the size name before it.
 	 		tilesize = tilesize.substring(0, tilesize.indexOf("NOSEQNOS"));
 	 		sequencenumbers = 0;
 	 	}
 	 int printmarks = 1; 
 	 if (tilesize.endsWith("NOMARKS")) 
 	 	{
 	 		tilesize = tilesize.substring(0, tilesize.indexOf("NOMARKS"));
 	 		printmarks = 0;
 	 	}
 	 int printborders = 1;
 	 if (tilesize.endsWith("NOBORDERS")) 
 	 	{
 	 		tilesize = tilesize.substring(0, tilesize.indexOf("NOBORDERS"));
 	 		printborders = 0;
 	 	}
 	 				  
 	 // Sizes are in inches and become points later, at 72 per inch. The named sizes are smaller
 	 // than the paper they are named after, so LETTER gives 8 x 10.5.
 	 float tileWidth;
	 float tileHeight;
	 
	 	if (tilesize.equals("LETTER")) 
	 	  { 
	 	    tileWidth = 8; 
	 	    tileHeight = 10.5f; 
	 	  } 
	 	  else if (tilesize.equals("LETTERL")) 
	        {
            tileWidth = 10.5f; 
            tileHeight = 8; 
         } 
	 	  else if (tilesize.equals("A4")) 
	 	  { 
	 	    tileWidth = 7.76f; 
	 	    tileHeight = 11.19f; 
	      } 
	      else if (tilesize.equals("A4L")) 
	      { 
	 	        tileWidth = 11.19f; 
	 	        tileHeight=7.76f; 
	 	  } 
	 	  else if (tilesize.equals("LEGAL")) 
	 	   { 
	 	    	tileWidth = 8; 
	 	    	tileHeight = 13.5f; 
          } 
	 	  else if (tilesize.equals("LEGALL")) 
	 	   { 
	 	   	tileWidth = 13.5f; 
	 	    	tileHeight = 8; 
	 	  } 
	 	  else if (tilesize.equals("11x17")) 
	 	   { 
	 	   	tileWidth = 10.5f; 
	 	    	tileHeight = 16.5f; 
          } 
	 	  else if (tilesize.equals("11x17L")) 
	 	   { 
	 	   	tileHeight = 10.5f; 
	 	    	tileWidth = 16.5f; 
	 	  } 
	 	  else if (tilesize.equals("3x5")) 
	 	   { 
	 	   	tileWidth = 3.0f; 
	 	    	tileHeight = 5.0f; 
          } 
	 	  else if (tilesize.equals("3x5L")) 
	 	   { 
	 	   	tileHeight = 3.0f; 
	 	    	tileWidth = 5.0f; 
	 	  } 
	 	  else if (tilesize.equals("4x6")) 
	 	   { 
	 	   	tileWidth = 4.0f; 
	 	    	tileHeight = 6.0f; 
          } 
	 	  else if (tilesize.equals("4x6L")) 
	 	   { 
	 	   	tileHeight = 4.0f; 
	 	    	tileWidth = 6.0f; 
	 	  } 
	 	  else if (tilesize.equals("5x7")) 
	 	   { 
	 	   	tileWidth = 5.0f; 
	 	    	tileHeight = 7.0f; 
        	} 
	 	  else if (tilesize.equals("5x7L")) 
	 	   { 
	 	      tileHeight = 5.0f; 
	 	      tileWidth = 7.0f; 
	 	  } 
	 	  else if (tilesize.equals("8x10")) 
	 	   { 
	 	   	tileWidth = 8.0f; 
	 	    	tileHeight = 10.0f; 
          } 
	 	  else if (tilesize.equals("8x10L")) 
	 	   { 
	 	   	tileHeight = 8.0f; 
	 	    	tileWidth = 10.0f; 
	 	  } 
	 	  else if (tilesize.equals("8V")) 
	 	   { 
	 	   	// Gives an 8 inch wide by 80 inch tall tile. "8H" below is the same tile turned
	 	   	// sideways.
	 	   	tileWidth = 8f; 
	 	    	tileHeight = 80f; 
	      } 
	 	  else if (tilesize.equals("8H")) 
	 	   { 
	 	   	tileHeight = 8.0f; 
	 	    	tileWidth = 80.0f; 
	 	  } 
      else if ( tilesize.endsWith("CUSTOM") ) // "<w>x<h>CUSTOM", in inches
        {
         // The first "x" splits the two sides. For example, "8.5x11CUSTOM" gives cw = "8.5" and ch
         // = "11". A custom "11x17" becomes "11x17CUSTOM", which fails the equality test above and
         // so gives 11 x 17 inches here rather than 10.5 x 16.5.
         int indexOfXpos = tilesize.indexOf("x");
         int indexOfEnd = tilesize.indexOf("CUSTOM");
          
         String cw = tilesize.substring(0, indexOfXpos);
         String ch = tilesize.substring(indexOfXpos + 1, indexOfEnd);
 
         tileWidth = Float.parseFloat(cw);
         tileHeight = Float.parseFloat(ch);
        }   
	 	  else if (tilesize.equals("WALLPAPER")) 
	 	   { 
	 	   	// Gives a 12.5 inch wide by 120 inch tall tile.
	 	   	tileHeight = 120.00f; 
	 	    	tileWidth = 12.5f; 
	 	  } 
	 	  else //default
	 	  { 
          // Reached by the blank combo entry and by any text not matched above.
          tileWidth = 8; 
          tileHeight = 10.5f; 
        }
      
 
  Document doc1;
  PdfWriter writer1; 
  Image image;
  PdfReader reader1; 
  // Declared outside the try and set to null so that the finally block can close the stream
  // whichever branch opened it.
  FileOutputStream out1 = null; 
  

  
      try 
        { 
          // The test is case-sensitive, so a name ending in "PDF" or ".Pdf" goes to the image
          // branch.
          if (inFile.endsWith("pdf")) 
            {
              // first pass: write the requested page, scaled, to outfile1
              reader1 = new PdfReader(inFile); 
              // iText page numbers start at 1.
              Rectangle pageSize = reader1.getPageSize(int_pagenumber);
              // Scaling every corner keeps the page box proportional. For example, a 612 x 792 pt
              // page at a factor of 2 gives a box from 0,0 to 1224,1584.
              float llx = scalefactor*pageSize.getLeft();
              float lly = scalefactor*pageSize.getBottom();
              float urx = scalefactor*pageSize.getRight();
              float ury = scalefactor*pageSize.getTop();
              System.out.println("************************************************");
              doc1 = new Document(new Rectangle(llx, lly, urx, ury)); 
              writer1 = PdfWriter.getInstance(doc1, out1 = new FileOutputStream(outfile1)); 
    	        doc1.addCreator("ScaleAndTile3 (by Pat Example)");
              doc1.open(); 
              
              // Wrapping the imported page as an Image lets it be scaled and placed exactly like a
              // bitmap input.
              image = Image.getInstance(writer1.getImportedPage(reader1, int_pagenumber));
              float img_width = image.getWidth(); 
              float img_height = image.getHeight(); 

    	        img_width = scalefactor*img_width;  
    	        img_height = scalefactor*img_height; 
    
              // At 72 points per inch, 1224 pt becomes 17 inches. The grid loops use these inch
              // counts as their bounds.
              float img_width_inches = img_width / 72; 
    	        float img_height_inches = img_height / 72; 

              image.scaleAbsolute(img_width, img_height); 
              // The image is anchored at the origin so that the grid's coordinates, which count
              // from 0,0, line up with it.
              image.setAbsolutePosition(0, 0); 
              doc1.add(image); 
              // Direct content draws on top of the image added through the document.
              PdfContentByte cb = writer1.getDirectContent();

              if (printgrids==1) 
              {
                // The loops run while the index is below a possibly fractional inch count, so a
                // 17.5 inch width gives cells 0 to 17. Each cell draws ticks on its left edge and
                // bottom edge, and the ticks at negative coordinates fall off the page.
                for (int x = 0; x < img_width_inches; x++) 
    	            {
                  for (int y = 0; y < img_height_inches; y++) 
    		          {
                    //horizontal ticks up the left edge of each inch cell, one every tenth of an inch
                    cb.setColorStroke(new Color(173, 216, 230));
                    cb.setLineWidth(1f);
                    // Ticks are 72 pt per inch and 7.2 pt per tenth. Inch ticks extend ±18 pt (a
                    // quarter inch), half-inch ticks ±9 pt, and tenth ticks ±4.5 pt.
                    cb.moveTo(-18f + x*72, 0 + y*72);
                    cb.lineTo(18f + x*72, 0 + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 7.2f + y*72);
                    cb.lineTo(4.5f + x*72, 7.2f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 14.4f + y*72);
                    cb.lineTo(4.5f + x*72, 14.4f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 21.6f + y*72);
                    cb.lineTo(4.5f + x*72, 21.6f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 28.8f + y*72);
                    cb.lineTo(4.5f + x*72, 28.8f + y*72);
                    cb.stroke();      
                    //half inch
                    cb.moveTo(-9f + x*72, 36f + y*72);
                    cb.lineTo(9f + x*72, 36f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 43.2f + y*72);
                    cb.lineTo(4.5f + x*72, 43.2f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 50.4f + y*72);
                    cb.lineTo(4.5f + x*72, 50.4f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 57.6f + y*72);
                    cb.lineTo(4.5f + x*72, 57.6f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 64.8f + y*72);
                    cb.lineTo(4.5f + x*72, 64.8f + y*72);
                    cb.stroke();      
                    //vertical ticks along the bottom edge of each inch cell
                    cb.moveTo(0 + x*72, -18f + y*72);
                    cb.lineTo(0 + x*72, 18f + y*72);
                    cb.stroke();
                    cb.moveTo(7.2f + x*72, -4.5f + y*72);
                    cb.lineTo(7.2f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(14.4f + x*72, -4.5f + y*72);
                    cb.lineTo(14.4f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(21.6f + x*72, -4.5f + y*72);
                    cb.lineTo(21.6f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(28.8f + x*72, -4.5f + y*72);
                    cb.lineTo(28.8f + x*72, 4.5f + y*72);
                    cb.stroke();
                    //half inch
                    cb.moveTo(36f + x*72, -9f + y*72);
                    cb.lineTo(36f + x*72, 9f + y*72);
                    cb.stroke();
                    cb.moveTo(43.2f + x*72, -4.5f + y*72);
                    cb.lineTo(43.2f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(50.4f + x*72, -4.5f + y*72);
                    cb.lineTo(50.4f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(57.6f + x*72, -4.5f + y*72);
                    cb.lineTo(57.6f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(64.8f + x*72, -4.5f + y*72);
                    cb.lineTo(64.8f + x*72, 4.5f + y*72);
                    cb.stroke();
                    // Uses the standard Helvetica font with the cp1252 encoding, not embedded.
                    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,  BaseFont.CP1252, false);
                    // The bottom row labels columns and the left column labels rows. Cell 0,0 does
                    // both, so two "0" labels are drawn at the same spot.
                    if (y==0) 
                    {
                      String str_x = String.valueOf(x); 
                      cb.setColorFill(new Color(173, 216, 230));
			                // Saving and restoring the state around the text block keeps its font
			                // setting from leaking into the next tick strokes.
			                cb.saveState();
			                cb.beginText();
			                cb.moveText((72*x) + 7.2f, 7.2f);
			                cb.setFontAndSize(bf, 12); 
  	              	cb.showText(str_x); 
			                cb.endText();
			                cb.restoreState();
                    } 
                    if (x==0) 
                    {
                      String str_y = String.valueOf(y); 
                      cb.setColorFill(new Color(173, 216, 230));
			                cb.saveState();
			                cb.beginText();
			                cb.moveText(7.2f, (72*y) + 7.2f); 
			                cb.setFontAndSize(bf, 12); 
  	              	cb.showText(str_y); 
			                cb.endText();
			                cb.restoreState();
  		          } 
    	        } // end of y loop
    	       } // end of x loop
            } // end of if print grids
          doc1.close(); 
        } 
      else // inPut is an image 
        {
    	        // step 1: creation of a document-object 
              doc1 = new Document(); 
              // step 2: we create a writer that listens to the document 
              //      and directs a PDF-stream to a file  
              writer1 = PdfWriter.getInstance(doc1, out1 = new FileOutputStream(outfile1)); 
              
              // step 3: load the image, size the page to it and open the document
              image = Image.getInstance(inFile);

 // A reported resolution of 0 means the image carries none, and 72 then maps one pixel to one
 // point. For example, 3000 px at 300 dpi gives 720 pt, which is 10 inches, and a scale of 1.5
 // makes that 1080 pt, or 15 inches.
 int dpix = image.getDpiX();
    	        if (dpix==0) { dpix = 72; }
    	        int dpiy = image.getDpiY();
    	         if (dpiy==0) { dpiy=72; }
    	        // These are the image's unscaled dimensions, independent of any earlier scaling.
    	        float plainwidth = image.getPlainWidth();
    	        float plainheight = image.getPlainHeight();
    	        float img_width = plainwidth*72/dpix; 

              float img_height = plainheight*72/dpiy; 

    	        img_width = scalefactor*img_width;  
    	        img_height = scalefactor*img_height; 
     
    	        float img_width_inches = img_width / 72; 
    	        float img_height_inches = img_height / 72; 

              image.scaleAbsolute(img_width, img_height); 
              // The page is made exactly the size of the scaled image. The size must be set before
              // open, because a page takes its size when it starts.
              doc1.setPageSize(new Rectangle(img_width, img_height)); 
    	      doc1.addCreator("ScaleAndTile3 (by Pat Example)");
    	    // doc1 was created just above, so this check always takes the open path.
    	    if (doc1.isOpen()) 
    	     { 
                doc1.newPage(); 
              }
              else 
               {
	                doc1.open(); 
               } 
               
              image.setAbsolutePosition(0, 0); 
              doc1.add(image); 
              PdfContentByte cb = writer1.getDirectContent();

              // Draws the same inch grid, with the same labels, as the PDF branch.
              if (printgrids==1) 
              {
                for (int x = 0; x < img_width_inches; x++) 
    	      {
                for (int y = 0; y < img_height_inches; y++) 
    		    {
                    //horizontal ticks up the left edge of each inch cell, one every tenth of an inch
                    cb.setColorStroke(new Color(173, 216, 230));
                    cb.setLineWidth(1f);
                    cb.moveTo(-18f + x*72, 0 + y*72);
                    cb.lineTo(18f + x*72, 0 + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 7.2f + y*72);
                    cb.lineTo(4.5f + x*72, 7.2f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 14.4f + y*72);
                    cb.lineTo(4.5f + x*72, 14.4f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 21.6f + y*72);
                    cb.lineTo(4.5f + x*72, 21.6f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 28.8f + y*72);
                    cb.lineTo(4.5f + x*72, 28.8f + y*72);
                    cb.stroke();      
                    //half inch
                    cb.moveTo(-9f + x*72, 36f + y*72);
                    cb.lineTo(9f + x*72, 36f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 43.2f + y*72);
                    cb.lineTo(4.5f + x*72, 43.2f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 50.4f + y*72);
                    cb.lineTo(4.5f + x*72, 50.4f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 57.6f + y*72);
                    cb.lineTo(4.5f + x*72, 57.6f + y*72);
                    cb.stroke();
                    cb.moveTo(-4.5f + x*72, 64.8f + y*72);
                    cb.lineTo(4.5f + x*72, 64.8f + y*72);
                    cb.stroke();      
                    //vertical ticks along the bottom edge of each inch cell
                    cb.moveTo(0 + x*72, -18f + y*72);
                    cb.lineTo(0 + x*72, 18f + y*72);
                    cb.stroke();
                    cb.moveTo(7.2f + x*72, -4.5f + y*72);
                    cb.lineTo(7.2f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(14.4f + x*72, -4.5f + y*72);
                    cb.lineTo(14.4f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(21.6f + x*72, -4.5f + y*72);
                    cb.lineTo(21.6f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(28.8f + x*72, -4.5f + y*72);
                    cb.lineTo(28.8f + x*72, 4.5f + y*72);
                    cb.stroke();
                    //half inch
                    cb.moveTo(36f + x*72, -9f + y*72);
                    cb.lineTo(36f + x*72, 9f + y*72);
                    cb.stroke();
                    cb.moveTo(43.2f + x*72, -4.5f + y*72);
                    cb.lineTo(43.2f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(50.4f + x*72, -4.5f + y*72);
                    cb.lineTo(50.4f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(57.6f + x*72, -4.5f + y*72);
                    cb.lineTo(57.6f + x*72, 4.5f + y*72);
                    cb.stroke();
                    cb.moveTo(64.8f + x*72, -4.5f + y*72);
                    cb.lineTo(64.8f + x*72, 4.5f + y*72);
                    cb.stroke();
                    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,  BaseFont.CP1252, false);
                    if (y==0) 
                    {
                      String str_x = String.valueOf(x); 
                      cb.setColorFill(new Color(173, 216, 230));
			                cb.saveState();
			                cb.beginText();
			                cb.moveText((72*x) + 7.2f, 7.2f);
			                cb.setFontAndSize(bf, 12); 
  	              	cb.showText(str_x); 
			                cb.endText();
			                cb.restoreState();
                    } 
                    if (x==0) 
                    {
                      String str_y = String.valueOf(y); 
                      cb.setColorFill(new Color(173, 216, 230));
			                cb.saveState();
			                cb.beginText();
			                cb.moveText(7.2f, (72*y) + 7.2f); 
			                cb.setFontAndSize(bf, 12); 
  	              	cb.showText(str_y); 
			                cb.endText();
			                cb.restoreState();
  		          } 
    	        } // end of y loop
    	       } // end of x loop
            } // end of if print grids
    	         doc1.close(); 
         }
          
// second pass: cut the scaled page in outfile1 into tiles, one tile per page of outfile2
    
            Document doc2 = new Document(new Rectangle( (tileWidth*72), (tileHeight*72))); 
            // doc1.close in either branch must run before this point, because the scaled file is
            // read back from disk here.
            PdfReader reader2 = new PdfReader(outfile1); 
            // outfile1 holds exactly one page, so page 1 is always the scaled content.
            Rectangle pageSize = reader2.getPageSize(1);
                // For image input these are 0 and the image height. Subtracting them in the tile
                // transform puts the scaled page's top-left corner at each tile's origin.
                float llx = 1*pageSize.getLeft();
                float ury = 1*pageSize.getTop();

            // Every page of this document is tileWidth*72 by tileHeight*72 points, which for
            // LETTER is 576 x 756.
            PdfWriter writer2 = PdfWriter.getInstance(doc2, new FileOutputStream(outfile2)); 
    	      doc2.addCreator("ScaleAndTile3 (by Pat Example)");
            doc2.open(); 

            PdfContentByte cb2 = writer2.getDirectContent();        
            // A single imported page serves as the template for every tile, and each tile page
            // draws it again at a different offset.
            PdfImportedPage page2 = writer2.getImportedPage(reader2, 1);
            image = Image.getInstance(page2);
            float img_width = image.getWidth(); 
            float img_height = image.getHeight(); 
            float inches_width_img = img_width / 72; 
            float inches_height_img = img_height / 72; 
            System.out.println("************************************************");
    
    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,  BaseFont.CP1252, false);
    // Here x counts rows from the top and y counts columns from the left, the opposite of the grid
    // loops. For example, a 17 x 22 inch page with LETTER gives 22/10.5 = 2.095, so rows 0 to 2,
    // and 17/8 = 2.125, so columns 0 to 2, for 9 tiles in all.
    for (int x = 0; x < inches_height_img/tileHeight; x++) 
    {
    	// The translation is (-llx - 72*y*tileWidth, -ury + 72*(x+1)*tileHeight). For row 0,
    	// column 1 with ury = 1584 and LETTER, it gives -576 and -828, so page points x 576 to
    	// 1152 and y 828 to 1584 land on the tile. Tiles in the last row and column are only
    	// partly filled.
    	for (int y = 0; y < inches_width_img/tileWidth; y++) 
    		{
				// shift the page so that row x (from the top) and column y (from the left) fall on this tile
    			cb2.addTemplate(page2, 
                1f, 0, 0, 1f, 
                -(llx) + (72*(-y*tileWidth)), 
                -(ury) + (72*((x+1)*tileHeight)) 
                );  

        // begin if printmarks is true

    			if (printmarks==1) 
            {
              // Each mark is a dark grey cross spanning 18 pt on each side of a tile corner. Only
              // the quarter of each cross that lies inside the tile page shows.
              cb2.setColorStroke(new GrayColor(0.2f));           
              cb2.setLineWidth(2f); 
              //lower left
              cb2.moveTo(-0.25f*72f, -0.25f*72f); 
			  // The two diagonals drawn here form the lower-left cross, centred on 0,0.
			  cb2.lineTo(0.25f*72f,0.25f*72f); 
			  cb2.stroke();
			  cb2.moveTo(-0.25f*72f, 0.25f*72f); 
			  cb2.lineTo(0.25f*72f,-0.25f*72f); 
			  cb2.stroke();
			 //upper left 
			 cb2.moveTo(-0.25f*72f, tileHeight*72f - 0.25f*72f);
			 cb2.lineTo(0.25f*72f,tileHeight*72f + 0.25f*72f); 
			 cb2.stroke();
			 cb2.moveTo(-0.25f*72f, tileHeight*72f + 0.25f*72f); 
			 cb2.lineTo(0.25f*72f,tileHeight*72f - 0.25f*72f); 
			 cb2.stroke();
			 //lower right 
			 cb2.moveTo((tileWidth*72f) - 0.25f*72f, -0.25f*72f); 
			 cb2.lineTo((tileWidth*72f) + 0.25f*72f,0.25f*72f); 
			 cb2.stroke();
			 cb2.moveTo((tileWidth*72f) - 0.25f*72f, 0.25f*72f); 
			 cb2.lineTo((tileWidth*72f) + 0.25f*72f,-0.25f*72f); 
			 cb2.stroke();
			 // upper right
			 cb2.moveTo((tileWidth*72f) - 0.25f*72f, (tileHeight*72f) - 0.25f*72f); 
			 cb2.lineTo((tileWidth*72f) + 0.25f*72f,(tileHeight*72f) + 0.25f*72f); 
			 cb2.stroke();
			 cb2.moveTo((tileWidth*72f) - 0.25f*72f, (tileHeight*72f) + 0.25f*72f); 
			 cb2.lineTo((tileWidth*72f) + 0.25f*72f,(tileHeight*72f) - 0.25f*72f); 
			 cb2.stroke(); 
			} // end if printmarks==1
			
			// begin if printborders is true
			if (printborders==1) 
        {
          // The border uses the current stroke colour and width. That is the grey 2 pt set for the
          // marks when they are on, and the page defaults otherwise.
          cb2.moveTo(0f, 0f); 
			    cb2.lineTo(tileWidth*72f, 0f); 
			    cb2.lineTo(tileWidth*72f, tileHeight*72f); 
			    cb2.lineTo(0f, tileHeight*72f); 
			    cb2.lineTo(0f, 0f); 
			    cb2.stroke();
		    } // end if printborders==1
			
			// begin if printsequencenumbers is true
			   if (sequencenumbers==1) 
			      {
		    			// The label uses the input page number, with rows and columns counted from
		    			// 1. For example, the second row from the top, first column of page 3
		    			// reads "p3, row2, col1".
		    			String str = "p" 
		    				+ int_pagenumber  
	    			    + ", row"
	    			    + (x+1)
	    			    + ", col"
	    			    + (y+1)
	    			    ;
	
              cb2.saveState(); 
              cb2.beginText(); 
              // The label sits half an inch (36 pt) in from the left edge and half an inch below
              // the top edge.
              cb2.moveText(36f, (72f*tileHeight) - 36f);  
              cb2.setFontAndSize(bf, 12); 
	    		  cb2.showText(str); 
              cb2.endText(); 
              cb2.restoreState(); 
			  } // end of if sequencenumbers==1
			
			// Each tile ends by starting a fresh page. iText does not emit an empty page, so the
			// last call leaves no blank page before close.
			doc2.newPage(); 
			} // end of col
			}	// end of row
    
 		// Closing the document finishes writing outfile2.
 		doc2.close(); 
          
    } catch(DocumentException de) { 
            // The message goes to standard error, and 0 tells the listener not to report success.
            // Either output file may be left partly written.
            System.err.println(de.getMessage()); 
            return 0;
          } catch(IOException ioe) { 
            System.err.println(ioe.getMessage()); 
            return 0;
          } finally {
            // doc1.close() has already closed out1 unless a step failed before it
            if (out1 != null) { try { out1.close(); } catch(IOException ioe) { } }
          }

  // Returns 1 once both files are written, and 0 after a caught DocumentException or IOException.
  return 1;
  }
  
}
