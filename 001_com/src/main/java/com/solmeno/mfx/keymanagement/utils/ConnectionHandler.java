package com.solmeno.mfx.keymanagement.utils;

import com.solmeno.mfx.keymanagement.keystore.KeyStoreException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections to the key server for RemoteKeyStore.
 */
public class ConnectionHandler {

	private String url;

	public ConnectionHandler(String url) {
		this.url = url;
	}

	/**
	 * Opens a connection with the given request method; a POST allows output, so the caller can
	 * write the request body.
	 * @param method the request method, "POST" or "GET"
	 * @return the connection, not yet connected
	 * @throws KeyStoreException if the URL is invalid or the connection cannot be opened
	 */
	public HttpURLConnection getConnection(String method) throws KeyStoreException {
		try {
			// openConnection does not contact the server; the request goes out when the caller
			// connects or writes. A malformed URL is an IOException, so it also reaches the catch
			// below.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Only the exact string "POST" enables output; any other method leaves the body
			// closed.
			connection.setDoOutput(method.equals("POST"));
			return connection;
		} catch (IOException e) {
			throw new KeyStoreException("Could not open connection to " + url + ": " + e.getMessage());
		}
	}
}
