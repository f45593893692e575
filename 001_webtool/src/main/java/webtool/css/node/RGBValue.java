/*
 * rgb() color value node. When the token has text, the constructor takes three comma-separated
 * channel texts from inside the parentheses and converts each to an integer. Plain numbers are
 * used as given, percentages are scaled to 0-255, and text that does not parse is reported through
 * AppLogger and counted as 0.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;
import com.ellelia.util.AppLogger;

import webtool.app.WebtoolConstants;
import webtool.css.CSSVisitor;

public class RGBValue extends Value{
    
    protected int red = 0;
    protected int green = 0;
    protected int blue = 0;

    public RGBValue( Token t){
       super( t);
       if( t.image != null){
          setValues( t.image);
       }
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }

    public int red(){
       return red;
    }
    public int green(){
       return green;
    }
    public int blue(){
       return blue;
    }

    /**
     * For rgb(255, 0, 10), red is the text from after ( to the first comma, green is the text
     * between the two commas, and blue runs from the second comma to the ), giving 255, 0 and 10.
     */
    protected void setValues( String image){
       int index = image.indexOf( ',');
       String temp = image.substring( image.indexOf( '(') + 1, index);
       red = getColorValue( temp);

       int index2 = image.indexOf( ',', index + 1);
       if( index2 >= index + 1){
          temp = image.substring( index + 1, index2);
       }
       green = getColorValue( temp);

       index = image.indexOf( ')', index2);
       if( index >= index2 + 1){
          temp = image.substring( index2 + 1, index);
       }
       blue = getColorValue( temp);
    }

    protected static int getColorValue( String s){
       int value = 0;
       int percent = s.indexOf( '%');
       if( percent == -1){
          try{
             value = Integer.parseInt( s.trim());
          }catch( NumberFormatException nfe){
             Object[] msgArgs = { s};
             // Text that does not parse leaves value at 0 and shows a message built from the
             // invalid.rgb.value.compound key, with the text as its argument.
             AppLogger.showMessage( WebtoolConstants.get("invalid.rgb.value.compound", msgArgs));
          }
       }else{
          try{
             value = Integer.parseInt( s.substring( 0, percent).trim());
          }catch( NumberFormatException nfe){
            Object[] msgArgs = { s};
            AppLogger.showMessage( WebtoolConstants.get("invalid.rgb.value.compound", msgArgs));
          }
          // Integer division scales percentages, so 50% gives 50*255/100 = 127 and 100% gives 255.
          value = (value * 255)/100;
       }
       // Values above 255 wrap modulo 256, so 300 gives 44.
       if( value != 0){
          value = value % 256;
       }
       return value;
    }
}
