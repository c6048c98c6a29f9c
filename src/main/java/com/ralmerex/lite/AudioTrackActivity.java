/*
 * On creation, starts a background thread that opens a TCP connection to port 40000 at an address
 * from Utils and streams a WAV file from external storage over it. ReadingWAV opens both the
 * socket output and the file input in its constructor. It then drops a fixed 112-byte prefix and
 * copies the rest in chunks through the shared buffer field, flushing after each chunk. Errors are
 * only printed and end the transfer; nothing reaches the UI.
 */
package com.ralmerex.lite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ralmerex.lite.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class AudioTrackActivity extends Activity {

    private static final String TAG = "AudioTrackActivity";
    /**
     * Shared copy buffer; each read fills at most 16000 bytes, and each chunk is written and
     * flushed before the next read reuses it.
     */
    private byte[] buffer = new byte[16000];

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Android forbids network I/O on the main thread, so the connect runs on the thread too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket is connected before the file is read, so the file is streamed
                    // only after a successful connect.
                    Socket socket = new Socket(Utils.getInstance().getIp(AudioTrackActivity.this), 40000);
                    // run() is called directly rather than on a new thread, so the copy runs on
                    // this same background thread and blocks it until the file is sent.
                    new ReadingWAV("/mnt/sdcard/love_is_you_me.wav", socket).run();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ReadingWAV implements Runnable {

        private BufferedOutputStream outputStream;
        private BufferedInputStream inputStream;
        private String filePath;
        private Socket socket;

        /**
         * Each stream is opened in its own try, so one failing does not stop the other from
         * opening; a failed open leaves that field null.
         */
        private ReadingWAV(String filePath, Socket socket) {
            this.filePath = filePath;
            this.socket = socket;
            try {
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream = new BufferedInputStream(new FileInputStream(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        private ReadingWAV(InputStream inputStream) {
            this.inputStream = new BufferedInputStream(inputStream);
        }

        @Override
        public void run() {
            try {
                if (inputStream == null) {
                    // the file could not be opened: nothing is sent
                    socket.close();
                    return;
                }
                // Drops the first 112 bytes before copying; skip may drop fewer if the stream ends
                // sooner.
                inputStream.skip(112);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                int tmp;
                // read returns -1 at end of file, which ends the loop; only the tmp bytes actually
                // read are written, so a short final chunk sends no stale buffer bytes.
                while ((tmp = inputStream.read(buffer)) > 0) {
                    // The timestamps logged before and after each write and flush show how long
                    // each chunk takes to send.
                    Log.d(TAG, System.currentTimeMillis() + "start");
                    outputStream.write(buffer, 0, tmp);
                    outputStream.flush();
                    Log.d(TAG, System.currentTimeMillis() + "end");
                }
                Log.d(TAG, System.currentTimeMillis() + "finish");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Closing the buffered output stream closes the socket's output stream, which also
                // closes the socket.
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
