/*
 * Callback contract reporting a view's new and previous scroll offsets.
 */
package com.handmark.pulltorefresh.library;

public interface MyScrollViewListener {

		void onScrollChanged(int x,int y,int oldx,int oldy);

}
