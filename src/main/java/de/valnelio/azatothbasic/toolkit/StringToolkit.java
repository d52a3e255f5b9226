/*
 * Static text helpers used across the library: parsing checks, case conversion, substring cutting
 * around markers, placeholder filling, logging cleanup, Base64 object serialization, system
 * clipboard access and a deterministic lorem ipsum generator. Most methods are independent, but
 * several build on one another: the case converters call implode, insert relies on replaceFirst
 * and printStackTrace, and generateLoremIpsum draws words through appendNextWord from the lazily
 * built word table. The only shared mutable state is the lorem word table, which is created once
 * under a class lock.
 */
package de.valnelio.azatothbasic.toolkit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

public class StringToolkit {
	
	/**
	 * Every generated lorem text starts with this sentence, so its length counts toward the
	 * requested character total.
	 */
	private static final String LOREM_IPSUM_INTRO = "Lorem ipsum dolor sit amet.";
	
	/**
	 * Cache of lorem words keyed by word length (2 to 10), filled on first use by getLoremMap.
	 */
	private static Map<Integer, List<String>> loremMap;

	/**
	 * Per-line character cap used by shortenForLogging.
	 */
	private static final int MAX_LOG_LENGTH = 256;
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * Concatenates the toString() of each non-null argument with no separator, e.g. ("a", null, 3)
	 * gives "a3".
	 */
	public static String implode(Object... o){
		StringBuilder sb = new StringBuilder();
		for (Object ob : o){
			if(ob != null){
				sb.append(ob.toString());
			}
		}
		return sb.toString();
	}

