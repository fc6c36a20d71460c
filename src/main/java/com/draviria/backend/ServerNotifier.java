/*
 * Runs in the background and fetches each given URL in turn with 10-second connect and read
 * timeouts, logging the URL, the response code and the body to standard output. Every body is
 * appended to one shared buffer, so each logged output also holds the bodies of all earlier URLs.
 * The result is always null, so a caller gets nothing back from execution.
 */
package com.draviria.backend;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerNotifier extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... urls) {
        try {
            StringBuffer doc = new StringBuffer();

            // A failure on any URL jumps to the catch below and skips the URLs after it.
            for(String urlstr : urls)
            {
                URL url = new URL(urlstr);
                System.out.println("in ServerNotifier: CentralXpromo - url to hit is: "+urlstr);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);

                // Asking for the response code sends the request before the body is read.
                int responseCode = urlConnection.getResponseCode();
                System.out.println("in ServerNotifier: CentralXpromo - response code is: "+responseCode);

                InputStream inStream;
                inStream = new Utility.DoneHandlerInputStream(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                String inputLine;

                while ((inputLine = in.readLine()) != null) doc.append(inputLine);
                in.close();

                System.out.println("in ServerNotifier: CentralXpromo - output got is: "+doc);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("CentralXpromo - Exception caught");
        }
		return null;
	}
}
