/*
 * Callback interface whose single method receives a SwipeMenu instance.
 */
package com.dorlalor.business.swipe;

public interface SwipeMenuCreator {
    public void create(SwipeMenu menu);
}
