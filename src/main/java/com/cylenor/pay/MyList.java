package com.cylenor.pay;

import java.util.ArrayList;

/**
 * GoodsCarData is a type parameter here, not a class, so it hides any class with that name.
 */
public class MyList<GoodsCarData> extends ArrayList<GoodsCarData> {



}
