// Compile-time stand-in for the platform's hidden interface com.android.internal.telephony.ITelephony,
// declaring only what the app calls. At run time the platform's own class is loaded instead; where
// it has no endCall(), the call throws NoSuchMethodError, which chamada and Chamadavideo catch.
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();
}
