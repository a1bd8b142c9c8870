/*
 * Callback for a finished request, given the result string and an int that tells which request it
 * was.
 */
package com.cylenor.http;

public interface TaskProcessor {
    public void getResult(String result, int selectedItem);
}
