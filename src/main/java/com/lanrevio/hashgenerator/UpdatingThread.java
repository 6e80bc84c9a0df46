/*
 * Reads a hashing stream to its end on a background thread and posts one message to a Handler: 1
 * or 2 with the HashCode, 0 if asked to stop, or -1 on a read error.
 */
package com.lanrevio.hashgenerator;

import android.os.Handler;
import android.os.Message;

import com.google.common.hash.HashingInputStream;

import java.io.IOException;

public class UpdatingThread extends Thread {
    private HashingInputStream his;
    private Handler handler;
    private boolean padToLong;
    /**
     * Volatile so the stop request written by the UI thread is seen by the reading loop.
     */
    private volatile boolean isQuit;

    public UpdatingThread(HashingInputStream his, Handler handler, boolean padToLong) {
        this.his = his;
        this.handler = handler;
        this.padToLong = padToLong;
        this.isQuit = false;
    }

    @Override
    public void run() {
        try {
            readBytes(his);

            if (isQuit)
                handler.sendEmptyMessage(0);
            else {
                Message msg = new Message();
                msg.what = padToLong ? 2 : 1;
                msg.obj = his.hash();
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        }
    }

    public void quit() {
        isQuit = true;
    }

    private void readBytes(HashingInputStream his) throws IOException {
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];

        try {
            while (his.read(buffer) != -1 && !isQuit);
        } finally {
            his.close();
        }
    }
}
