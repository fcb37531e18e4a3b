package com.valdelix.baselibrary.listeners;

/**
 * Receives what the device reports, on the main thread: key events as 2008 (photo), 2009
 * (toggle record), 2010 (start record) and 2011 (stop record), with the raw packet.
 */
public interface AnalysisListener {
    /**
     * type is one of DeviceProtocol.KEY_TYPES; data starts with HEAD.
     */
    void data(int type, byte[] data);
}
