package com.startapp.quicksearchbox.core.engines;

public interface SearchEngineTips
{
    /**
     * Covers the low four bits, 0x0 to 0xf, of a tips value.
     */
    int AUTO_COMPLETE_MASK = 0xf;
}
