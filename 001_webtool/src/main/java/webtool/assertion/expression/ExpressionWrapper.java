package webtool.assertion.expression;

import com.ellelia.file.FileUtil;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;

/**
 * A named expression that combines its operand Terms with a single operator.
 */
public class ExpressionWrapper extends Term implements OperatorConstants, NamedObject {

/**
 * Version byte written first by writeExternal. readExternal accepts only version 1, so raising
 * this needs a matching read case.
 */
private static final int    VERSION    =1;

    private static final String NL_OB        = "{";      //$NON-NLS-1$
    private static final String NL_CB        = "}";      //$NON-NLS-1$
    private static final String NL_EMPTY    = "";      //$NON-NLS-1$
    private static final String NL_WHITE_SPACE     = " ";      //$NON-NLS-1$

    /**
     * Expected to hold one of the OperatorConstants codes. Any other code gives empty string
     * forms, and doEvaluate treats it as division.
     */
    private int                    operator;
    private Vector<Term>           operands      = new Vector<Term>();
    private String                 expressionName=NL_EMPTY;

  /**
   * No-Arg constructor required for de-serialization
   */
  public ExpressionWrapper(){
  }
   /**
   * Construct a ExpressionWrapper whose operands are Terms
   */
  public ExpressionWrapper(String expressionName, int operator, Vector<Term> operands){
    this.setExpressionName(expressionName);
    this.operator=operator;
    // The caller's vector is kept, not copied, so later changes to it by the caller show up in
    // this expression.
    this.operands=operands;
  }

  public int getOperator(){
    return this.operator;
  }

  public void setOperator(int operator){
    this.operator=operator;
  }

  public Iterator<Term> getOperands() {
    return this.operands.iterator();
  }

  public void addOperand(Term operand) {
    this.operands.add(operand);
  }

  public void setOperand(Term operand, int index) {
    // An index at or past the end is ignored. A negative index throws from Vector.set.
    if (index < this.operands.size()) {
      this.operands.set(index, operand);
    }
  }

  public void setOperands(Vector<Term> operands) {
    this.operands = operands;
  }

  public boolean hasOperands(){
    return(!this.operands.isEmpty());
  }

  public String getExpressionName(){
    // Braces mark the name as an expression reference. For example, the name "total" is returned
    // as "{total}".
    return NL_OB+this.expressionName+NL_CB;
  }

  public void setExpressionName(String name){
    this.expressionName=name;
  }
  public String getExpressionAsString(){
    String ret=NL_EMPTY;

    // Returns an empty string when there are no operands or the operator is not one of the four
    // known codes.
    if ((operands==null)||(operands.isEmpty())||(getOperatorAsString()==null)){
      return ret;
    }
    ret=operands.get(0).getTermName();
    String operator=getOperatorAsString();
    // Operands are joined left to right with the operator symbol. For example, terms a, b and c
    // with SUB give "a - b - c".
    for (int i=1;i<operands.size();i++){
      ret=ret+NL_WHITE_SPACE+operator+NL_WHITE_SPACE+operands.get(i).getTermName();
    }
    return ret;
  }

  public String getShortExpressionAsString(){
    String ret=NL_EMPTY;

    if ((operands==null)||(operands.isEmpty())||(getOperatorAsString()==null)){
      return ret;
    }
    ret=operands.get(0).getDisplayName();
    String operator=getOperatorAsString();
    for(int i=1;i<operands.size();i++){
      ret=ret+NL_WHITE_SPACE+operator+NL_WHITE_SPACE+operands.get(i).getDisplayName();
    }
    return ret;
  }

  public String toString(){
    return getShortExpressionAsString();

  }

  public boolean equals(Object obj){
    boolean ret=false;

    if (obj instanceof ExpressionWrapper){
      ExpressionWrapper other=(ExpressionWrapper)obj;
      // Two expressions are equal when the operator, the operand lists and the bare names all
      // match.
      ret=(this.operator==other.operator)&&(Util.equals(operands,other.operands))&&!StringUtil.areDifferentStrings(this.expressionName,other.expressionName);
    }
    return ret;
  }

  /**
   * Returns null for an unknown code. The string builders treat that as "no expression".
   */
  private String getOperatorAsString(){
    String ret=null;
    switch(operator){
      case OperatorConstants.ADD   : ret=NL_ADD; break;
      case OperatorConstants.SUB   : ret=NL_SUB; break;
      case OperatorConstants.MUL   : ret=NL_MUL; break;
      case OperatorConstants.DIV   : ret=NL_DIV; break;

    }
    return ret;
  }


