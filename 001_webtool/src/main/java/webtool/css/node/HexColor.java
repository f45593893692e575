/*
 * Hex color value node that splits #rgb or #rrggbb token text into red, green and blue integers
 * when constructed; any channel left unparsed stays 0.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class HexColor extends Value{
    protected int red = 0;
    protected int green = 0;
    protected int blue = 0;

    public HexColor( Token t){
       super( t);
       setColorValues( t.image.trim());
    }

    /**
     * Strips the first character. Three digits are each doubled, so #abc becomes aa, bb, cc (170,
     * 187, 204); six digits are taken in pairs, so #ff8000 gives 255, 128, 0. Any other length
     * returns false with all channels left at 0.
     */
    protected boolean setColorValues( String image){
       String rep = image.substring( 1);
       if( rep.length() != 3 && rep.length() != 6){
          return false;
       }else{
          String r,g,b;
          if( rep.length() == 3){
             // shorthand form: each digit is doubled (#abc == #aabbcc)
             r = rep.substring( 0, 1) + rep.substring( 0, 1);
             g = rep.substring( 1, 2) + rep.substring( 1, 2);
             b = rep.substring( 2, 3) + rep.substring( 2, 3);
          }else{
             r = rep.substring( 0, 2);
             g = rep.substring( 2, 4);
             b = rep.substring( 4, 6);
          }
          
          try{
            red = Integer.parseInt( r, 16);
            green = Integer.parseInt( g, 16);
            blue = Integer.parseInt( b, 16);
          }catch( NumberFormatException ne){
             return false;
          }
          // Integer.parseInt with radix 16 accepts a leading minus sign, so a pair like -f parses
          // to -15; negative channels are rejected here.
          if( red < 0 || green < 0 || blue < 0){
             return false;
          }
       }
       return true;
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
}
