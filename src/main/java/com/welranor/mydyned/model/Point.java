/*
 * Mutable pair of float coordinates with public fields x and y.
 */
package com.welranor.mydyned.model;

public class Point {
    public float x, y;

    public Point(float aX, float aY) {
        this.x = aX;
        this.y = aY;
    }
}
