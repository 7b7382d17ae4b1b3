// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (declared by
// PlacePicker.IntentBuilder.build; the stand-in never throws it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
