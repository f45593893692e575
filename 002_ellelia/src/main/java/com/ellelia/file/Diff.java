package com.ellelia.file;

import com.ellelia.util.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Finds a shortest edit script between two line arrays by searching from both ends at once and
 * splitting at the point where the searches meet. The result is left in xChanged and yChanged.
 */
public class Diff implements Runnable {

   // raw diff output types 
  private static final String NL_A = "a"; //$NON-NLS-1$
  private static final String NL_C = "c"; //$NON-NLS-1$
  private static final String NL_D = "d"; //$NON-NLS-1$
   
   
   /**
    * Computes the raw diff output for two files.  Prints the output to the "out" PrintStream.
    * Returns the number of changed lines.
    */
   public static int diff(File xFile, File yFile, PrintStream out, String fallBackEncoding) throws FileNotFoundException, IOException {
      Diff diff = new Diff(xFile, yFile, fallBackEncoding);
      diff.run();

      int i=0, j=0, ct=0;

      // Unchanged lines appear in the same order on both sides, so skipping one unchanged line on
      // each side after a run keeps i and j on matching lines. Each printed line adds one to ct.
      while (i < diff.xChanged.length || j < diff.yChanged.length) {
         if (i < diff.xChanged.length) {
            while (i < diff.xChanged.length && diff.xChanged[i]) {
               out.println("< " + diff.xvec[i++]);
               ct++;
            }
            i++;
         }
         if (j < diff.yChanged.length) {
            while (j < diff.yChanged.length && diff.yChanged[j]) {
               out.println("> " + diff.yvec[j++]);
               ct++;
            }
            j++;
         }
      }

      return ct;
   }

   /**
    * Runs a diff
    */
   public static Vector<String> vectorDiff (File xFile, File yFile, String fallBackEncoding) throws FileNotFoundException, IOException {
      Diff diff = new Diff(xFile, yFile, fallBackEncoding);
      return diff.getResults();
   }
   
   
   
   /**
    * Computes the raw diff output for two sets of strings.
    */
   public static Vector <String>vectorDiff (String[] xFile, String[] yFile) {
      Diff diff = new Diff(xFile, yFile);
      return diff.getResults();
   }
   
   /**
    * Computes the raw diff output for two lists of objects, compared by their string forms.
    */
   public static Vector <String>vectorDiff (List<?> xFile, List<?> yFile) {
      int size;
      size = xFile.size();
      String[] xArray = new String[size];
      // A null element throws NullPointerException here.
      for (int i=0;i<size;i++) xArray[i] = ((Object)xFile.get(i)).toString();
      size = yFile.size();
      String[] yArray = new String[size];
      for (int i=0;i<size;i++) yArray[i] = ((Object)yFile.get(i)).toString();
      return vectorDiff(xArray, yArray);
   }
   
   /**
    * Returns the Vector of removed lines. Vector will be null if no lines were
    * removed.
    */
   public Vector<String> getRemovedLines() {
      Vector<String> v = null;
      // Reads the flags set by an earlier run(). Before any run all flags are false and this
      // returns null.
      for(int i = 0; i < xChanged.length; i++)
         if(i < xChanged.length && xChanged[i]) {
            if(v == null) v = new Vector<String>();
            v.addElement(xvec[i]);
         }
      return v;
   }

   /**
    * Returns the Vector of line numbers of removed lines. Vector will be null
    * if no lines were removed.
    */
   public Vector<Integer> getRemovedLinesNumber() {
      Vector<Integer> v = null;
      for(int i = 0; i < xChanged.length; i++)
         if(xChanged[i]) {
            if(v == null) v = new Vector<Integer>();
            // Line numbers are 1-based.
            v.add(new Integer(i + 1));
         }
      return v;
   }

   /**
    * Returns the Vector of added lines. Vector will be null if no lines were
    * added.
    */
   public Vector<String> getAddedLines() {
      Vector<String> v = null;
      for(int i = 0; i < yChanged.length; i++)
         if(i < yChanged.length && yChanged[i]) {
            if(v == null) v = new Vector<String>();
            v.addElement(yvec[i]);
         }
      return v;
   }

   /**
    * Returns the Vector of line numbers of added lines. Vector will be empty if
    * no lines were added.
    */
   public Vector<Integer> getAddedLinesNumber() {
      // This starts non-null, unlike the other getters, so the result is never null.
      Vector<Integer> v = new Vector<Integer>();
      for(int i = 0; i < yChanged.length; i++)
         if(yChanged[i]) {
            if(v == null) v = new Vector<Integer>();
            v.add(new Integer(i + 1));
         }
      return v;
   }

