// Stand-in: Google Play services is served in no version here. Holds only the member SearchActivity uses.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
