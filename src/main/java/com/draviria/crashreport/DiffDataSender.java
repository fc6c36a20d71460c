/*
 * Stores report payloads in app-local files through libGDX and later POSTs them as form bodies.
 * Diff data is written as "diff_data=…&user_id=…" to diffdata.txt on a background thread that
 * nobody waits for, so the write has to finish before sendDiffDataToServer reads the file.
 * Expansion debug text and server URL text go to their own files. Each read joins lines without
 * separators, and every failure is either printed or silently ignored.
 */
package com.draviria.crashreport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DiffDataSender {

    /**
     * Returns at once; a new thread overwrites diffdata.txt with both values URL-encoded as UTF-8.
     */
    public static void saveDiffDataLocal(final String userId, final String diffData) {

        Thread saveDataThread = new Thread() {

            @Override
            public void run() {
                try {
                    FileHandle file = Gdx.files.local("diffdata.txt");

                    // Without an append flag the stream truncates, so each save replaces the
                    // previous payload.
                    FileOutputStream fout = new FileOutputStream((file.file()));

                    PrintStream printStream = new PrintStream(fout);

                    // diffData and userId are URL encoded, so '&' or '=' inside
                    // them does not change how the form body parses.
                    printStream.print("diff_data=");
                    printStream.print(URLEncoder.encode(diffData, "UTF-8"));
                    printStream.print("&user_id=");
                    printStream.print(URLEncoder.encode(userId, "UTF-8"));
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        saveDataThread.start();
    }

    /**
     * Writes the same layout, but encodes the StringBuffer in pieces instead of converting it to
     * one string first.
     */
    public static void saveDiffDataLocal(final String userId, final StringBuffer diffData) {

        Thread saveDataThread = new Thread() {

            @Override
            public void run() {
                try {
                    FileHandle file = Gdx.files.local("diffdata.txt");

                    FileOutputStream fout = new FileOutputStream((file.file()));

                    Writer writer = new OutputStreamWriter(fout);
                    writer.write("diff_data=");
                    int pos = 0;
                    int i;
                    int left = diffData.length();
                    while (left != 0) {
                        // For example, a length of 20000 gives chunks of 8192, 8192 and 3616
                        // characters.
                        if (left > 8192) // Write in chunks of at most 8192 characters
                            i = 8192;
                        else
                            i = left;
                        // If the cut would split a surrogate pair, the chunk stops one character
                        // earlier so the whole pair is encoded in the next chunk. For example, a
                        // high surrogate at index 8191 gives a first chunk of 8191.
                        if (i < left && Character.isHighSurrogate(diffData.charAt(pos + i - 1)))
                            i--;
                        String chunk = diffData.substring(pos, pos + i);
                        writer.write(URLEncoder.encode(chunk, "UTF-8"));
                        pos += i;
                        left -= i;
                    }
                    writer.write("&user_id=");
                    writer.write(URLEncoder.encode(userId, "UTF-8"));
                    // Closing the writer flushes its buffered encoded text into the file before
                    // the stream is closed.
                    writer.close();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        saveDataThread.start();
    }

    /**
     * readLine drops line terminators, so the lines are concatenated. A missing file prints a
     * stack trace and returns "".
     */
    private static String readDiffDataFromLocal() {
        StringBuffer output = new StringBuffer();
        try {
            FileHandle file = Gdx.files.local("diffdata.txt");
            File inputFile = file.file();
            FileInputStream fis = new FileInputStream(inputFile);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));

            String line = null;
            while ((line = in.readLine()) != null) {
                output.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    public static void sendDiffDataToServer(String serverUrl) {
        try {
            String postData = readDiffDataFromLocal();
            // An empty or unreadable file still produces a request, with this placeholder as the
            // body.
            if (postData.equals(""))
                postData = "Diff Data was not saved";
            URL url = new URL(serverUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Content-Length is counted in default-charset bytes, the same charset the
            // OutputStreamWriter uses to write the body.
            byte[] message = postData.getBytes();
            int lngth = message.length;
            urlConnection.setRequestProperty("Content-Length", "" + lngth);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // Reading the response code completes the request; the code itself is discarded.
            urlConnection.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same diff_data/user_id layout, appending both values exactly as given.
     */
    private static String populatePostData(String userId, String diffData) {
        StringBuilder str;
        str = new StringBuilder();
        str.append("diff_data=");
        str.append(diffData);
        str.append("&user_id=");
        str.append(userId);

        return str.toString();
    }

    public static void saveExpansionDebugData(String data) {
        try {
            FileHandle file = Gdx.files.local("expansiondata.txt");

            // Opened in append mode, so repeated calls add to the file's contents.
            FileOutputStream fout = new FileOutputStream((file.file()), true);

            PrintStream printStream = new PrintStream(fout);

            printStream.print(data);

            fout.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns "" if the file is missing or unreadable; lines come back concatenated.
     */
    public static String getExpansionDebugData() {
        StringBuffer output = new StringBuffer();
        try {
            FileHandle file = Gdx.files.local("expansiondata.txt");
            File inputFile = file.file();
            FileInputStream fis = new FileInputStream(inputFile);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));

            String line = null;
            while ((line = in.readLine()) != null) {
                output.append(line);
            }
            in.close();
        } catch (Exception e) {

        }
        return output.toString();
    }

    public static void refreshExpansionDebugFile(String data) {
        try {
            FileHandle file = Gdx.files.local("expansiondata.txt");

            // Opened without append, so the file is replaced with exactly this data.
            FileOutputStream fout = new FileOutputStream((file.file()));

            PrintStream printStream = new PrintStream(fout);

            printStream.print(data);

            fout.close();
        } catch (Exception e) {

        }
    }

    public static void saveServerURLData(String data) {
        try {
            FileHandle file = Gdx.files.local("serverurl.txt");

            // Opened in append mode, so repeated calls add to the file's contents.
            FileOutputStream fout = new FileOutputStream((file.file()), true);

            PrintStream printStream = new PrintStream(fout);

            printStream.print(data);

            fout.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns concatenated lines, or "" after printing the stack trace if reading fails.
     */
    private static String readServerURLData() {
        StringBuffer output = new StringBuffer();
        try {
            FileHandle file = Gdx.files.local("serverurl.txt");
            File inputFile = file.file();
            FileInputStream fis = new FileInputStream(inputFile);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));

            String line = null;
            while ((line = in.readLine()) != null) {
                output.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Follows the same flow as sendDiffDataToServer, using serverurl.txt and its own placeholder.
     */
    public static void sendServerURLDataToServer(String serverUrl) {
        try {
            String postData = readServerURLData();
            if (postData.equals(""))
                postData = "Server URL Data was not saved";
            URL url = new URL(serverUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            byte[] message = postData.getBytes();
            int lngth = message.length;
            urlConnection.setRequestProperty("Content-Length", "" + lngth);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            urlConnection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
