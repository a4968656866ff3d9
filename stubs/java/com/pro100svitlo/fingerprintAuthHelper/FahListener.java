// Stand-in for the fingerprintAuthHelper library (not its code). Callers implement: onFingerprintStatus, onFingerprintListening.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    void onFingerprintListening(boolean listening, long milliseconds);
}
