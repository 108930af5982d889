// Stand-in for the outside Google Mobile Ads library: why an ad failed to load. This stand-in never
// fails a load; the class exists so failure callbacks can be typed and driven by tests.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
