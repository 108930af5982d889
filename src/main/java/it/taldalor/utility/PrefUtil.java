package it.taldalor.utility;

/**
 * Process-wide flags: whether the main activity is in the foreground.
 */
public class PrefUtil {

    private static final PrefUtil instance = new PrefUtil();
    private volatile boolean isAwake = false;

    public static PrefUtil getInstance() {
        return instance;
    }

    public boolean getIsAwake() {
        return isAwake;
    }

    public void setIsAwake(boolean isAwake) {
        this.isAwake = isAwake;
    }
}
