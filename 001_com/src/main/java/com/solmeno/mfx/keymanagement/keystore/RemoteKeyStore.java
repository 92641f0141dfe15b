package com.solmeno.mfx.keymanagement.keystore;

import com.solmeno.mfx.keymanagement.utils.ConnectionHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Talks to a REST server; each call appends "/" and the key ID to the matching path, for example
 * BASE_URL + "/getKey/abc".
 */
public class RemoteKeyStore implements KeyStore{

	private String BASE_URL;
	
	// url for store key
	private String STORE_CALL;
	// url for get key
	private String GET_CALL;
	// url for delete key
	private String INVALIDATE_CALL;
	
	/**
	 * Constructor for the class
	 * Initializes the store, get and invalidate API call strings
	 * @param url the base URL where the rest API is located
	 */
	public RemoteKeyStore(String url) {
		// Default paths are joined directly to url, so url should not end with a slash.
		this.BASE_URL = url;
		this.STORE_CALL = "/storeKey";
		this.GET_CALL = "/getKey";
		this.INVALIDATE_CALL = "/invalidateKey";
	}
	/**
	 * Constructor for the class
	 * Uses the passed parameters to set the class variables
	 * @param url the base URL for the rest API server
	 * @param store_call the path to store a key
	 * @param get_call the path to get a key
	 * @param invalidate_call the path to delete a key
	 */
	public RemoteKeyStore(String url, String store_call,String get_call, String invalidate_call) {
		this.BASE_URL = url;
		this.STORE_CALL = store_call;
		this.GET_CALL = get_call;
		this.INVALIDATE_CALL = invalidate_call;
	}
	
	/**
	 * Returns the path for the URL to store key
	 * @return the URL as a string
	 */
	public String getRemoteStoreCall(){
		return BASE_URL+STORE_CALL;
	}
	
	/**
	 * Returns the path for the URL to get a key
	 * @return the URL as a string
	 */
	public String getRemoteGetCall(){
		return BASE_URL+GET_CALL;
	}
	/**
	 * Returns the path for the URL to delete a key
	 * @return the URL as a string
	 */
	public String getRemoteInvalidateCall(){
		return BASE_URL+INVALIDATE_CALL;
	}
	/**
	 * Returns the URL for the base rest API server
	 * @return the base URL as a string
	 */
	public String getURL(){
		return this.BASE_URL;
	}
	
	/**
	 * Stores the key to an openURL connection using the given API connection URL defined by the method
	 * Ignores the privacy rating of the key
	 */
	@Override
	public void store(String keyID, byte[] encryptedKey, boolean isPrivate)  throws KeyStoreException{
		// The key ID is put into the URL unescaped, so IDs with reserved URL characters change the
		// path.
		ConnectionHandler connectionHandler = new ConnectionHandler(getRemoteStoreCall()+"/"+keyID);
		HttpURLConnection connection = connectionHandler.getConnection("POST");
		
		// Make actual file transfer
		try {
			OutputStream outputStream = connection.getOutputStream();
			ByteArrayInputStream keyIDBA = new ByteArrayInputStream(keyID.getBytes());
			ByteArrayInputStream encryptedKeyBA = new ByteArrayInputStream(encryptedKey);
			// The body is the raw key ID bytes directly followed by the key bytes, with no
			// separator or length field; get relies on this layout.
			IOUtils.copy(keyIDBA, outputStream);
			IOUtils.copy(encryptedKeyBA, outputStream);
			
			// Reading the response code sends the request; other codes and I/O errors are raised
			// to the caller.
			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT){
				System.out.println("File transferred successfully");
			}else{
				throw new KeyStoreException("Could not store Key " + keyID + " On Server: " + responseCode);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not store Key " + keyID + " On Server");
		}
	}

	@Override
	public byte[] get(String keyID, boolean isPrivate) throws KeyStoreException {
		ConnectionHandler connectionHandler = new ConnectionHandler(getRemoteGetCall()+"/"+keyID);
		HttpURLConnection connection = connectionHandler.getConnection("GET");
		try {
			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT){
				InputStream inputStream = connection.getInputStream();
				byte[] encryptedKeyWithKeyID = IOUtils.toByteArray(inputStream);
				// the response starts with the key ID, followed by the encrypted key
				byte[] encryptedKey = ArrayUtils.subarray(encryptedKeyWithKeyID, keyID.getBytes().length, encryptedKeyWithKeyID.length);
				System.out.println("Key "+ keyID +" downloaded successfully");
				return encryptedKey;
			}else{
				throw new KeyStoreException("Could not get Key" + keyID+ " From Server: " + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not get Key" + keyID+ " From Server");
		}
	}

	@Override
	public void delete(String keyID, boolean isPrivate) throws KeyStoreException {
		ConnectionHandler connectionHandler = new ConnectionHandler(getRemoteInvalidateCall()+"/"+keyID);
		// Invalidation is requested with GET, not DELETE; failures are raised to the caller.
		HttpURLConnection connection = connectionHandler.getConnection("GET");
		
		try {
			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT){
				System.out.println("Key "+ keyID +" deleted from server successfully");
			}else{
				throw new KeyStoreException("Could not delete Key " + keyID + " From Server: " + responseCode);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new KeyStoreException("Could not delete Key " + keyID + " From Server");
		}
	}


}
