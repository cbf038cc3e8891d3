package com.startapp.client.ad.startio;

public interface StartIoConstants {

    /**
     * As a constant boolean in an interface it is static final and inlined, so changing it takes a
     * rebuild.
     */
    boolean START_IO_TEST_ADS = false;
}
