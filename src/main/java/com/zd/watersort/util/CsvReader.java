package com.zd.watersort.util;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The javacsv reader under the project's name; comma delimited, first record read as headers.
 */
public class CsvReader extends com.csvreader.CsvReader {
	/**
	 * Only this stream constructor is exposed; the charset must match the file.
	 */
	public CsvReader(InputStream inputStream, Charset charset) {
		super(inputStream, charset);
	}
}
