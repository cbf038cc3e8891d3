/*
 * Enumerates ad error kinds, each carrying a fixed integer code; the codes are not contiguous,
 * since 7 and 8 are unused.
 */
package com.calsavex.ads.exceptions;

public enum DioErrorCode {
    ErrorMisc(0),
    ErrorNoDataInResponse(1),
    ErrorNoPlacementsSectionInResponse(2),
    ErrorUnknownPlacementType(3),
    ErrorLoadingProviderMoreThanOnce(4),
    ErrorNoFill(5),
    ErrorNoAds(6),
    ErrorParsing(9),
    ErrorUnsupportedPlatform(10);

    private final int value;

    DioErrorCode(int i) {
        this.value = i;
    }

    /**
     * Returns the code given in the constant's declaration, for example 9 for ErrorParsing.
     */
    public int getValue() {
        return value;
    }
}