   /**
    * returns the diff as a string formatted like Unix diff.
    */
   public String getDiff() {
      // Running again only sets the same flags to true again, so calling this after another getter
      // gives the same result.
      run();

      int i = 0, j = 0;

      StringBuilder buffer = new StringBuilder();

      while (i < xChanged.length || j < yChanged.length) {
      
         int n1 = i+1;
         int m1 = -1;
         int n2 = j+1;
         int m2 = -1;
         if (i < xChanged.length && xChanged[i]) {
            // After the loop m1 is the index past the run, which equals the 1-based number of its
            // last line. For example, indices 2 and 3 changed give n1=3, m1=4 and the header
            // "3,4c".
            m1 = i;
            while (m1 < xChanged.length && xChanged[m1]) {
               m1++;
            }
         }
         if (j < yChanged.length && yChanged[j]) {
            m2 = j;
            while (m2 < yChanged.length && yChanged[m2]) {
               m2++;
            }
         }

         // A value of -1 in m1 or m2 means that side has no changed run at this position.
         if (m1 >= 0 && m2 >= 0) {
            String old1 = ""; //$NON-NLS-1$
            String old2 = ""; //$NON-NLS-1$
            if (m1 == n1) {
               old1 = n1 + NL_C;
            }
            else {
               old1 = n1 + "," + m1 + NL_C; //$NON-NLS-1$
            }
            if (m2 == n2) {
               old2 = n2 + "\n"; //$NON-NLS-1$
            }
            else {
               old2 = n2 + "," + m2 + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            String old = old1 + old2;
            buffer.append(old);
         }
         else {
            if (m1 < 0 && m2 >= 0) {
               // For an append, the old side names the number of lines before the insertion point,
               // hence n1-1.
               String old1 = (n1-1) + NL_A;
               String old2 = ""; //$NON-NLS-1$
               if (m2 == n2) {
                  old2 = n2 + "\n"; //$NON-NLS-1$
               }
               else {
                  old2 = n2 + "," + m2 + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
               }
               String old = old1 + old2;
               buffer.append(old);
            }
            else if (m1 >= 0 && m2 < 0) {
               String old1 = ""; //$NON-NLS-1$
               if (m1 == n1) {
                  old1 = n1 + NL_D;
               }
               else {
                  old1 = n1 + "," + m1 + NL_D; //$NON-NLS-1$
               }
               // For a delete, the new side names the number of lines before the point where the
               // removed lines would have been, hence n2-1.
               String old2 = (n2-1) + "\n"; //$NON-NLS-1$
               String old = old1 + old2;
               buffer.append(old);
            }
         }

         // This is the same step as in diff(): print the run, then skip the one unchanged line
         // that follows it on each side.
         if (i < xChanged.length) {
            while (i < xChanged.length && xChanged[i]) {
               buffer.append("< " + xvec[i++] + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
            }
            i++;
         }
         // "---" separates old and new lines only in change hunks.
         if (m1 >= 0 && m2 >= 0) {
            buffer.append("---\n"); //$NON-NLS-1$
         }
         if (j < yChanged.length) {
            while (j < yChanged.length && yChanged[j]) {
               buffer.append("> " + yvec[j++] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            j++;
         }
      }

      // Returns null, not an empty string, when there are no differences.
      return buffer.length() > 0 ? buffer.toString() : null;
   }

   /**
    * returns the diff as a Vector, where each Vector element is a string
    * indicating this difference (either - or + line.  Vector will be null if no differences.
    */
   public Vector<String> getResults() {
      Vector<String> v = null;

      run();

      int i=0, j=0;

      while (i < xChanged.length || j < yChanged.length) {
         if (i < xChanged.length) {
            while (i < xChanged.length && xChanged[i]) {
               if (v == null) v = new Vector<String>();
               v.addElement("- " + xvec[i++]); //$NON-NLS-1$
            }
            i++;
         }
         if (j < yChanged.length) {
            while (j < yChanged.length && yChanged[j]) {
               if (v == null) v = new Vector<String>();
               v.addElement("+ " + yvec[j++]); //$NON-NLS-1$
            }
            j++;
         }
      }

      return v;
   }

   /**
    * Runs the diff and returns the differences as a Vector of Difference objects.
    */
   public Vector<Difference> getDifferences() {
      Vector<Difference> results = null;        // the Vector of Difference objects to return to caller
      Difference diff = null;                   // a Difference object (category of diffs)
      StringBuilder details = null;                   // the diff corresponding to diff, as in "< abc\n> xyz"

      run();

      int i=0, j=0;

      while (i < xChanged.length || j < yChanged.length) {
         int n1 = i+1;
         int m1 = -1;
         int n2 = j+1;
         int m2 = -1;
         if (i < xChanged.length && xChanged[i]) {
            m1 = i;
            while (m1 < xChanged.length && xChanged[m1]) {
               m1++;
            }
         }
         if (j < yChanged.length && yChanged[j]) {
            m2 = j;
            while (m2 < yChanged.length && yChanged[m2]) {
               m2++;
            }
         }

         if (m1 >= 0 && m2 >= 0) {    // lines changed
            String old1 = ""; //$NON-NLS-1$
            String old2 = ""; //$NON-NLS-1$
            if (m1 == n1) {
               old1 = Integer.toString(n1);
            }
            else {
               old1 = n1 + "," + m1; //$NON-NLS-1$
            }
            if (m2 == n2) {
               old2 = Integer.toString(n2);
            }
            else {
               old2 = n2 + "," + m2; //$NON-NLS-1$
            }
            // Unlike in getDiff, the header has no newline; the "<", "---" and ">" lines go into
            // details.
            String old = old1 + NL_C + old2;
            // A hunk's details are complete only when the next hunk starts, so they are stored on
            // the previous Difference here. The last hunk is finished after the loop.
            if (diff != null) {
               diff.setDetails(details.toString());
            }
            diff = new Difference(old);
            details = new StringBuilder();
            if (results == null) {
               results = new Vector<Difference>();
            }
            results.add(diff);
         }
         else {
            if (m1 < 0 && m2 >= 0) {       // lines added
               String old1 = (n1-1) + NL_A;
               String old2 = ""; //$NON-NLS-1$
               if (m2 == n2) {
                  old2 = Integer.toString(n2);
               }
               else {
                  old2 = n2 + "," + m2; //$NON-NLS-1$
               }
               String old = old1 + old2;
               if (diff != null) {
                  diff.setDetails(details.toString());
               }
               diff = new Difference(old);
               details = new StringBuilder();
               if (results == null) {
                  results = new Vector<Difference>();
               }
               results.add(diff);

            }
            else if (m1 >= 0 && m2 < 0) {  // lines deleted
               String old1 = ""; //$NON-NLS-1$
               if (m1 == n1) {
                  old1 = Integer.toString(n1);
               }
               else {
                  old1 = n1 + "," + m1; //$NON-NLS-1$
               }
               int n2minus1 = n2-1;
               String old2 = Integer.toString(n2minus1);
               String old = old1 + NL_D + old2;
               if (diff != null) {
                  diff.setDetails(details.toString());
               }
               diff = new Difference(old);
               details = new StringBuilder();
               if (results == null) {
                  results = new Vector<Difference>();
               }
               results.add(diff);
            }
         }

         if (i < xChanged.length) {
            while (i < xChanged.length && xChanged[i]) {
               if (details == null) {
                  AppLogger.firewall(""); //$NON-NLS-1$
               }
               else {
                  details.append("< " + xvec[i] + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
               }
               i++;
            }
            i++;
         }
         if (m1 >= 0 && m2 >= 0) {
            if (details == null) {
               AppLogger.firewall(""); //$NON-NLS-1$
            }
            else {
               details.append("---\n"); //$NON-NLS-1$
            }
         }
         if (j < yChanged.length) {
            while (j < yChanged.length && yChanged[j]) {
               if (details == null) {
                  AppLogger.firewall(""); //$NON-NLS-1$
               }
               else {
                  details.append("> " + yvec[j] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
               }
               j++;
            }
            j++;
         }
      }

      if (diff != null) {
         diff.setDetails(details.toString());
      }

      return results;
   }


   /**
    * Returns a set of lines from a file
    */
   public static String[] lines(File file, String fallBackEncoding) throws IOException {
      return lines(file, false, fallBackEncoding);
   }

   /**
    * Returns a set of lines from a file
    */
   public static String[] lines(File file, boolean ignoreWhitespace, String fallBackEncoding) throws IOException {
      FileInputStream fis = null;
      BufferedReader in = null;

      // Both streams are closed even if reading fails. Close errors are only logged, so an
      // exception from reading still propagates.
      try {
         fis = new FileInputStream(file);
         in = new BufferedReader(FileUtil.createReader(fis, true, fallBackEncoding));
         return lines(in, ignoreWhitespace);
      }
      finally {
         if (fis != null) {
            try {
               fis.close();
            }
            catch (IOException e) {
               AppLogger.logException(e);
            }
         }
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               AppLogger.logException(e);
            }
         }
      }
   }

   /**
    * Returns a set of lines from a BufferedReader.
    */
   public static String[] lines(BufferedReader in) throws IOException {
      return lines(in, false);
   }

   /**
    * Returns a set of lines from a BufferedReader.
    */
   public static String[] lines(BufferedReader in, boolean ignoreWhitespace) throws IOException {
      Vector<String> vector = new Vector<String>();
      String line;

      // With ignoreWhitespace, each line is trimmed and blank lines are dropped.
      while ((line = in.readLine()) != null) {
         if (ignoreWhitespace) {
            line = line.trim();
            if (line.length() > 0) {
               vector.addElement(line);
            }
         }
         else {
            vector.addElement(line);
         }
      }

      // a single empty line counts as no lines
      if (vector.size() == 1 && vector.elementAt(0).length() == 0) {
         // For example, the input "\n" reads as one empty line and gives an empty array.
         vector.clear();
      }

      String[] array = new String[ vector.size()];

      vector.copyInto(array);

      return array;

   }

   /**
    * Returns a set of lines from a String
    */
   public static String[] lines(String buffer) throws IOException {
      return lines(buffer, false);
   }

   public static String[] lines(String buffer, boolean ignoreWhitespace) throws IOException {
      return lines(new BufferedReader(new StringReader(buffer)), ignoreWhitespace);
   }

   /**
    * Takes two string sets to be diff'd and creates diff object.
    */
   public Diff(String[] x, String[] y) {

      // xvec and yvec must exist before partition fills them.
      xvec = new String[x.length];
      yvec = new String[y.length];

      partition(x,y);

      // There is one slot per diagonal from -y.length-1 to x.length+1, offset by dbase. For
      // example, x.length=2 and y.length=3 give 8 slots and dbase 4, so diagonal -4 maps to index
      // 0 and diagonal 3 to index 7.
      int diags = x.length+y.length+3;

      fdiag = new int[diags];
      bdiag = new int[diags];
      dbase = y.length+1;

      xChanged = new boolean[x.length];
      yChanged = new boolean[y.length];

   }

   /**
    * Takes two files and creates diff object.
    */
   public Diff(File xFile, File yFile, String fallBackEncoding) throws FileNotFoundException, IOException {
      this(lines(xFile, fallBackEncoding), lines(yFile, fallBackEncoding));
   }


   /**
    * Marks the changed lines in x[xoff,xlim) and y[yoff,ylim) by trimming equal ends, splitting at
    * the midpoint from diag, and recursing on both halves. Lines are compared with ==, which works
    * only because partition gives equal lines the same instance.
    */
   private void compareseq (int xoff, int xlim, int yoff, int ylim) {

      /* Slide down the bottom initial diagonal. */
      while (xoff < xlim && yoff < ylim
             && xvec[xoff] == yvec[yoff]) {
         ++xoff;
         ++yoff;
      }

      /* Slide up the top initial diagonal. */
      while (xlim > xoff && ylim > yoff
             && xvec[xlim-1] == yvec[ylim-1]) {
         --xlim;  --ylim;
      }

      /* Handle simple cases. */
      if (xoff == xlim) {
         // After trimming, an empty x range means every remaining y line was added, and an empty y
         // range means every remaining x line was removed.
         while (yoff < ylim) {
            yChanged[yoff++] = true;
         }
         return;
      }

      if (yoff == ylim) {
         while (xoff < xlim) {
            xChanged[xoff++] = true;
         }
         return;
      }

      Partition part = new Partition();

      // Both trimmed ranges are non-empty and differ at both ends, so the edit cost is at least 2;
      // a cost of 1 means inconsistent state.
      int c = diag(xoff,xlim,yoff,ylim,part);

      if (c == 1) {
         throw new InternalError();
      }

      compareseq (xoff, part.xmid, yoff, part.ymid);
      compareseq (part.xmid, xlim, part.ymid, ylim);

   }


   /**
    * Extends a forward search from (xoff,yoff) and a backward search from (xlim,ylim) one edit at
    * a time until they reach the same point on one diagonal. Diagonal d holds the points with x -
    * y = d. The meeting point goes into part, and the return value is the edit cost, 2c-1 or 2c.
    */
   private int diag (int xoff,int xlim,int yoff, int ylim, Partition part) {
      int d;
      int x;
      int y;
      int tlo;
      int thi;

      int dmin = xoff - ylim;      /* Minimum valid diagonal. */
      int dmax = xlim - yoff;      /* Maximum valid diagonal. */
      int fmid = xoff - yoff;      /* Center diagonal of top-down search. */
      int bmid = xlim - ylim;      /* Center diagonal of bottom-up search. */
      int fmin = fmid;
      int fmax = fmid;
      int bmin = bmid;
      int bmax = bmid;
      // When the corner diagonals differ by an odd amount, the searches can first meet during a
      // forward step, otherwise during a backward step. This decides which loop checks for
      // overlap.
      boolean odd = ((fmid - bmid) & 1) == 1;    /* True if southeast corner is on an odd
      diagonal with respect to the northwest. */

      fdiag[dbase+fmid] = xoff;
      bdiag[dbase+bmid] = xlim;

      for (int c = 1;; ++c) {

         /* Extend the top-down search by an edit step in each diagonal. */

         if (fmin > dmin) {
            // -1 marks the diagonal just outside the band, so the neighbour choice below takes the
            // diagonal inside the search.
            fdiag[dbase + --fmin - 1] = -1;
         }
         else {
            // At the edge of the valid range the band steps inward instead, keeping d between dmin
            // and dmax and two apart from the last pass.
            ++fmin;
         }
         if (fmax < dmax) {
            fdiag[dbase + ++fmax + 1] = -1;
         }
         else {
            --fmax;
         }

         for (d=fmax; d>=fmin; d-=2) {
            tlo = fdiag[dbase+d-1];
            thi = fdiag[dbase+d+1];
            // Takes the neighbour that reached further: from d-1 by one step in x, or from d+1 by
            // one step in y.
            if (tlo >= thi) {
               x = tlo + 1;
            }
            else {
               x = thi;
            }
            y = x - d;
            while (x < xlim && y < ylim && xvec[x] == yvec[y]) {
               ++x;
               ++y;
            }
            fdiag[dbase+d] = x;
            if (odd && bmin <= d && d <= bmax && bdiag[dbase+d] <= x) {
               part.xmid = x;
               part.ymid = y;
               return (2*c-1);
            }
         }

         /* Extend the bottom-up search by an edit step in each diagonal. */

         if (bmin > dmin) {
            // MAX_VALUE does the job of -1 for the backward search, where a smaller x reaches
            // further.
            bdiag[dbase + --bmin - 1] = Integer.MAX_VALUE;
         }
         else {
            ++bmin;
         }
         if (bmax < dmax) {
            bdiag[dbase + ++bmax + 1] = Integer.MAX_VALUE;
         }
         else {
            --bmax;
         }

         for (d=bmax; d>=bmin; d-=2) {
            tlo = bdiag[dbase+d-1];
            thi = bdiag[dbase+d+1];
            // Mirror of the forward choice: the smaller x has reached further back.
            if (tlo < thi) {
               x = tlo;
            }
            else {
               x = thi - 1;
            }
            y = x - d;
            while (x > xoff && y > yoff && xvec[x - 1] == yvec[y - 1]) {
               --x;
               --y;
            }
            bdiag[dbase+d] = x;
            if (!odd && fmin <= d && d <= fmax && x <= fdiag[dbase+d]) {
               part.xmid = x;
               part.ymid = y;
               return(2*c);
            }
         }
      }
   }


   /**
    * Fills xvec and yvec so that equal lines share one String instance,
    * which lets the diff compare lines by reference.
    */
   private void partition (String[] x, String[] y) {
      // One table spans both arrays, so an x line and an equal y line also share an instance.
      // Hashtable rejects null, so a null line throws NullPointerException.
      Hashtable<String, String> table = new Hashtable<String, String>();
      String value = null;
      for (int i=0;i < x.length;i++) {
         value = table.get(x[i]);
         if (value == null) {
            value = x[i];
            table.put(x[i], value);
         }
         xvec[i] = value;
      }
      for (int i=0;i < y.length;i++) {
         value = table.get(y[i]);
         if (value == null) {
            value = y[i];
            table.put(y[i], value);
         }
         yvec[i] = value;
      }
   }

   /**
    * Perform the difference per the Interface
    */
   @Override
   public void run () {
      // Covers both whole inputs; results are left in xChanged and yChanged.
      compareseq(0, xvec.length, 0, yvec.length);
   }

   /**
    * Private data members
    */
   private String[] xvec;
   private String[] yvec;
   private int[] fdiag;
   private int[] bdiag;
   private int dbase;
   private boolean[] xChanged;
   private boolean[] yChanged;

	public static Vector<Difference> getDifferences(String[] file1, String[] file2){		
		return(new Diff(file1,file2).getDifferences());
	}
}