	public static String generateRandomID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Null or empty input counts as zero occurrences.
	 */
	public static int count(char what, String where) {
		if (where == null || where.isEmpty()) {
			return 0;
		}
		int counter = 0;
		for (int i = 0; i < where.length(); i++) {
			if (where.charAt(i) == what) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Accepts an optional leading minus followed by at least one digit; "-" alone leaves an empty
	 * remainder and yields false, and "--5" fails on the second minus. No range check is made, so
	 * a valid shape can still overflow Long.parseLong.
	 */
	public static boolean isLong(String s) {
		if (s == null) {
			return false;
		}
		if (s.startsWith("-")) {
			s = s.substring(1);
		}
		int sz = s.length();
		for (int i = 0; i < sz; i++) {
			if (Character.isDigit(s.charAt(i)) == false) {
				return false;
			}
		}
		if (sz > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Like isLong but tolerates a single dot anywhere; "3." and ".5" pass, while "1.2.3" fails on
	 * the second dot.
	 */
	public static boolean isDouble(String s) {
		if (s == null) {
			return false;
		}
		if (s.startsWith("-")) {
			s = s.substring(1);
		}
		int sz = s.length();
		int dotCount = 0;
		for (int i = 0; i < sz; i++) {
			// allow one dot.
			char c = s.charAt(i);
			if (!Character.isDigit(c)) {
				if (c == '.') {
					dotCount++;
					if (dotCount > 1) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		// Rejects input that is empty or is only the dot: "." has dotCount 1 and length 1, so it
		// returns false.
		if (dotCount < sz) {
			return true;
		}
		return false;
	}

	public static char getLastCharacter(String s) {
		if (s == null || s.isEmpty()) {
			throw new IllegalArgumentException(
					"Can't read last char of an empty string.");
		}
		return s.charAt(s.length() - 1);
	}

	/**
	 * Math.random() lies in [0,1), so the offset is 0 to 25 and the result is always 'a' through
	 * 'z'.
	 */
	public static char randomSmallLetter() {
		int i = ((int) 'a');
		i += (int) (Math.random() * 26.);
		return (char) i;
	}

	public static String getLastCharacters(String s, int count) {
		if (s == null || s.isEmpty() || count < 0) {
			throw new IllegalArgumentException(
					"Can't read last char of an empty string.");
		}
		// A count at or beyond the length returns the whole string; count 0 yields "".
		if (s.length() <= count) {
			return s;
		}
		return s.substring(s.length() - count, s.length());
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "hELLO" becomes "Hello".
	 */
	public static String formatWord(String s) {
		if (s == null || s.length() < 1) {
			return s;
		}

		String first = ("" + s.charAt(0)).toUpperCase();
		String second = s.substring(1).toLowerCase();
		return implode(first, second);

	}

	/**
	 * Only the first character changes; the rest keeps its case, e.g. "hELLO" becomes "HELLO".
	 */
	public static String capitalizeFirst(String s) {
		if (s == null || s.length() < 1) {
			return s;
		}

		String first = ("" + s.charAt(0)).toUpperCase();
		String second = s.substring(1);
		return implode(first, second);

	}

	public static String decapitalizeFirst(String s) {
		if (s == null || s.length() < 1) {
			return s;
		}
		String first = ("" + s.charAt(0)).toLowerCase();
		String second = s.substring(1);
		return implode(first, second);
	}

	/**
	 * Each line is capped separately and the lines are rejoined with "\n", so a 300-character line
	 * becomes its first 256 characters plus "...". String.split drops trailing empty strings, so
	 * trailing newlines are lost.
	 */
	public static String shortenForLogging(String toShorten) {
		if (toShorten == null) {
			return "null";
		}
		String[] lines = toShorten.split("\n");
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String line : lines) {
			if (first) {
				first = false;
			} else {
				sb.append("\n");
			}
			if (line.length() > MAX_LOG_LENGTH) {
				sb.append(line.substring(0, MAX_LOG_LENGTH) + "...");
			} else {
				sb.append(line);
			}
		}

		return sb.toString();
	}

	public static String encodeHTML(String text) {
		// The ampersand must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would
		// be escaped a second time into "&amp;lt;".
		text = text.replace("&", "&amp;");
		text = text.replace(">", "&gt;");
		text = text.replace("<", "&lt;");
		return text;
	}

	/**
	 * Returns the text before the first occurrence of limiter, e.g. ("a=b=c", "=") gives "a".
	 * Without a match the whole string comes back; a null string or empty limiter gives null.
	 */
	public static String getStringUntilFirst(String s, String limiter) {
		if (s == null || limiter == null || limiter.isEmpty()) {
			return null;
		}
		int limiterLength = limiter.length();
		int length = s.length();
		for (int i = 0; i < length; i++) {
			if (i + limiterLength > length) {
				return s;
			}
			if (s.substring(i, i + limiterLength).equals(limiter)) {
				return s.substring(0, i);
			}
		}

		return s;
	}

	/**
	 * Returns the text after the first occurrence of limiter, e.g. ("a=b=c", "=") gives "b=c".
	 * Unlike getStringUntilFirst, a missing limiter yields "".
	 */
	public static String getStringFromFirst(String s, String limiter) {
		if (s == null || limiter == null || limiter.isEmpty()) {
			return null;
		}
		int limiterLength = limiter.length();
		int length = s.length();
		for (int i = 0; i < length; i++) {
			if (i + limiterLength > length) {
				return "";
			}
			if (s.substring(i, i + limiterLength).equals(limiter)) {
				return s.substring(i + limiterLength, length);
			}
		}
		return s;
	}

	/**
	 * Lower-cases everything, treats underscores and spaces as word breaks and capitalizes every
	 * word after the first, e.g. "MY_VAR name" becomes "myVarName".
	 */
	public static String toCamelCase(String string) {
		string = string.toLowerCase().replace("_", " ");
		String[] words = string.split(" ");
		StringBuilder sb = new StringBuilder(words[0]);
		for (int i = 1; i < words.length; i++) {
			sb.append(capitalizeFirst(words[i]));
		}
		return sb.toString();
	}

	/**
	 * Uses Method isUpperCase(char c) to find all upper case letters in the
	 * string. All upper case letters (except for the beginning of the word) are
	 * concatenated by an underscore. If there are two underscores "__" following
	 * each other, one is removed.
	 * 
	 * @param string
	 * @return
	 */
	public static String toUpperCaseWithUnderscores(String string) {
		// Trace for "myVar name": lower-case letters are upper-cased, 'V' gets a leading
		// underscore, and the space becomes an underscore, giving "MY_VAR_NAME". Digits and any
		// other characters are dropped.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (char c : string.toCharArray()) {
			if (Character.isUpperCase(c)) {
				if(!first){
					sb.append("_");
				}
				sb.append(c);
				first = false;
			} else if (Character.isLowerCase(c)){
				sb.append(Character.toUpperCase(c));
				first = false;
			} else if (c == ' ') {
				sb.append("_");
				first = false;
			}	
		}
		String result = sb.toString();
		// A space right before a capital yields "__", so runs are collapsed until no double
		// underscore is left.
		while(result.contains("__")){
			result = result.replace("__", "_");
		}

		return result;
	}

	/**
	 * Fails on the first null or whitespace-only argument; calling it with no arguments returns
	 * true.
	 */
	public static boolean hasContent(String... strings) {
		for (String s : strings) {
			if (s == null) {
				return false;
			}
			if (s.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public static String toString(Object o) {
		if (o == null) {
			return "";
		}
		return o.toString();
	}

	/**
	 * Case-insensitive match against "true", "yes", "1" and "on"; anything else, including null,
	 * is false.
	 */
	public static boolean isTrue(String s) {
		if (s == null) {
			return false;
		}
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") ||
			s.equalsIgnoreCase("1") || s.equalsIgnoreCase("on")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts prefix after every new line of a String.
	 * 
	 * @param text
	 *            - the text to change
	 * @param prefix
	 *            - the plain prefix (will automatically be escaped if needed)
	 * @param alterFirstLine
	 *            - whether the prefix should directly be inserted in front of
	 *            the first line as well.
	 * @return
	 */
	public static String insertLinePrefix(String text, String prefix,
			boolean alterFirstLine) {
		// The regex "\\n" matches each newline, and replaceAll quotes the replacement, so a prefix
		// containing '$' or '\' is inserted literally. Example: ("a\nb", "> ", true) gives "> a\n>
		// b".
		return (alterFirstLine ? prefix : "")
				+ StringToolkit.replaceAll(text, "\\n", "\n" + prefix);
	}
	
	/**
	 * The insertion is quoted with Matcher.quoteReplacement so '$' and '\' are literal; a null
	 * insertion becomes "".
	 */
	public static String replaceFirst(String text, String regex, String insertion){
		return text.replaceFirst(regex, Matcher.quoteReplacement(StringToolkit.toString(insertion)));
	}

	public static String replaceAll(String text, String regex, String insertion){
		return text.replaceAll(regex, Matcher.quoteReplacement(StringToolkit.toString(insertion)));
	}

	/**
	 * Prints the stack trace of the given Throwable into a String.
	 * 
	 * @param t
	 * @return
	 */
	public static String printStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}
	
	/**
	 * Writes the message as UTF-8 and wraps any failure in a RuntimeException. Closing the
	 * BufferedWriter in finally also closes the given stream, so callers cannot reuse it
	 * afterwards.
	 */
	public static void writeToOutputStream(String message, OutputStream stream){
		
		BufferedWriter out = null;
		try {
			// throws UnspportedEncodingException, impossible case.
			out = new BufferedWriter(new OutputStreamWriter(
					stream, DEFAULT_CHARSET));
			out.write(message);
			out.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {	}
		}	
	}
	
	/**
	 * Reads only up to the first line terminator as UTF-8; end of stream or any read failure gives
	 * null.
	 */
	public static String readFromInputStream(InputStream stream){
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(stream, DEFAULT_CHARSET));
			String line = in.readLine();
			return line;
		} catch(Exception ignore){
			// Return null if anything could not be read
		}
		return null;
	}
	
	/**
	 * Returns the text before the first occurrence of element, or the whole text when element is
	 * absent.
	 */
	public static String cutToFirst(String text, String element){
		int index = text.indexOf(element);
		if(index < 0){
			return text;
		}
		return text.substring(0, index);
	}
	
	/**
	 * Returns the text after the last occurrence of element, or the whole text when it is absent;
	 * compare cutAfterFirst, which returns "" in that case.
	 */
	public static String cutFromLast(String text, String element){
		int index = text.lastIndexOf(element);
		if(index < 0){
			return text;
		}
		return text.substring(index + element.length());
	}
	
	public static String cutToLast(String text, String element){
		int index = text.lastIndexOf(element);
		if(index < 0){
			return text;
		}
		return text.substring(0, index);
	}
	
	/**
	 * Adds arguments at {} placeholders. When all placeholders were
	 * inserted, throwables are attached using printStackTrace() and all
	 * remaining elements are simply attached to the string.
	 * 
	 * @param text
	 * @param arguments
	 * @return
	 */
	public static String insert(String text, Object... arguments) {
		// Arguments fill "{}" placeholders from left to right; once none are left, throwables are
		// appended with their class and stack trace and other values on new lines. Example:
		// ("x={}", 1, 2) gives "x=1\n2". An argument whose text itself contains "{}" gives later
		// arguments a placeholder to fill.
		for (Object argument : arguments) {
			if (text.contains("{}")) {
				text = replaceFirst(text, "\\{\\}", toString(argument));
			} else if (argument instanceof Throwable) {
				text += "\nThrowable of ";
				text += argument.getClass() + "\n";
				text += printStackTrace((Throwable) argument);
			} else {
				text += "\n" + toString(argument);
			}

		}

		return text;
	}
	
	/**
	 * Returns true, if name has only allowed chars, optionally with spaces inside.
	 * @param name
	 * @param minLength
	 * @param allowDigitAtStart
	 * @param allowSpace
	 * @return
	 */
	public static boolean isLegalName(String name, int minLength, boolean allowDigitAtStart, boolean allowSpace){
		// With minLength 0 the empty string passes. The apostrophe test uses index, which equals
		// the character position because any rejected character returns at once, so only a leading
		// apostrophe is refused.
		if(name == null){
			return false;
		}
		if(name.length() < minLength){
			return false;
		}
		if(!allowDigitAtStart && name.length() > 0 && Character.isDigit(name.charAt(0))){
			return false;
		}
		int index = 0;
		for(char c : name.toCharArray()){
			if(Character.isLetterOrDigit(c)
					|| (c == ' ' && allowSpace)
					|| (c == '\'' && index != 0)){
				index++;
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * When allowNonLetterAtStart is false, characters are skipped until the first letter; after
	 * that, letters, digits and the listed special characters are kept. Example: ("12ab-c!",
	 * false, '-') gives "ab-c".
	 */
	public static String shortenToLegalName(String text, boolean allowNonLetterAtStart, char... allowedSpecialCharacters){
		boolean startSequence = !allowNonLetterAtStart;
		String result = "";
		Set<Character> special = new HashSet<>();
		for(char c : allowedSpecialCharacters){
			special.add(c);
		}
		for(char c : text.toCharArray()){
			if(startSequence){
				if(Character.isLetter(c)){
					result += c;
					startSequence = false;
				}
			} else {
				if(Character.isLetterOrDigit(c) || special.contains(c)){
					result += c;
				}
			}
		}
		
		return result;
	}

	/**
	 * Null sorts after any non-null value. Both values are compared as longs, then as doubles, and
	 * only then as strings, so "10" ranks above "9" even though String.compareTo would rank it
	 * below.
	 */
	public static int compare(Object a, Object b) {
		// first, all cases that would be unhandled by NumberFormatExceptions
		if (a == null && b == null) {
			return 0;
		} else if (a == null) {
			return 1;
		} else if (b == null) {
			return -1;
		}
		// only numbers to numbers or string to string, strings are compared
		// alphanumerical
		String aString = toString(a);
		String bString = toString(b);
		try {
			// If either value fails to parse, the pair drops through to the double attempt and
			// both values are parsed again there.
			long aLong = Long.parseLong(aString);
			long bLong = Long.parseLong(bString);
			if (aLong == bLong) {
				return 0;
			} else if (aLong >= bLong) {
				return 1;
			} else {
				return -1;
			}
		} catch (NumberFormatException e) {
			// could not parse both to long, try if both can be parsed to double.
		}
		try {
			double aDouble = Double.parseDouble(aString);
			double bDouble = Double.parseDouble(bString);
			if (aDouble == bDouble) {
				return 0;
			} else if (aDouble < bDouble) {
				return -1;
			} else {
				return 1;
			}
		} catch (NumberFormatException e) {
			// could not parse to double, revert to alphanumerical ordering
		}

		return aString.compareTo(bString);
	}
	
	public static void println(Object... tokens){
		String toPrint = implode(tokens);
		System.out.println(toPrint);
	}
	
	public static void print(Object... tokens){
		String toPrint = implode(tokens);
		System.out.print(toPrint);
	}
	
	/**
	 * Deserializes an object from a Base64 string.
	 * Returns null if deserialization fails.
	 * @param s
	 * @return
	 */
	public static Serializable serializeString(String s){
		// Decodes Base64 and reads one object, despite the method's name. The filter from
		// ObjectToolkit must be set before readObject to apply. Bad Base64, a filter rejection, a
		// missing class or a non-Serializable result all give null.
		if(s == null){
			return null;
		}
	    try{
		    byte[] data = Base64.getDecoder().decode(s);
		    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		    ois.setObjectInputFilter(ObjectToolkit.SERIAL_FILTER);
		    Object o  = ois.readObject();
		    ois.close();
		    return (Serializable) o;
	    } catch (Exception e){
	    	return null;
	    }
	}
	
	/**
	 * Serializes an object into a Base64 string.
	 * Returns null if serialization fails.
	 * @param o
	 * @return
	 */
	public static String serializableToString(Serializable o){	    
	    // Output is the Base64 form that serializeString reads back; an IOException while writing
	    // gives null.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try{
	    	ObjectOutputStream oos = new ObjectOutputStream(baos);
	    	oos.writeObject(o);
	    	oos.close();
	    } catch (IOException e){
	    	return null;
	    }

	    return Base64.getEncoder().encodeToString(baos.toByteArray()); 
	}
	
	/**
	 * Left-pads with spaces up to minLength, e.g. ("7", 3) gives "  7"; longer values stay
	 * unchanged and null becomes an empty string before padding.
	 */
	public static String expandToMinimalLengthString(Object string, int minLength){
		String objectString = toString(string);
		StringBuilder s = new StringBuilder();
		for(int i = objectString.length(); i < minLength; i ++){
			s.append(" ");
		}
		s.append(objectString);
		return s.toString();
	}
	
	/**
	 * Returns the text after the first occurrence of element, or "" if it does not occur.
	 */
	public static String cutAfterFirst(String text, String element) {
		int textIndex = text.indexOf(element);

		if (textIndex == -1) {
			return "";
		}

		return (text.substring(textIndex + element.length()));
	}
	
	/**
	 * Removes all symbols from a string that are not letters or digits. Can optionally remove whitespaces
	 * as well.
	 * 
	 * @param text
	 * @return
	 */
	public static String reduceToAlphanumeric(String text, boolean keepWhitespaces){
		String result = "";
		
		for(char c : text.toCharArray()){
			if(isLegal(c, keepWhitespaces)){
				result += c;
			}
		}
		
		return result;
	}

	/**
	 * Letters and digits always pass; whitespace passes only when keepWhitespaces is set.
	 */
	private static boolean isLegal(char c, boolean keepWhitespaces) {
		if(Character.isLetterOrDigit(c)){
			return true;
		}
		if(keepWhitespaces && Character.isWhitespace(c)){
			return true;
		}
		return false;
	}
	
	/**
	 * returns true, if a string ends with a certain ending (ignoring null).
	 * 
	 * @param string
	 * @param ending
	 * @return
	 */
	public static boolean endsWith(String string, String ending){
		if(string == null || ending == null){
			return false;
		}
		
		int ls = string.length();
		int le = ending.length();
		if(ls < le){
			return false;
		}
		
		return string.substring(ls - le, ls).equals(ending);
	}
	
	/**
	 * Rejects ISO control characters, the AWT undefined-character marker, characters outside any
	 * Unicode block and the Specials block.
	 */
	public static boolean isPrintableChar( char c ) {
	    Character.UnicodeBlock block = Character.UnicodeBlock.of( c );
	    return (!Character.isISOControl(c)) &&
	        c != KeyEvent.CHAR_UNDEFINED &&
	        block != null &&
	        block != Character.UnicodeBlock.SPECIALS;
	}
	
	public static String reduceToPrintable(String string, boolean flatten){
		// Flattening runs before filtering because tabs and newlines are ISO controls that would
		// otherwise just be removed; "a\n\tb" gives "a b" when flattened and "ab" when not.
		if(flatten){
			string = string.replaceAll("\\s+"," ");
		}
		
		String result = "";
		
		for(char c : string.toCharArray()){
			if(isPrintableChar(c)){
				result += c;
			}
		}
		
		return result;
	}
	
	/**
	 * Generates a pseudo random lorem ipsum string of about the given number of characters.
	 * The same number of characters always yields the same text.
	 * @return
	 */
	public static String generateLoremIpsum(int characters){
		if(characters < 40){
			throw new IllegalArgumentException("characters must be at least 40.");
		}
		// The Random is seeded with the requested length, so its draws repeat for the same length.
		Random rnd = new Random(characters);
		StringBuilder lorem = new StringBuilder(LOREM_IPSUM_INTRO);
		
		// For each word length, the two most recently used words, starting as "" so that any word
		// differs from them on the first draw.
		Map<Integer,String> last = new HashMap<>();
		Map<Integer,String> beforeLast = new HashMap<>();
		for(int length = 2; length < 11; length ++){
			last.put(length, "");
			beforeLast.put(length, "");
		}
		
		int words = MathToolkit.getRandomInt(3, 10, rnd);
		boolean newSentence = true;
		// Words are added until the text is within 19 characters of the target, and the filler
		// words then close the gap. With 40 characters, the 27-character intro already passes 21,
		// so the loop is skipped.
		while(lorem.length() < characters - 19){
			int length = MathToolkit.getRandomInt(1, 7, rnd);
			length += MathToolkit.getRandomInt(1, 3, rnd);
			lorem.append(" ");
			appendNextWord(lorem, last, beforeLast, length, rnd, newSentence);
			if(newSentence){
				newSentence = false;
			}
			words --;
			if(words == 0){
				lorem.append(".");
				newSentence = true;
				words = MathToolkit.getRandomInt(3, 10, rnd);
			}
		}
		
		// The 4 is the three separating spaces plus the final dot. Continuing the 40-character
		// example, toFill is 40-27-4 = 9, split into 3, 3 and 3, for a total of exactly 40.
		int toFill = (characters - lorem.length() - 4);
		int[] fillerLength = new int[]{toFill / 3, 0, 0};
		fillerLength[1] = fillerLength[0];
		fillerLength[2] = toFill - fillerLength[0] - fillerLength[1];
		lorem.append(" ");
		appendNextWord(lorem, last, beforeLast, fillerLength[0], rnd, newSentence);
		lorem.append(" ");
		appendNextWord(lorem, last, beforeLast, fillerLength[1], rnd, false);
		lorem.append(" ");
		appendNextWord(lorem, last, beforeLast, fillerLength[2], rnd, false);
		lorem.append(".");
		
		return lorem.toString();
	}
	
	/**
	 * Redraws until the word differs from the two most recent words of the same length, then
	 * shifts that history. For lengths outside 2 to 10 the history lookup returns null, the equals
	 * call throws, and the catch skips the word entirely.
	 */
	private static void appendNextWord(StringBuilder lorem, Map<Integer, String> beforeLast, Map<Integer, String> last, int length, Random rnd, boolean capitalizeFirst){
		try{
			Map<Integer, List<String>> loremMap = getLoremMap();
			String lastWord = last.get(length);
			String beforeLastWord = beforeLast.get(length);
			String word = lastWord;
			while(word.equals(lastWord) || word.equals(beforeLastWord)){
				word = ListToolkit.getRandomElement(loremMap.get(length), rnd);
			}
			beforeLast.put(length, lastWord);
			last.put(length, word);
			if(capitalizeFirst){
				word = capitalizeFirst(word);
			}
			lorem.append(word);
		} catch(Exception e){
			// Cut on exception
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build the table only once; each key holds at
	 * least three words, so the redraw loop in appendNextWord can always find a new word.
	 */
	private static synchronized Map<Integer, List<String>> getLoremMap(){
		if(loremMap == null){
			loremMap = new HashMap<>();
			List<String> list = new ArrayList<>();
			list.add("ut");
			list.add("et");
			list.add("no");
			list.add("at");
			list.add("ea");
			loremMap.put(2, list);
			list = new ArrayList<>();
			list.add("sed");
			list.add("sit");
			list.add("eos");
			list.add("duo");
			list.add("sea");
			loremMap.put(3, list);
			list = new ArrayList<>();
			list.add("amet");
			list.add("diam");
			list.add("erat");
			list.add("stet");
			list.add("vero");
			list.add("kasd");
			loremMap.put(4, list);
			list = new ArrayList<>();
			list.add("lorem");
			list.add("ipsum");
			list.add("dolor");
			list.add("elitr");
			list.add("magna");
			list.add("clita");
			list.add("rebum");
			list.add("justo");
			loremMap.put(5, list);
			list = new ArrayList<>();
			list.add("nonumy");
			list.add("eirmod");
			list.add("tempor");
			list.add("labore");
			list.add("dolore");
			list.add("iriure");
			list.add("destum");
			loremMap.put(6, list);
			list = new ArrayList<>();
			list.add("sanctus");
			list.add("accusam");
			list.add("feugiat");
			list.add("eleifet");
			list.add("tierdas");
			list.add("infidie");
			loremMap.put(7, list);
			list = new ArrayList<>();
			list.add("invidunt");
			list.add("aliquyam");
			list.add("voluptua");
			list.add("takimata");
			list.add("molestie");
			loremMap.put(8, list);
			list = new ArrayList<>();
			list.add("gubergren");
			list.add("hendrerit");
			list.add("imperdiet");
			list.add("liberidar");
			loremMap.put(9, list);
			list = new ArrayList<>();
			list.add("consetetur");
			list.add("sadipscing");
			list.add("adipiscing");
			loremMap.put(10, list);
		}
		return loremMap;
	}

	public static void writeTextToClipboard(String text) {
		// Null or blank text is ignored, so the clipboard keeps its previous content.
		if(hasContent(text)){
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		}
	}
	
	public static String readTextFromClipboard(){
		DataFlavor dataFlavor = DataFlavor.stringFlavor;
		Clipboard systemClipboard =  Toolkit.getDefaultToolkit().getSystemClipboard();

		// Returns null when the clipboard holds no text or reading it fails.
		if(systemClipboard.isDataFlavorAvailable(dataFlavor)){
			try{
				Object text = systemClipboard.getData(dataFlavor);
				return StringToolkit.toString(text);
			} catch(Exception ignore){
				// nothing
			}
		}
		
		return null;
	}
}
