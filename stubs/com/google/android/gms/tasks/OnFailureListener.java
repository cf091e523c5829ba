// Stand-in for the Tasks API of Google Play services.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
