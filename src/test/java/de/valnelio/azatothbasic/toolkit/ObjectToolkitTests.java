/*
 * JUnit 4 tests that fix how ObjectToolkit classifies autoboxed values as primitive, integer-like
 * or floating and how its compare orders values. The compare tests expect nulls to sort before any
 * value and two nulls to be equal. They expect numbers of different boxed types to be ordered by
 * numeric value, and a number against a String to be ordered by text. The StringWrapper helper
 * gives compare a non-String object whose content can be seen only through toString.
 */
package de.valnelio.azatothbasic.toolkit;

import org.junit.Assert;
import org.junit.Test;

public class ObjectToolkitTests {
	
	/**
	 * Boolean counts as primitive but as neither an integer nor a floating type.
	 */
	@Test
	public void identifyBoolean_SUCCESS(){
		boolean b = true;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyByte_SUCCESS(){
		byte b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyShort_SUCCESS(){
		short b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyInteger_SUCCESS(){
		int b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyLong_SUCCESS(){
		long b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyFloat_SUCCESS(){
		float b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isIntegerPrimitive(b));
	}
	
	@Test
	public void identifyDouble_SUCCESS(){
		double b = 1;
		Assert.assertTrue(ObjectToolkit.isPrimitive(b));
		Assert.assertTrue(ObjectToolkit.isFloatPrimitive(b));
		Assert.assertFalse(ObjectToolkit.isIntegerPrimitive(b));
	}

	@Test
	public void compareEqualStuff_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(s("x"),"x")==0);
	}
	
	@Test
	public void compareUnequalStuff_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(s("a"),"b")<0);
		Assert.assertTrue(ObjectToolkit.compare(s("b"),"a")>0);
	}
	
	@Test
	public void compareNulls_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(null,null)==0);
	}
	
	@Test
	public void compareNullWithStuff_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(s("a"),null)>0);
		Assert.assertTrue(ObjectToolkit.compare(null,"a")<0);
	}
	
	@Test
	public void compareNullWithInteger_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(1,null)>0);
		Assert.assertTrue(ObjectToolkit.compare(null,1)<0);
	}
	
	@Test
	public void compareNullWithFloat_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(1f,null)>0);
		Assert.assertTrue(ObjectToolkit.compare(null,1f)<0);
	}
	
	@Test
	public void compareFloatWithUnequalDouble_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(1d,2f)<0);
		Assert.assertTrue(ObjectToolkit.compare(2f,1d)>0);
	}
	
	@Test
	public void compareFloatWithEqualDouble_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(2d,2f)==0);
		Assert.assertTrue(ObjectToolkit.compare(2f,2d)==0);
	}
	
	@Test
	public void compareByteWithEqualLong_SUCCESS(){
		byte b = 1;
		Assert.assertTrue(ObjectToolkit.compare(1l,b)==0);
		Assert.assertTrue(ObjectToolkit.compare(b,1l)==0);
	}
	
	@Test
	public void compareEqualBooleans_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(true,true)==0);
	}
	
	
	@Test
	public void compareUnequalBooleans_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(false,true)!=0);
	}
	
	@Test
	public void compareEqualBytes_SUCCESS(){
		byte b1 = 1;
		byte b2 = 1;
		Assert.assertTrue(ObjectToolkit.compare(b1,b2)==0);
	}
	
	@Test
	public void compareUnequalBytes_SUCCESS(){
		byte b1 = 1;
		byte b2 = 2;
		Assert.assertTrue(ObjectToolkit.compare(b1,b2)<0);
		Assert.assertTrue(ObjectToolkit.compare(b2,b1)>0);
	}
	
	@Test
	public void compareEqualShorts_SUCCESS(){
		short b1 = 1;
		short b2 = 1;
		Assert.assertTrue(ObjectToolkit.compare(b1,b2)==0);
	}
	
	@Test
	public void compareUnequalShorts_SUCCESS(){
		short b1 = 1;
		short b2 = 2;
		Assert.assertTrue(ObjectToolkit.compare(b1,b2)<0);
		Assert.assertTrue(ObjectToolkit.compare(b2,b1)>0);
	}
	
	@Test
	public void compareEqualIntegers_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(-3,-3)==0);
	}
	
	@Test
	public void compareUnequalIntegers_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(-3,5)<0);
		Assert.assertTrue(ObjectToolkit.compare(10,1)>0);
	}
	
	@Test
	public void compareEqualLongs_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(1000l,1000l)==0);
	}
	
	@Test
	public void compareUnequalLongs_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(-1000l,10l)<0);
		Assert.assertTrue(ObjectToolkit.compare(23456l,12345l)>0);
	}
	
	@Test
	public void compareShortWithOversizeLong_SUCCESS(){
		short b1 = 1;
		long b2 = Integer.MAX_VALUE;
		b2 *= 3;
		Assert.assertTrue(ObjectToolkit.compare(b1,b2)<0);
		Assert.assertTrue(ObjectToolkit.compare(b2,b1)>0);
	}
	
	@Test
	public void compareEqualFloats_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(10.5F,10.5F)==0);
	}
	
	@Test
	public void compareUnequalFloats_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(10F,10.5F)<0);
		Assert.assertTrue(ObjectToolkit.compare(10.5F,-5.5F)>0);
	}
	
	@Test
	public void compareEqualDoubles_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(Math.PI,Math.PI)==0);
	}
	
	@Test
	public void compareUnequalDoubles_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(Math.PI,10.5D)<0);
		Assert.assertTrue(ObjectToolkit.compare(10.5D,-5.5D)>0);
	}
	
	@Test
	public void compareIntWithEqualFloat_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(10000,10000d)==0);
	}
	
	@Test
	public void compareIntWithUnequalFloat_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(Math.PI,4)<0);
		Assert.assertTrue(ObjectToolkit.compare(10,-5.5D)>0);
	}
	
	@Test
	public void compareIntWithStuff_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(10,"10")==0);
		Assert.assertTrue(ObjectToolkit.compare(111,"10a")>0);
		Assert.assertTrue(ObjectToolkit.compare("010",4)<0);
	}
	
	@Test
	public void compareDoubleWithStuff_SUCCESS(){
		Assert.assertTrue(ObjectToolkit.compare(111d,"10a")>0);
		Assert.assertTrue(ObjectToolkit.compare("010",4.0D)<0);
	}
	
	/**
	 * Wraps text in a non-String object to test comparison through toString.
	 */
	private StringWrapper s(String s){
		return new StringWrapper(s);
	}
	
	/**
	 * Its only behaviour is toString, so any comparison of its content must go through that
	 * method.
	 */
	class StringWrapper{
		private String s;

		public StringWrapper(String s) {
			this.s = s;
		}
		
		@Override
		public String toString(){
			return s;
		}
	} 
}
