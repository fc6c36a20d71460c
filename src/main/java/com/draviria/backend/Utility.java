/*
 * Static helpers for JSON lookups, stream and file text I/O, HTTP requests with retries, hashing,
 * hex encoding and RSA encryption of strings. The main path is readFromUrl. Its public overloads
 * all lead to one private loop that may stamp a saved request counter, sends a GET or a form POST,
 * and reads the body into a pooled StringBuilder. On failure that loop sorts the error into a
 * type, sleeps and retries, then reports to the crash logger and the optional network monitor. The
 * timeout length, the request counter and the builder pool are static state shared by every caller
 * and thread.
 */
package com.draviria.backend;

import android.content.Context;

import com.badlogic.gdx.utils.Pool;
import com.draviria.Log.Log;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.util.Config;
import com.draviria.util.Utilities;
import com.kiwiup.promotion.KiwiPromotion;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that contains utility functions.
 */
public class Utility {


    /**
     * HTTP status codes the server uses to signal connection conflicts; readFromUrl compares the
     * response code against value.
     */
    public enum ConnectionErrorCode {

        /**
         * readFromUrl turns a 421 response into an IOException that says the same user id is
         * connected elsewhere, and into the MULTI_DEVICE_CONNECTION error type.
         */
        MULTI_DEVICE_CONNECTION(421); //multi device connection code

        public int value;
        private ConnectionErrorCode(int _value) {
            this.value = _value;
        }

    }


    private static String TAG = "Backend:Utility";
    /**
     * Connect and read timeout in milliseconds for readFromUrl and executeServerUrl. It is static
     * and mutable: each socket timeout adds 30 seconds for all later calls, so 45000 becomes
     * 75000, then 105000, and it never shrinks.
     */
    private static int TIMEOUT_TIME = 45 * 1000;
    
    /**
     * In-memory copy of the "server_request_count" user preference; it is reloaded from the
     * preference before each increment, so the preference remains the source of truth.
     */
    private static long serverRequestCount = 0;

