package com.fh.lib;

/**
 * Callback interfaces of the FH video SDK.
 */
public class Define {

    /**
     * SDK notifications: type 0 carries a saved file path as bytes, 4 asks for an I-frame,
     * 5 tells that the first frame has arrived.
     */
    public interface CbDataInterface {
        void cb_data(int type, byte[] data, int length);
    }

    /**
     * Decoded frames, planar I420 (Y, then U, then V).
     */
    public interface CbUpdateInterface {
        void cb_update(byte[] yuv, int width, int height);
    }
}
