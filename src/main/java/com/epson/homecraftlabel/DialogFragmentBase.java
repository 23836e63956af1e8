/*
 * Base dialog fragment that keeps a click listener for subclasses to call and provides a helper
 * that reads a whole input stream into a byte array.
 */
package com.epson.homecraftlabel;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DialogFragmentBase extends DialogFragment {
    /**
     * Null until setClickListener is called, normally before the dialog is shown.
     */
    protected DialogInterface.OnClickListener mListener;

    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.mListener = listener;
    }

    //Utility Methods

    protected final byte[] readStream(InputStream inputStream, int bufferSize) throws IOException {
        // Reads in chunks of bufferSize until read returns -1 at end of stream. For example, a
        // 10-byte stream with bufferSize 4 is read as 4, 4 and 2 bytes, giving a 10-byte array.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buff = new byte[bufferSize];

        // bufferSize must be positive: a negative value fails at the array allocation above, and
        // zero makes this constructor throw IllegalArgumentException.
        final BufferedInputStream bis = new BufferedInputStream(inputStream, bufferSize);
        try {
            while (true) {
                final int readSize = bis.read(buff, 0, buff.length);
                if (readSize <= 0) {
                    break;
                }

                baos.write(buff, 0, readSize);
            }

            return baos.toByteArray();
        } finally {
            try {
                baos.reset();
                // Closing the buffered wrapper also closes the caller's stream. A failure on close
                // is swallowed, so the result or the first exception is kept.
                bis.close();
            } catch (IOException e) {
            }
        }
    }
}