    /**
     * Helper function to find a model from a list using one of its property values.
     * @param propertyName
     * @param propertyValue
     * @param objArray
     * @return
     */
    public static JSONObject findByProperty(String propertyName, String propertyValue, JSONArray objArray){
        // Scans in order and returns the first object whose property string equals propertyValue,
        // which must not be null. Elements that are not objects or lack the property throw
        // JSONException, which is printed and skipped, so one bad entry does not stop the search.
        // Returns null when nothing matches or the array is empty.
        for(int i=0; i<objArray.length(); i++){
            try {
                JSONObject obj = objArray.getJSONObject(i);
                if(propertyValue.equals(obj.getString(propertyName))){
                    return obj;
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Helper function to find a string in a JSONArray.
     * @param strArray
     * @param value
     * @return
     */
    public static String findInArray(JSONArray strArray, String value){
        // Returns the matching element itself, so a non-null result only confirms membership; a
        // null value never matches and yields null.
        for(int i=0;i<strArray.length(); i++){
            try {
                String element = strArray.getString(i);
                if (element.equals(value)) {
                    return element;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Supplies reusable StringBuilders to readFromUrl; every obtain and free of this shared pool
     * is done inside a lock on the pool instance.
     */
    private static class StringBuilderPool extends Pool<StringBuilder> {
        @Override
        protected StringBuilder newObject () {
            return new StringBuilder();
        }
    }
    /**
     * Reads a text file and returns a string of its content.
     * @param inputStream
     * @return
     */
    public static String readTextFile(InputStream inputStream) {
        // Copies the stream in 1024-byte blocks and then closes both streams; toString decodes
        // with the platform default charset. On an IOException the text read so far is returned.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    /**
     * Writes a String to an file given and outputStream. Closes outputStream after the file is written.
     * @param os
     * @param value
     */
    public static void writeTextFile(OutputStream os, String value) {
        try {
            // println appends a line separator after value. PrintStream does not throw on write
            // errors, so the catch covers only os.close().
            PrintStream p = new PrintStream(os);
            p.println(value);
            p.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the data recieved by connecting to an Uri given as
     * string.
     * @param urlString The associated Uri as string.
     * @return The data recieved from url as String.
     * @throws IOException    
     */
    public static String readFromUrl(String urlString) throws IOException {
    	// Defaults to a GET with no body, the network monitor enabled and the standard retry
    	// budget.
    	return readFromUrl(urlString, null, true);
    }
    
    /**
     * Returns the data recieved by connecting to an Uri given as
     * string.
     * @param urlString The associated Uri as string.
     * @return The data recieved from url as String.
     * @throws IOException
     */
    public static String readFromUrl(String urlString, String batchedUrlsData) throws IOException {           
        // A non-blank batchedUrlsData switches the request to a form POST; null or blank keeps it
        // a GET.
        return readFromUrl(urlString,Config.MAX_SYNC_RETRIES,batchedUrlsData, true);       
    }

    public static String readFromUrl(String urlString, String batchedUrlsData, boolean monitorEnable) throws IOException {           
        return readFromUrl(urlString,Config.MAX_SYNC_RETRIES,batchedUrlsData, monitorEnable);       
    }
   
    /**
     * Optional UI hook assigned from outside this class; when it is null, or a call passes
     * monitorEnable false, no popup is shown or hidden.
     */
    public static NetworkMonitor networkMonitor;
    private static StringBuilderPool stringBuilderPool = new StringBuilderPool();
    /**
     * Returns the data recieved by connecting to an Uri given as
     * string.
     * @param urlString The associated Uri as string.
     * @param maxCount max no of retries
     * @return The data recieved from url as String.
     * @throws IOException
     */
    private static String readFromUrl(String urlString,int maxCount,String batchedUrlsData, boolean monitorEnable) throws IOException {
        // Kept across iterations, so after a failure it holds the code from the last attempt that
        // got a response, or 200 if none did; the catch block relies on it to detect 421.
        int requestResponseCode = 200;
        // maxCount counts remaining retries, so a budget of 2 allows three attempts (at 2, 1 and
        // 0) with a sleep after each of the first two failures. After the last failure the error
        // is reported and maxCount drops to -1, ending the loop unless a new round is requested.
        while (maxCount >= 0) {
            try {
                
                if (batchedUrlsData != null && !batchedUrlsData.trim().isEmpty()) {   
                    // Stamp Request Count
                    try{
                        // The counter is stamped only on the first pass, while maxCount still
                        // equals MAX_SYNC_RETRIES. Because urlString is reassigned, later attempts
                        // in that round resend the same stamped value. The parameter is appended
                        // with "&", so the URL must already carry a query string. Any failure
                        // while stamping is ignored and the request goes ahead unstamped.
                        if(maxCount == Config.MAX_SYNC_RETRIES) {
                            serverRequestCount = Long.parseLong(Utilities.getUserPreferences().getString("server_request_count", "0"));
                            Utilities.getUserPreferences().put("server_request_count", "" + ++serverRequestCount);                    
                            urlString += "&server_request_count=" + serverRequestCount;
                        }                    
                    } catch(Exception e) {}
                }
                
                
                
                Log.d(TAG, Thread.currentThread().getName() + " readFromUrl " + urlString +" "+maxCount);
                StringBuilder outputStingBuilder;
                synchronized (stringBuilderPool) {
                    outputStingBuilder = stringBuilderPool.obtain();
                }
                // Pooled builders may still hold text from an earlier call, so they are cleared
                // before use.
                outputStingBuilder.setLength(0);
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT_TIME);
                urlConnection.setReadTimeout(TIMEOUT_TIME);
                
                if(batchedUrlsData != null && !batchedUrlsData.trim().isEmpty()) {  
                    Log.d(TAG, batchedUrlsData);
                    
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded"); 
                    // Content-Length uses the String length, which equals the byte count only when
                    // the body is single-byte text such as URL-encoded ASCII.
                    urlConnection.setRequestProperty( "Content-Length", "" + batchedUrlsData.length());

                    // OutputStreamWriter encodes the body with the platform default charset.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(batchedUrlsData);
                    wr.flush();
                    wr.close();

                    Log.d(TAG,"\n Batched url data: "+batchedUrlsData);
                }

                // getResponseCode completes the request, after the POST body has been written. The
                // status is checked before getInputStream, which throws for error statuses.
                requestResponseCode = urlConnection.getResponseCode();
                
                // Throwing here sends a 421 through the normal catch path, where
                // requestResponseCode still equals 421 and selects MULTI_DEVICE_CONNECTION.
                if (requestResponseCode == ConnectionErrorCode.MULTI_DEVICE_CONNECTION.value) {
                	throw new IOException("Multi Device Connection Detected for current UserId");
                }
                
                // readLine strips line terminators, so the returned body is every line joined with
                // no separators.
                InputStream doneHandlerStream = new DoneHandlerInputStream(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(doneHandlerStream));
                String line;
                while ((line = in.readLine()) != null) {
                    outputStingBuilder.append(line);
                }
                in.close();
                
                // A successful read clears any connection-error popup that an earlier failure
                // showed.
                if(monitorEnable && networkMonitor!=null && networkMonitor.isConnectionError()) {
                	networkMonitor.hideConnectionErrorPopup();
                }
                
                String result = outputStingBuilder.toString();
                // Only builders under 1000 characters go back to the pool, so a large response is
                // not held in memory; larger ones are left to garbage collection.
                if (outputStingBuilder.length() < 1000) {
                    synchronized (stringBuilderPool) {
                        stringBuilderPool.free(outputStingBuilder);
                    }
                }
                return result;
            } catch (IOException ioex) {
                
                // A timeout grows the shared timeout and sets maxCount to 0. That skips the
                // remaining retries and goes straight to reporting, and with no retry request the
                // loop then ends and throws.
                if(ioex instanceof SocketTimeoutException) {
                    TIMEOUT_TIME += 30*1000;
                    maxCount = 0;
                }
                
                //set connection error code to blocking popup
                ConnectionErrorType errorType = ConnectionErrorType.SERVER_IMPROPER_RESPONSE;
                // Error type precedence, lowest to highest: SERVER_IMPROPER_RESPONSE by default;
                // SERVER_NO_RESPONSE or NETWORK by connectivity when the monitor is used; NETWORK
                // for host, socket and timeout exceptions; MULTI_DEVICE_CONNECTION for a 421.
                if(monitorEnable && networkMonitor != null) {
                	if(networkMonitor.isNetworkConnected()) {
                		errorType = ConnectionErrorType.SERVER_NO_RESPONSE;
                	} else {
                		errorType = ConnectionErrorType.NETWORK;
                	}
                }    
                
                if(ioex instanceof UnknownHostException || ioex instanceof SocketException || ioex instanceof SocketTimeoutException) {
					errorType = ConnectionErrorType.NETWORK;
                }
                if (requestResponseCode == ConnectionErrorCode.MULTI_DEVICE_CONNECTION.value) {
                	errorType = ConnectionErrorType.MULTI_DEVICE_CONNECTION;
                }
                
                // Retry branch: sleeps for RETRY_INTERVAL and spends one retry; an interrupt only
                // ends the sleep early.
                if (maxCount > 0) {
                    try {
                        Thread.sleep(Config.RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    maxCount--;
                } else {
                    // Out of retries. NETWORK errors are only logged locally. Other errors go to
                    // the crash logger with the URL, POST data, status and exception class. In
                    // both cases the monitor, if enabled, is told to block on the error.
                    ioex.printStackTrace();
                    Log.d(TAG, "ConnectionError: " + errorType + " in retryReadFromURL for URL : " + urlString);
                    if(batchedUrlsData != null && !batchedUrlsData.trim().isEmpty()) {
                        Log.d(TAG, "batch data => " + batchedUrlsData); 
                    }
                    if (errorType != ConnectionErrorType.NETWORK) {
                    	AndroidCustomLogger.getInstance().log("Failed server url: URL="+urlString+"\nPOST data="+batchedUrlsData + "\nHTTP Response Code = "+requestResponseCode+"\nException= "+ioex.getClass().getSimpleName());
                    	AndroidCustomLogger.getInstance().handleException(ioex,LogEventType.SERVER_ERROR);
                    }
                    if(monitorEnable && networkMonitor != null) {
                    	networkMonitor.blockOnConnectionError(errorType);
                    }
                    
                    // Start another round of retries if a retry was requested.
                    if(SerialExecutor.shouldRetry) {
						SerialExecutor.shouldRetry = false;	// reset the retry request
						maxCount = Config.MAX_SYNC_RETRIES_ON_RETRY;
					} else {
						maxCount--;
					}
                }
            }
        }
        // Reached only when every attempt has failed and no new round was requested.
        throw new IOException("ReadFromURL called with NEGATIVE max count");
    }
    
    /**
     * Execute an Uri
     * @param urlString
     * @return
     * @throws IOException
     */
    public static String executeServerUrl(String urlString) throws IOException {
    	return executeServerUrl(urlString, Config.MAX_SYNC_RETRIES);
    }
    
    /**
     * Plain GET with retries, but no monitor, POST body, counter or pooling. The loop runs while
     * maxCount > 0, so maxCount is the number of attempts: 2 gives two attempts, each followed by
     * a sleep on failure. A timeout sets maxCount to 0, which prints the failure and ends the
     * loop. A starting value of 0 or less makes no request and throws at once.
     */
    public static String executeServerUrl(String urlString, int maxCount) throws IOException {
        
        while(maxCount > 0) {
            try {
                System.out.println("ExecuteServerUrl - server url is " + urlString);
                
                StringBuffer output = new StringBuffer();
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT_TIME);
                urlConnection.setReadTimeout(TIMEOUT_TIME);
                
                // The status is printed but not checked; error statuses surface as the IOException
                // from getInputStream.
                int requestResponseCode = urlConnection.getResponseCode();
                System.out.println("ExecuteServerUrl - url response is " + requestResponseCode);
                
                InputStream doneHandlerStream = new DoneHandlerInputStream(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(doneHandlerStream));
                String line;
                while ((line = in.readLine()) != null) {
                    output.append(line);
                }
                
                in.close();
                
                return output.toString();
            } catch (IOException ioex) {
                
                if(ioex instanceof SocketTimeoutException) {
                    TIMEOUT_TIME+=30*1000;
                    maxCount = 0;
                }
                
                ConnectionErrorType errorType = ConnectionErrorType.SERVER_IMPROPER_RESPONSE;
                
                if(ioex instanceof UnknownHostException || ioex instanceof SocketException || ioex instanceof SocketTimeoutException) {
                    errorType = ConnectionErrorType.NETWORK;
                }
                
                if (maxCount > 0) {
                    try {
                        Thread.sleep(Config.RETRY_INTERVAL);
                        System.out.println("ExecuteServerUrl - sleeping for " + Config.RETRY_INTERVAL + " seconds");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    maxCount--;
                } else {
                    ioex.printStackTrace();
                    System.err.println("ExecuteServerUrl - server url - " + urlString + " HAS been retried and Still FAILED");
                }
            }
        }
        
        throw new IOException("ReadFromURL called with NEGATIVE max count");
    }

    /**
     * Buffers the whole download in memory, one byte at a time from a BufferedInputStream, and
     * only then creates or overwrites the file. A failed download therefore leaves any existing
     * file untouched.
     */
    public static void downloadFile(String urlString, String filePath) throws IOException {
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        File file = new File(filePath);

        InputStream is = urlConnection.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
        while ((current = bis.read()) != -1) {
            baf.append((byte)current);
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(baf.toByteArray());
        fos.close();
    }

    /**
     * Set by callers through setLogCrashEvent and cleared when updateServerPost fails.
     */
    private static boolean logCrashEvent = false;

    public static void setLogCrashEvent(boolean flag){
        logCrashEvent = flag;
    }

    /**
     * Execute a post request.
     * @param url server URL, array of parameters to post
     */
    public static void updateServerPost(String url, List<NameValuePair> nameValuePairs) {

        // Sends the form-encoded pairs and ignores the response; any failure is swallowed and only
        // resets logCrashEvent.
        HttpClient client = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            client.execute(httppost);
        }
        catch (Exception e) {
            if(logCrashEvent) {
                logCrashEvent = false;
            }
        }
    }

    /**
     * Execute a get request.
     * @param url server URL, array of parameters to post
     */
    public static void updateServerGet(String url, List<NameValuePair> nameValuePairs) {
        try {
            // Pairs are appended as name=value& right after url, so url must already end in "?" or
            // "&", and names and values must already be URL-encoded. With url "base?" and pairs
            // a=1 and b=2 the string becomes "base?a=1&b=2&", and the trailing "&" is trimmed
            // below.
            String url_str = new String(url);
            for (NameValuePair nameValuePair : nameValuePairs) {
                url_str += nameValuePair.getName() + "=";
                url_str += nameValuePair.getValue() + "&";
            }
            //get rid of the last character (always an &)
            if (!nameValuePairs.isEmpty()) {
                url_str = url_str.substring(0, url_str.length()-1);
            }
            URL tickerServer = new URL(url_str);
            // openStream sends the GET; the body is never read and all errors are swallowed.
            BufferedReader in = new BufferedReader(new InputStreamReader(tickerServer.openStream()));
            in.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Extract and return an exception's stack trace.
     * @param e the exception to extract the stack trace from
     * @return the stack trace (as a String)
     */
    public static String stackToString(Exception e) {
        // Returned unchanged if printing the trace fails.
        String s="Bad stackToString";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            s=sw.toString();
        }
        catch(Exception e1) { }
        return s;
    }

    /**
     * Return time as text
     * @return time as string.
     */
    public static String getCurrentTimeAsText() {
        // Uses the local time zone and a 24-hour clock. A new formatter per call avoids sharing a
        // SimpleDateFormat, which is not thread-safe, across threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns the MD5 hash of the given text
     * @param text the text to hash
     * @return String containing the MD5 hash in hex format
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException  {
        MessageDigest m = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset; the 16-byte digest becomes 32 lowercase hex
        // characters.
        String md5 = toHex(m.digest(text.getBytes()));
        return md5;
    }

    /**
     * Convert Bytes to HexaDecimal
     * @param byte[] bytes
     * @return String hex format
     */
    private static String toHex(byte[] bytes) {
        // Sign 1 reads the bytes as a positive number, and a width of two digits per byte keeps
        // leading zeros. For example, {0x00, 0x0A} is the number 10, which "%04x" formats as
        // "000a" rather than "a".
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "x", bi);
    }

    /**
     * Get data from url.
     * @param address url address.
     * @param timeOut time out value
     * @return Contents from URL String, null if any Exception occurs
     */
    public static String getContentFromUrl(String address,int timeOut){
        // Prints the lookup address only when the promotion debug flag is set.
        if (KiwiPromotion.debug) {
            System.out.println("Kiwi Promotion Init : Finding country code " + address);
        }
        StringBuffer output = new StringBuffer();
        try {
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // Uses the same value for the connect and read timeouts, and joins lines without
            // separators; any exception, including a timeout, yields null.
            InputStream doneHandlerStream = new DoneHandlerInputStream(connection.getInputStream());
            BufferedReader in = new BufferedReader(
                new InputStreamReader(doneHandlerStream));

            String line;
            while ((line = in.readLine()) != null) {
                output.append(line);
            }
            in.close();
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Get country code from url.
     * @param address request url.
     * @param timeOut time out value
     * @return country code, "ZZ" if none was received
     */
    public static String getCountryCode(String address, int timeOut) {
    	String contryCode = Utility.getContentFromUrl(address,timeOut);
    	// Null from a failed request and blank responses both map to the fallback "ZZ"; otherwise
    	// surrounding whitespace is trimmed.
    	if (contryCode == null  || contryCode.trim().equalsIgnoreCase("")) {
    		return "ZZ";
    	}
        return contryCode.trim();
    }

    /**
     * Encrypt data using a public key
     * @param context context whose assets contain the key file
     * @param data the data to encrypt
     * @param keyFilePath asset path of the key file
     * @return the encrypted chunks in hex, each followed by "#####"; null if any Exception occurs
     */
    public static String encryptUsingPublicKey(Context context, String data, String keyFilePath) {
        try {
            InputStream dis = context.getAssets().open(keyFilePath);
            // The key length comes from the asset's file descriptor, which requires the asset to
            // be stored uncompressed, otherwise openFd throws and the method returns null. The
            // bytes are then read with a single read call.
            int length = (int) context.getAssets().openFd(keyFilePath).getLength();

            // Read in the pubkey parameters
            byte[] keyBytes = new byte[length];
            dis.read(keyBytes);
            dis.close();

            // The key file must hold an X.509 SubjectPublicKeyInfo encoding of an RSA public key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Write the encrypted data out
            byte[] textBytes = data.getBytes();
            byte[] encryptedBytes;
            String stringToSend = "";

            int i=0;

            // PKCS#1 v1.5 padding takes 11 bytes, so 245-byte chunks fit a 256-byte modulus. The
            // loop runs while more than 245 bytes remain: for 500 bytes it encrypts the chunks at
            // 0 and 245, and the final call below encrypts the last 10. For 245 bytes or fewer,
            // including empty data, only the final call runs.
            for(;i<textBytes.length-245;i+=245) {	//encrypt in chunks of 245
                encryptedBytes = cipher.doFinal(textBytes,i,245);
                stringToSend += toHex(encryptedBytes) + "#####";	//delimit the chunks
            }

            // This chunk also gets the "#####" delimiter, so the output always ends with it.
            encryptedBytes = cipher.doFinal(textBytes,i,textBytes.length-i); //the last chunk, up to 245 bytes
            stringToSend += toHex(encryptedBytes) + "#####";

            return stringToSend;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /// OBFUSCATED NUMBERS ///

	//Dummy class to keep int and Integer obfuscated. Simple and powerful :)
    public static class ObfuscatedInteger {
    	
    	/**
    	 * Stores the value shifted by Config.OBFS_NUMBER, so getNumber returns 0 before any
    	 * setNumber call. Integer overflow wraps the same way in both directions, so the round
    	 * trip is exact for every int. A null argument to setNumber throws when unboxed.
    	 */
    	private Integer number = Config.OBFS_NUMBER;
    	
    	public Integer getNumber() {
    		return number - Config.OBFS_NUMBER;
    	}
    	
    	public void setNumber(Integer number) {
    		this.number = number + Config.OBFS_NUMBER;
    	}
    }
    
    public static class ObfuscatedIntegerMap<T> extends HashMap<T, Integer> {

    	@Override
    	public Integer put(T key, Integer value) { 
    		// Values are stored shifted by Config.OBFS_NUMBER and unshifted in get, so put(k, 5)
    		// followed by get(k) returns 5, and null values stay null. put returns the previous
    		// stored value still shifted, and the other HashMap views such as values() and
    		// entrySet() also see shifted numbers.
    		return super.put(key, value != null ? Integer.valueOf(value + Config.OBFS_NUMBER) : value);
    	}
    	
    	@Override
    	public Integer get(Object key) {
    		// Missing keys and null values both return null.
    		return super.get(key) != null ? Integer.valueOf(super.get(key) - Config.OBFS_NUMBER) : super.get(key);
    	}
    }

	/**
	 * Remembers end of stream: once the wrapped stream reports -1, later bulk reads return -1
	 * without calling it again. Only the three-argument read is overridden. read(byte[]) reaches
	 * it through FilterInputStream, but single-byte read() and skip go straight to the wrapped
	 * stream.
	 */
	public static final class DoneHandlerInputStream extends FilterInputStream {

		private boolean done;

		public DoneHandlerInputStream (InputStream stream) {
			super(stream);
		}

		@Override
		public int read (byte[] bytes, int offset, int count) throws IOException {
			if (!done) {
				int read = super.read(bytes, offset, count);
				// A read with count 0 passes its 0 result through and does not set done.
				if (read != -1) return read;
			}
			done = true;
			return -1;
		}
	}
}
