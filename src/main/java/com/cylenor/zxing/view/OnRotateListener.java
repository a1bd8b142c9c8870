/*
 * Declares a package-private callback that takes a rotation as three float values.
 */
package com.cylenor.zxing.view;

interface OnRotateListener {
    void onRotate(float vec0, float vec1, float vec2);
}
