/*
 * Base callback with empty hooks; onSuccess only records success in the public flag.
 */
package com.almemex.mobile.utils;

public class TaskHandler {
    public boolean success = false;

    public void onStart() {
    }

    public void onSuccess(Object response) {
        success = true;
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
