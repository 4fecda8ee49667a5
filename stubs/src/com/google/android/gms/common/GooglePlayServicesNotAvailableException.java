// Stand-in for Google Play services Maps (com.google.android.gms.maps), which no open registry serves: the checked exception MapsInitializer.initialize declares.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
