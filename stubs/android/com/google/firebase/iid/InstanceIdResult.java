// Stand-in for Firebase's InstanceIdResult (the real one needs Google's push server).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