  /**
   * Renames every operand whose term name equals oldName.
   */
  public void updateNames(String oldName, String newName){
    Term t=null;
    for (int i=0;i<operands.size();i++){
      t=operands.get(i);
      String termName=t.getTermName();
      if (termName.equals(oldName)){
        t.setTermName(newName);
    }
     }

    }
  public void removeNames(String name){
    Term t=null;
    for (int i=0;i<operands.size();i++){
      t=operands.get(i);
      String termName=t.getTermName();
      if (termName.equals(name)){
        operands.remove(i);
        // Step back so the element that shifted into slot i is checked as well.
        i--;
      }
    }

  }
    /**
    * Returns the expression name.
    * @see #setName
    * @return the expression name.
    */
    public String getName(){
      return expressionName;
    }
    /**
    * Sets the expression name to the given value.
    * @see #getName
    * @param newName the new expression name.
    */
    public void setName(String newName){
      setExpressionName(newName);
    }
    /**
    * Evaluates this expression against the given node.
    * @param node the node to evaluate against.
    * @return the computed value.
    * @see #getTermName
    * @throws AssertionEvalException if an operand cannot be evaluated
    */
    public BigDecimal evaluate(IAssertionNode node)throws AssertionEvalException, DetailedMessageException{
      // Operands are folded left to right with no precedence. SUB over 10, 4 and 3 gives (10-4)-3
      // = 3. No operands give 0, and a single operand gives its own value.
      BigDecimal ret=new BigDecimal(0);
      if (!operands.isEmpty()){
         ret=operands.get(0).evaluate(node);
        for (int i=1;i<operands.size();i++){
          ret=doEvaluate(ret,operands.get(i),node);
        }
      }else{
        return ret;
      }
      return ret;
    }
    /**
    * Returns the term name.
    * @see #setTermName
    * @return the term name.
    */
    public String getTermName() {
      // The bare name without braces. Renaming through setTermName changes the same field as
      // setName.
      return expressionName;
    }
    /**
    * Sets the term name to the given value.
    * @see #getTermName
    * @param name the new term name.
    */
    public void setTermName (String name){
      expressionName = name;
    }
    /**
    * Returns the displayable term name.
    * @see #getTermName
    * @return the displayable term name.
    */
    public String getDisplayName (){
      return getExpressionName();
    }

    private BigDecimal doEvaluate(BigDecimal d,Term t,IAssertionNode n)throws AssertionEvalException , DetailedMessageException {
      BigDecimal ret=new BigDecimal(0);
      BigDecimal tValue=t.evaluate(n);
      if (operator==OperatorConstants.ADD){
        ret=d.add(tValue);
      }else if(operator==OperatorConstants.SUB){
        ret=d.subtract(tValue);
      }else if(operator==OperatorConstants.MUL){
        ret=d.multiply(tValue);
      }else{
        // The zero test goes through double, so zero at any scale, such as 0.00, is rejected
        // before dividing.
        if (Double.compare(tValue.doubleValue(),0)==0){
          String ERR_MSG = AssertionConstants.get("attempted.to.divide.by.zero", new Object[]{t.getDisplayName(), String.valueOf(tValue)});
          throw new DetailedMessageException(null, ERR_MSG, ERR_MSG);
        }
        try{
          // The second argument is the rounding mode: 7 is BigDecimal.ROUND_UNNECESSARY. The
          // quotient keeps the dividend's scale and throws ArithmeticException when digits would
          // be lost, e.g. 10/4 at scale 0.
          ret=d.divide(tValue,7);
        }catch(java.lang.ArithmeticException e){
          // The fallback goes through double. 10/4 becomes 2.5, but 1/3 becomes the long binary
          // expansion of the nearest double.
          ret=new BigDecimal(d.doubleValue()/tValue.doubleValue());
        }
      }
      return ret;
    }
  /**
   * Read the data of this object from the specified stream.
   * @param in the stream to read data from in order to restore the object.
   * @throws IOException if I/O errors occur
   * @throws ClassNotFoundException If the class for an object being restored cannot be found.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // The field order must mirror writeExternal: version, operator, operand count, each operand,
    // name. The base Term version byte is neither read nor written for this class.
    byte version=in.readByteVersion();
    switch(version){
      case 1:
      this.operator=in.readInt("operator");   //$NON-NLS-1$
      int size=in.readInt("operandsSize");  //$NON-NLS-1$
      this.operands=new Vector<Term>();
      // A count of zero or below restores an empty operand list.
      for (int i=0;i<size;i++){
        this.operands.add(Term.readFrom(in));
      }
      this.expressionName=FileUtil.readUTF(in,"expressionName");   //$NON-NLS-1$
      break;
      default:
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the data of this object to the specified stream.
   * @param out the stream to save the object's data.
   * @throws IOException if I/O errors occur
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeInt(this.operator,"operator");  //$NON-NLS-1$
    out.writeInt(operands.size(),"operandsSize");   //$NON-NLS-1$
    Iterator<Term> it= this.operands.iterator();
    // Each operand writes its own class name, so Term.readFrom can rebuild the right subclass.
    while (it.hasNext()) {
      (it.next()).writeOn(out);
    }
    FileUtil.writeUTF(out, this.expressionName,"expressionName");      //$NON-NLS-1$
  }
}
