package com.ellelia.monitor;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Values returned by monitors representing particular counters'
 * values can be specified as percents, multiples of specified
 * constants etc. This class represents value <code>operation</code>,
 * which should be applied to the value returned by particular
 * counter. 
 * Currently those operations can be applied:
 * <ul>
 * <li> none - value is returned without any change
 * <li> multiplication - value is multiplied by some constant
 * <li> division - value is divided by some constant
 * <li> percent - value is a result of percent operation
 */
public class CounterValueOperation implements ParasoftExternalizable
{
   private static final int version = 1;
   /**
    * No operation is applied to value returned by
    * monitor counter.
    */    
   public static final int OP_NONE = 0;
   /**
    * Value returned by monitor counter has to 
    * be multiplied.
    */    
   public static final int OP_MLT = 1;
   /**
    * Value returned by monitor counter has to 
    * be divided.
    */    
   public static final int OP_DIV = 2;
   /**
    * Value returned by monitor counter has to
    * be expressed as percentage.
    */    
   public static final int OP_PERCENT = 3;
   
   private static final int DEFAULT_OP_TYPE = OP_NONE;
   
   /**
    * Type of operation, which should be applied
    * to value. Recognized values are 
    * <code>OP_NONE, OP_MLT, OP_DIV, OP_PERCENT</code>.
    */    
   protected int _opType = DEFAULT_OP_TYPE;
   /**
    * Value, with which given operation has to
    * be performed.
    */    
   protected double _opValue = 1.0;

   /**
    * Sets type of the operation.
    * @param type Operation type. Possible types
    * are:
    * <ul>
    *   <li> <code>OP_NONE</code> - no operation
    *   <li> <code>OP_MLT</code> - multiplication
    *   <li> <code>OP_DIV</code> - divion
    *   <li> <code>OP_PERCENT</code> - percentage is calculated
    * </ul>
    */    
   public void setType(int type)
   {
      _opType = type;
   }
   
   /**
    * Returns type of the operation.
    * @return type of the operation.
    */    
   public int getType()
   {
      return _opType;
   }
   
   /**
    * Sets value for operation specified with
    * <code>setType()</code> method.
    * @param value Value for operation
    */    
   public void setValue(double value)
   {
      _opValue = value;
   }
   
   /**
    * Returns value for operation.
    * @return value for operation
    */    
   public double getValue()
   {
      return _opValue;
   }

   /** 
    * Returns argument with applied operation.
    * @param arg Argument method applies operation on
    * @return argument with applied operation
    */    
   public long apply(long arg)
   {
      long res = arg;
      switch(_opType)
      {
         case OP_NONE:
            // value is returned without any change
            break;
         // Casting to long truncates toward zero. For example, 7 * 1.5 = 10.5 gives 10.
         case OP_MLT:
            // value is multiplied by some constant
            res = (long)(arg * _opValue);
            break;
         // For example, 7 / 2.0 = 3.5 gives 3. A value of 0 gives Infinity, which casts to
         // Long.MAX_VALUE, and an argument of 0 gives NaN, which casts to 0.
         case OP_DIV:
            // value is divided by some constant
            res = (long)(arg / _opValue);
            break;
         // The argument is first scaled to a hundredth. For example, 250 with value 40 gives 2.5 *
         // 40 = 100.
         case OP_PERCENT:
            // value is expressed in percents
            res = (long)((arg / 100.0) * _opValue);
            break;
      }
      // An unrecognised type has no case, so the argument comes back unchanged.
      return res;
   }

   /** 
    * Returns argument with applied operation.
    * @param arg Argument method applies operation on
    * @return argument with applied operation
    */    
   public double apply(double arg)
   {
      double res = arg;
      switch(_opType)
      {
         case OP_NONE:
            // value is returned without any change
            break;
         case OP_MLT:
            // value is multiplied by some constant
            res = arg * _opValue;
            break;
         case OP_DIV:
            // value is divided by some constant
            res = arg / _opValue;
            break;
         case OP_PERCENT:
            // value is expressed in percents
            res = (arg / 100) * _opValue;
            break;
      }
      return res;
   }

   public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      int version = in.readIntVersion();
      switch (version)
      {
         case 1:
            break;
         default:
            throw new UnsupportedVersion(version);
      }
      // These defaults match the field initialisers and the defaults passed in writeExternal.
      _opType = in.readInt("opType", DEFAULT_OP_TYPE);
      _opValue = in.readDouble("opValue", 1.0);
   }

   public synchronized void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeIntVersion(version);
      out.writeInt(_opType, "opType", DEFAULT_OP_TYPE);
      out.writeDouble(_opValue, "opValue", 1.0);
   }

   public static CounterValueOperation readFrom(SerializationInput in) throws IOException, ClassNotFoundException
   {
      CounterValueOperation op = null;
      in.startClass();
      String className = in.readClassName();
      try
      {
         final String NL_OLD_CLASS_NAME = "com.ellelia.snmp.SingleValueOp";
         if(className.equals(NL_OLD_CLASS_NAME))
         {
            // Data stored under the old class name is read into this class
            className = CounterValueOperation.class.getName();
         }
         // Any other name must be this class or a subclass with a public no-argument constructor,
         // or an IOException is thrown.
         Class cl = Class.forName(className);
         op = (CounterValueOperation)cl.newInstance();
      }
      catch (Exception e)
      {
         throw new IOException(e.getMessage());
      }
      op.readExternal(in);
      in.endClass();
      return op;
   }

   public void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
