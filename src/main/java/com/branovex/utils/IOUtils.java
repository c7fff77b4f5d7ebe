/*
 * Copies, drains and closes streams with their own buffering. copy, toByteArray and toString each
 * read in chunks of 4096 units until read returns -1. Each of them closes the streams it is given,
 * so callers must not use those streams afterwards. The two closeQuietly overloads swallow any
 * exception thrown by close.
 */
package com.branovex.utils;

import mivevan.DataSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Helpers for copying, reading and quietly closing streams.
 */
 public class IOUtils   {

    /**
     * Overload for DataSource; a null argument does nothing and any exception from close is
     * discarded.
     */
    public static void closeQuietly (DataSource closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
    public static void closeQuietly (Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Closes both the input and the output in finally, even when a read or write throws.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            bufferedInput = new BufferedInputStream(input);
            bufferedOutput = new BufferedOutputStream(output);
            byte[] b = new byte[4096];
            int count = 0;
            // The first pass writes zero bytes because count starts at 0. This lets the loop write
            // each chunk before reading the next one, and the final -1 read ends the loop without
            // a write.
            do {
                bufferedOutput.write(b, 0, count);
                count = bufferedInput.read(b);
            } while (count != -1);
        } finally {
            if (bufferedInput != null) {
                bufferedInput.close();
            }
            if (bufferedOutput != null) {
                // Closing the buffered wrapper flushes its remaining bytes to output before
                // closing it.
                bufferedOutput.close();
            }
        }
    }

    public static void copy(InputStream input, Writer output) throws IOException {
        try {
            // Decodes the bytes as UTF-8 and hands them to the Reader overload, which also closes
            // output.
            copy(new InputStreamReader(input, UTF_8), output);
        } catch (UnsupportedEncodingException e) {
            // can't happen
        }
    }

    private static final String UTF_8 = "UTF-8";

    public static void copy(Reader input, Writer output) throws IOException {
        BufferedReader bufferedInput = null;
        try {
            bufferedInput = new BufferedReader(input);
            char[] b = new char[4096];
            int count = 0;
            do {
                output.write(b, 0, count);
                count = bufferedInput.read(b);
            } while (count != -1);
        } finally {
            // The writer is closed before the reader, on every exit path.
            output.close();
            if (bufferedInput != null) {
                bufferedInput.close();
            }

        }
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
        byte[] b = new byte[4096];
        int count = 0;
        try {
            do {
                output.write(b, 0, count);
                // Thread.interrupted clears the interrupt flag as it checks it. An interruption
                // here makes the method return null instead of partial data, so callers must
                // handle null.
                if (Thread.interrupted()) {
                    return null;
                }
                count = bufferedInput.read(b);
            } while (count != -1);
        } finally {
            bufferedInput.close();
            output.close();
        }
        return output.toByteArray();
    }

    public static String toString(InputStream input) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Decodes as UTF-8; the reader is closed after the whole stream has been read.
        BufferedReader bufferedInput = new BufferedReader(new InputStreamReader(input, UTF_8));
        char[] b = new char[4096];
        int count = 0;
        do {
            builder.append(b, 0, count);
            count = bufferedInput.read(b);
        } while (count != -1);
        bufferedInput.close();
        return builder.toString();
    }
}
