/*
 * Generic ArrayList subclass that adds no members, so it behaves exactly as ArrayList.
 */
package com.cylenor.pay;

import java.util.ArrayList;

public class MyList<E> extends ArrayList<E> {



}
