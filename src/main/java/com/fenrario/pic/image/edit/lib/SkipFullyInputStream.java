/*
 * Wraps a stream so skip(n) keeps asking the wrapped stream until n bytes are passed. When the
 * wrapped skip returns 0, one byte is read to tell a stall from end of stream; at the end, the
 * count skipped so far is returned.
 */
package com.fenrario.pic.image.edit.lib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that ensures skip works exactly as described when supported by the underlying stream.
 */
public class SkipFullyInputStream extends FilterInputStream {

    public SkipFullyInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long remaining = n;
        long skipped = 0;
        while(skipped < n){
            long actual = in.skip(remaining);
            if(actual == 0){
                int val = read();
                if(val < 0){
                    return skipped;
                }
                actual = 1;
            }
            remaining -= actual;
            skipped += actual;
        }
        return skipped;
    }
}
