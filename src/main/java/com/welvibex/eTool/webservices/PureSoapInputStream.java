package com.welvibex.eTool.webservices;

import com.welvibex.eTool.util.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Class to ensure that with pure SOAP received by HttpUrlConnexion contains only SOAP surrounded by custom comments
 */
public class PureSoapInputStream extends FilterInputStream{
	private final String LOG_TAG = getClass().getSimpleName();
	private final String soapTagOpenString = "<soap:Envelope";
	private final String soapTagCloseString = "</soap:Envelope>";
	/**
	 * Bytes of the tag matched so far; its size is the index of the next tag byte to compare. It
	 * is cleared at the start of every buffer scan, so matching never carries over from one read
	 * to the next.
	 */
	private ArrayList<Byte> testList = new ArrayList<Byte>();

	private byte[] soapTagOpen = null;
	private byte[] soapTagClose = null;
	private byte[] startComment = null;
	private byte[] endComment = null;

	/**
	 * Once set, isEnteredSoap stays true. Once isExitSoap is set, every later read(byte[], int,
	 * int) returns -1.
	 */
	private boolean isEnteredSoap = false;
	private boolean isExitSoap = false;
	public String FinalString = "";
	private int superNbRead;
	private String ReadData;
	private StringBuilder TotalReadData = new StringBuilder("");


