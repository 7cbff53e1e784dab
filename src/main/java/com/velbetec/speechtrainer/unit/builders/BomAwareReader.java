package com.velbetec.speechtrainer.unit.builders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A BomAwareReader which inspects a document stream and determines the character set used by the BOM.
 */
public class BomAwareReader extends Reader {

	InputStreamReader reader=null;
	PushbackInputStream stream;
	String charsetName;

	/**
	 * @param in The stream to wrap.
	 * @param charsetName The default charset to use if there is no BOM present.
	 */
	BomAwareReader(InputStream in, String charsetName) {
		// The pushback buffer holds 4 bytes, the longest BOM checked, so all bytes peeked at can
		// be returned to the stream.
		stream = new PushbackInputStream(in, 4);
		this.charsetName = charsetName;
	}

	@Override
	public void close() throws IOException {
		initReader();
		reader.close();
		stream.close();
	}


	/**
	 * Runs once, on the first read or close, and picks the charset from up to 4 leading bytes.
	 */
	protected void initReader() throws IOException {
		if(reader!=null) return;

		byte bom[] = new byte[4];
		String reportedCharset;
		// A short read leaves the remaining bom slots at zero, so a stream of 2 or 3 bytes is
		// still matched only on what was read.
		int readCount = stream.read(bom, 0, bom.length);
		int skipped;

		if ( (bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) && (bom[2] == (byte)0xBF) ) {
			reportedCharset = "UTF-8";
			// Bytes read past the BOM are pushed back so the reader sees them; with 4 read, 1 byte
			// is returned.
			skipped = readCount -3;
		}
		else if ( (bom[0] == (byte)0xFE) && (bom[1] == (byte)0xFF) ) {
			reportedCharset = "UTF-16BE";
			skipped = readCount-2;
		}
		// The UTF-32LE BOM starts with the UTF-16LE BOM, so it has to be checked first
		else if ( (bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE) &&
				(bom[2] == (byte)0x00) && (bom[3] == (byte)0x00) ) {
			reportedCharset = "UTF-32LE";
			skipped = readCount-4;
		}
		else if ( (bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE) ) {
			reportedCharset = "UTF-16LE";
			skipped = readCount-2;
		}
		else if ( (bom[0] == (byte)0x00) && (bom[1] == (byte)0x00) &&
				(bom[2] == (byte)0xFE) && (bom[3] == (byte)0xFF) ) {
			reportedCharset = "UTF-32BE";
			skipped = readCount-4;
		}
		else {
			// Without a BOM every byte read is pushed back, so nothing is consumed.
			reportedCharset = charsetName;
			skipped = readCount;
		}
		// When the stream was empty readCount is -1 and skipped is at most -1, so nothing is
		// pushed back.
		if(skipped>0)
			stream.unread(bom, readCount-skipped, skipped);
		else if(skipped<-1)
			stream.unread(bom,0,0);
		// A null default charset falls back to the platform default charset.
		if(reportedCharset==null)
			reader = new InputStreamReader(stream);
		else
			reader = new InputStreamReader(stream,reportedCharset);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		initReader();
		return reader.read(cbuf, off, len);
	}
}
