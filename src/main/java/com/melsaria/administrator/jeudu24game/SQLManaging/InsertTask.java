package com.melsaria.administrator.jeudu24game.SQLManaging;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each URL it is given as a GET request, off the UI thread. The answer of the last one is
 * read whole and handed to onPostExecute; this task itself drops it.
 */
public class InsertTask extends AsyncTask<String, Void, byte[]> {

    @Override
    protected byte[] doInBackground(String... urls) {
        byte[] answer = new byte[0];
        for (String url : urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                in.close();
                answer = out.toByteArray();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return answer;
    }
}
