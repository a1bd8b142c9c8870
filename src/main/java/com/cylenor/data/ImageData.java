package com.cylenor.data;

/** An image entry of a goods detail; no field of it is read yet. */
public class ImageData {
}
