/*
 * Performs blocking HTTP GET and POST requests and image downloads with HttpURLConnection.
 * getMethod and postMethod escape spaces as %20 and set a 5-second connect timeout. They read the
 * whole body line by line from the success or the error stream, then pair it with the HttpCode
 * that matches the status. Any exception in those two is printed and rethrown as a
 * ConnectionException whose message is JSON-wrapped, so callers get either an HttpResponse or that
 * exception. getBitmapFromURL returns null instead of throwing. The class keeps no state between
 * calls.
 */
package gestor.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import gestor.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class ConnectionURL{
	
	public ConnectionURL(){
	}
	
	public HttpResponse getMethod(String urlString) throws ConnectionException{
		HttpURLConnection urlConnection;
		String result = "";
		
		// Only spaces are escaped, so "a b" becomes "a%20b" and other characters pass through
		// unchanged.
		urlString = urlString.replace(" ", "%20");


		try {	
		    java.net.URL url = new java.net.URL(urlString);
		    urlConnection = (HttpURLConnection) url.openConnection();
		    
		    urlConnection.setRequestMethod("GET");
		    urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("charset","utf-8");
		    urlConnection.setConnectTimeout(5000);
		    urlConnection.connect();

		    
		    // Only status 200 reads the normal stream; every other status reads the error stream.
		    if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK)
		    {
		    	String line;
				// The success body is decoded as ISO-8859-1, while the error branch here and both
				// branches of postMethod use UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(), "ISO-8859-1"));
	            line = reader.readLine();
	            while(line!= null) {    
	                  // Lines are joined without separators, so a body "a\nb" becomes "ab".
	                  result+=line;
	                  line = reader.readLine();
	            }
		    }
		    else
		    {
		    	String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(),"UTF-8"));
	            line = reader.readLine();
	            while(line!= null) {    
	                  result+=line;
	                  line = reader.readLine();
	            }
		    }
		    urlConnection.disconnect();		    
			// The status is read again after disconnect; a status missing from HttpCode, such as
			// 302, maps to CODE_NOT_FOUND.
			return new HttpResponse(HttpCode.getResponseByCod(urlConnection.getResponseCode()), result);
		}catch (Exception e) {
			e.printStackTrace();
			// ConnectionException(String) wraps this message as {"statusMsg":"..."}.
			throw new ConnectionException(e.getMessage());
		}
	}
	
	public HttpResponse postMethod(String urlString, String body) throws ConnectionException {
		HttpURLConnection urlConnection;
		String result = "";

		urlString = urlString.replace(" ", "%20");
		
		try {	
		    java.net.URL url = new java.net.URL(urlString);
		    urlConnection = (HttpURLConnection) url.openConnection();
		    
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// Redirects are not followed, so a 301 or 302 comes back as-is and maps to
			// CODE_NOT_FOUND.
			urlConnection.setInstanceFollowRedirects(false); 
			urlConnection.setRequestMethod("POST"); 
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
			urlConnection.setRequestProperty("Authorization", Constants.AUTHORIZATION);
			
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(5000);
			
			// Opening the output stream starts the connection, so the later connect() call has no
			// further effect.
			OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(),"UTF-8");
			// The body is sent exactly as given, so the caller must form-encode it to match the
			// Content-Type.
			out.write(body);
			out.close();
			
			urlConnection.connect();
			
		    // Unlike getMethod, both 200 and 201 read the success stream here.
		    if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK || urlConnection.getResponseCode()==HttpURLConnection.HTTP_CREATED)
		    {
		    	String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(), "UTF-8"));
	            line = reader.readLine();
	            while(line!= null) {    
	                  result+=line;
	                  line = reader.readLine();
	            }
		    }
		    else
		    {
		    	String line;
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(),"UTF-8"));
	            line = reader.readLine();
	            while(line!= null) {    
	                  result+=line;
	                  line = reader.readLine();
	            }
		    }
		    urlConnection.disconnect();

			
			return new HttpResponse(HttpCode.getResponseByCod(urlConnection.getResponseCode()), result);
		}catch (Exception e) {
			e.printStackTrace();
			throw new ConnectionException(e.getMessage());
		}
	}
	
	/**
	 * Returns null on any failure and does not escape spaces in src.
	 */
	public Bitmap getBitmapFromURL(String src) {
	    try {
	        java.net.URL url = new java.net.URL(src);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        try {
	        urlConnection.setDoInput(true);
	        urlConnection.setConnectTimeout(5000);
		    urlConnection.connect();
			InputStream input =  urlConnection.getInputStream();
	        // decodeStream returns null when the bytes are not a decodable image, and that null is
	        // returned as is.
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        return myBitmap;
	        } finally {
	            // The socket is let go whether the image came or not.
	            urlConnection.disconnect();
	        }
	    } catch (IOException e) {
	        // Log exception
	        e.printStackTrace();
	        return null;

	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
