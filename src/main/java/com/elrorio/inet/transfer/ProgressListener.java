package com.elrorio.inet.transfer;

/**
 * Told how many bytes of a transfer have moved so far.
 */
public interface ProgressListener {

    void progress(long bytes);
}
