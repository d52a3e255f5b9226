/*
 * JUnit tests that fix which strings StringToolkit.isLong and isDouble accept, such as signs, a
 * leading or trailing dot and zero, and which they reject, such as empty text, a lone dot, commas,
 * letters and two dots. The last two tests check that serializeString reverses
 * serializableToString for a String. They also check that it returns null for input that is not
 * Base64 or that holds a serialized X500Principal.
 */
package de.valnelio.azatothbasic.toolkit;

import javax.security.auth.x500.X500Principal;

import org.junit.Assert;
import org.junit.Test;

public class StringTookitTests {

    @Test
    public void recognizeInt_SUCCESS(){
        Assert.assertTrue(StringToolkit.isLong("5"));
    }

    @Test
    public void recognizeNegativeInt_SUCCESS(){
        Assert.assertTrue(StringToolkit.isLong("-5"));
    }

    @Test
    public void recognizeIntAsDouble_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("5"));
    }

    @Test
    public void recognizeNegativeIntAsDouble_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("-5"));
    }

    @Test
    public void recognizeDouble_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("1.2"));
    }

    @Test
    public void recognizeNegativeDouble_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("-1.2"));
    }

    @Test
    public void recognizePostDotDouble_SUCCESS(){
        // No digit is needed before the dot, but the lone-dot test below shows that at least one
        // digit is needed somewhere.
        Assert.assertTrue(StringToolkit.isDouble(".2"));
    }
    @Test
    public void recognizePostDotNegativeDouble_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("-.2"));
    }
    @Test
    public void recognize0Int_SUCCESS(){
        Assert.assertTrue(StringToolkit.isLong("0"));
    }

    @Test
    public void recognize0Double_SUCCESS(){
        Assert.assertTrue(StringToolkit.isDouble("0"));
        Assert.assertTrue(StringToolkit.isDouble(".0"));
        Assert.assertTrue(StringToolkit.isDouble("0."));
    }

    @Test
    public void falsifyEmpty_SUCCESS(){
        Assert.assertFalse(StringToolkit.isLong(""));
        Assert.assertFalse(StringToolkit.isDouble(""));
    }

    @Test
    public void falsifyDot_SUCCESS(){
        Assert.assertFalse(StringToolkit.isDouble("."));
    }

    @Test
    public void falsifyDoubleAsInt_SUCCESS(){
        // isLong rejects any decimal point, even though isDouble accepts whole numbers.
        Assert.assertFalse(StringToolkit.isLong("1.3"));
    }

    @Test
    public void falsifyText_SUCCESS(){
        Assert.assertFalse(StringToolkit.isLong("Hi"));
        Assert.assertFalse(StringToolkit.isDouble("Hi"));
    }

    @Test
    public void falsifyWithComma_SUCCESS(){
        // Grouping commas make both checks fail.
        Assert.assertFalse(StringToolkit.isLong("1,000"));
        Assert.assertFalse(StringToolkit.isDouble("1,000.0"));
    }

    @Test
    public void falsifyTwinDot_SUCCESS(){
        Assert.assertFalse(StringToolkit.isDouble("2.5.6"));
    }

    @Test
    public void deserializeInvalidBase64_SUCCESS(){
        // Text with spaces and an exclamation mark is not Base64, and the result is null rather
        // than an exception.
        Assert.assertNull(StringToolkit.serializeString("no Base64!"));
    }

    @Test
    public void deserializeClassFromElsewhere_SUCCESS(){
        Assert.assertEquals("read", StringToolkit.serializeString(StringToolkit.serializableToString("read")));
        // A String comes back from the round trip unchanged, while the serialized X500Principal
        // comes back as null.
        Assert.assertNull(StringToolkit.serializeString(StringToolkit.serializableToString(new X500Principal("CN=someone"))));
    }
}
