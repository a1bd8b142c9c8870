package com.cylenor.data;

/** A left-column entry of the sort screen; no field of it is read yet. */
public class TypeData {
}
