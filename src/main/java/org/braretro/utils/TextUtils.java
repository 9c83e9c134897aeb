package org.braretro.utils;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This class will handle overall local text utilities
 */
public class TextUtils {
	
	/**
	 * This method tokenizes a String in an array of strings based on a 
	 * sugested delimiter
	 * @param srcString A candidate string which would contain a text along with a tokenizer
	 * @param tokenizer Delimiter char
	 * @return Array of tokenized strings
	 */
	public String[] tokenizeText(String srcString,String tokenizer) {
		// The backslash escapes only the first character, so a one-character delimiter such as "."
		// or "|" splits literally; a longer delimiter is read as a regex after that first escape.
		return srcString.split("\\" + tokenizer);
	}
	/**
	 * This method produces a String from an InputStream 
	 * applying the given encoding
	 * @param inputStream The stream to read
	 * @param encoding Default UTF-8
	 * @return The resulting String
	 * @throws IOException If the stream cannot be read
	 */
	public String inputStreamToString(FileInputStream inputStream,String encoding) 
			throws IOException {
		// A null, empty or blank encoding falls back to UTF-8; otherwise an unknown name fails
		// inside IOUtils. The stream is not closed here.
		if(encoding == null || encoding.trim().isEmpty()) {
			return IOUtils.toString(inputStream,"UTF-8");
		}else {
			return IOUtils.toString(inputStream,encoding);
		}
	}

}
