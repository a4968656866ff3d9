// Stand-in for the fingerprintAuthHelper library (not its code): a device without fingerprint hardware.
// Callers use: Builder(Context, FahListener).setTryTimeOut/setKeyName/setLoggingEnable/build(), isHardwareEnable(),
// canListenByUser(), startListening(), stopListening(), onDestroy(), onSaveInstanceState(Bundle), onRestoreInstanceState(Bundle).
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.os.Bundle;

public class FingerprintAuthHelper {

    // error type reported when there is no usable hardware
    private static final int HARDWARE_DISABLED = -100;

    private final FahListener listener;

    private FingerprintAuthHelper(FahListener listener) {
        this.listener = listener;
    }

    public boolean isHardwareEnable() {
        return false;
    }

    public boolean canListenByUser() {
        return false;
    }

    /**
     * The listener is called synchronously, before this method returns.
     */
    public boolean startListening() {
        listener.onFingerprintStatus(false, HARDWARE_DISABLED, "Fingerprint hardware is not available");
        return false;
    }

    public boolean stopListening() {
        return false;
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public static class Builder {
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.listener = listener;
        }

        /**
         * The timeout, key name and logging settings are dropped here; only the listener reaches
         * the helper.
         */
        public Builder setTryTimeOut(long milliseconds) {
            return this;
        }

        public Builder setKeyName(String keyName) {
            return this;
        }

        public Builder setLoggingEnable(boolean enable) {
            return this;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(listener);
        }
    }
}