	protected PureSoapInputStream(InputStream in) {
		super(in);
		Logger.d(LOG_TAG, "PureSoapInputStream constructor");
		try {
			soapTagOpen = soapTagOpenString.getBytes("UTF-8");
			soapTagClose = soapTagCloseString.getBytes("UTF-8");
			startComment = "<!--".getBytes("UTF-8");
			endComment = "-->\n".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(LOG_TAG, "PureSoapInputStream init UnsupportedEncodingException",e);
		}
	}
	/**
	 * Example of reading character by character
	 */
	@Override
	public int read() throws IOException {
		Logger.i(LOG_TAG, "read()");
		int superRead = super.read();
		String superReadChar = "";
		// Every value is passed on unchanged: a SAX parser reads the first bytes one by one to
		// look for a byte order mark.
		if(isEnteredSoap || superRead==soapTagOpen[0]){
			byte[] bytes = new byte[] { (byte) superRead };
			superReadChar = new String(bytes);
			Logger.i(LOG_TAG, "superRead int " + superRead + " superRead char "+superReadChar);
		}
		return superRead;
	}
	/**
	 * WARNING : NO protection against bad byte in this method
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		Logger.w(LOG_TAG, "NO protection against bad byte in this method read(byte[] buffer)");
		return super.read(buffer);
	}
	/**
	 * Reading stream with check and modification of byte read if soap envelop not find add "&lt;!--"" before and "--&gt;" after buffer returned
	 */
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException{
		Logger.i(LOG_TAG, "read(byte[] buffer, int offset, int count)");
		superNbRead = fillBuffer(buffer, offset, count);
		ReadData = new String(buffer,Charset.defaultCharset());
		TotalReadData = TotalReadData.append(ReadData);
		Logger.i(LOG_TAG, "read superNbRead "+superNbRead+ " offset "+offset+ " count "+count);
		Logger.i(LOG_TAG, "buffer before modifications\n"+new String(buffer, Charset.defaultCharset()));
		if(!isEnteredSoap){
			// The start search runs only until the opening tag is found once; later buffers skip
			// it.
			int soapStartPos = checkOfSoapStartPos(buffer, offset);
			Logger.i(LOG_TAG, "soapStartPos "+ soapStartPos);
			if(isEnteredSoap){
				cleanStartBuffer(soapStartPos,buffer,offset);
			}
		}
		int retour = -1;
		if(!isExitSoap){
			Logger.i(LOG_TAG, "searching isExitSoap ");
			if(isEnteredSoap){
				int soapEndPos = checkOfSoapEndPos(buffer, offset);
				Logger.i(LOG_TAG, "soapEndPos "+ soapEndPos);
				if(isExitSoap){
					cleanEndBuffer(buffer,soapEndPos,offset+superNbRead);
					// The bytes from offset up to the end of the close tag: with offset 0 and the
					// tag ending at index 99, this is 100.
					return soapEndPos-offset;
				}
			}
			//Soap not ended
			retour = superNbRead;
		} else {
			Logger.i(LOG_TAG, "isExitSoap is already  done");
			//Soap already end
			retour = -1;
		}

		return retour;
	}
	/**
	 * Fill data to buffer passed in input and second arguments, redirect to super.read(buffer, offset, count)
	 * @return number of byte read
	 * @throws IOException
	 */
	private int fillBuffer(byte[] buffer, int offset, int count) throws IOException {
		return super.read(buffer, offset, count);
	}
	/**
	 * Parse byte by byte buffer searching beginning of soap envelop
	 * @return position of beginning of soap envelop, or -1 if not found
	 */
	private int checkOfSoapStartPos(byte[] buffer, int offset) {
		int indexReturned = -1;
		if(buffer!=null && superNbRead>0){
			Logger.i(LOG_TAG, "checkOfSoapStartPos offset "+offset);
			byte currentByte = 0;
			int bufferSize = buffer.length;
			testList.clear();
			loop1:for(int i=offset;i<bufferSize;i++){
				currentByte = buffer[i];
				if(currentByte==soapTagOpen[testList.size()]){
					testList.add(currentByte);
				} else {
					testList.clear();
					// A byte that breaks the match may still start the tag
					if(currentByte==soapTagOpen[0]){
						testList.add(currentByte);
					}
				}
				if(testList.size()==soapTagOpen.length){
					isEnteredSoap = true;
					// Index of the tag's first byte. "<soap:Envelope" is 14 bytes, so a match
					// ending at i=113 gives 113-14+1=100.
					indexReturned = i-testList.size()+1;
					break loop1;
				}
			}
		}
		return indexReturned;
	}
	/**
	 * Parse byte by byte buffer searching end of soap envelop
	 * @return position just after the end of soap envelop, or -1 if not found
	 */
	private int checkOfSoapEndPos(byte[] buffer, int offset) {
		int indexReturned = -1;
		if(buffer!=null && superNbRead>0){
			byte currentByte = 0;
			int bufferSize = buffer.length;
			testList.clear();
			loop1:for(int i=offset;i<bufferSize;i++){
				currentByte = buffer[i];
				if(currentByte==soapTagClose[testList.size()]){
					testList.add(currentByte);
				} else {
					testList.clear();
					if(currentByte==soapTagClose[0]){
						testList.add(currentByte);
					}
				}
				if(testList.size()==soapTagClose.length){
					Logger.i(LOG_TAG, "soap CLose tag found");
					isExitSoap = true;
					// One past the last byte of the close tag. "</soap:Envelope>" is 16 bytes, so
					// a tag starting at 200 gives 216.
					indexReturned = i+1;
					// Holds the decoded buffer that contains the close tag; cleanEndBuffer
					// replaces it with the cleaned text.
					FinalString = new String(buffer, Charset.defaultCharset());
					break loop1;
				}
			}
		}
		return indexReturned;
	}
	/**
	 * Turn the bytes before the soap envelop into a comment
	 * @param soapStartPos
	 * @param buffer
	 * @param offset
	 */
	private void cleanStartBuffer(int soapStartPos, byte[] buffer, int offset) {
		// Rewrites only when the prefix read at offset is longer than both markers together, 4 + 4
		// = 8 bytes ("<!--" and "-->\n"). A shorter prefix is left as is.
		if(soapStartPos-offset>((startComment.length)+(endComment.length))){
			// starting buffer cleaning
			for(int i=offset,j=0;i<offset+startComment.length;i++,j++){
				buffer[i]=startComment[j];
			}
			// ending buffer cleaning
			for(int i=soapStartPos-1,j=endComment.length-1;i>soapStartPos-1-endComment.length;i--,j--){
				buffer[i]=endComment[j];
			}
		}
	}
	/**
	 * Turn the bytes after the soap envelop into a comment
	 * @param buffer
	 * @param soapEndPos
	 * @param dataEnd index just past the last byte read into the buffer
	 */
	private void cleanEndBuffer(byte[] buffer, int soapEndPos, int dataEnd) {
		Logger.i(LOG_TAG, "cleanEndBuffer soapEndPos"+soapEndPos);
		// Needs more than 8 bytes read after the close tag, the same limit as the start cleaning.
		if((dataEnd-soapEndPos) > ((startComment.length)+(endComment.length))){
			// last byte read
			int endPOS=dataEnd-1;
			//starting buffer cleaning
			for(int i=soapEndPos,j=0;i<soapEndPos+startComment.length;i++,j++){
				buffer[i]=startComment[j];
			}
			// ending buffer cleaning
			for(int i=endPOS,j=endComment.length-1;j>-1;i--,j--){
				buffer[i]=endComment[j];
			}
		}
		FinalString = new String(buffer, Charset.defaultCharset());
	}
}
