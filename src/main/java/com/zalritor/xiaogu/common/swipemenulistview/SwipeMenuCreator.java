/*
 * Callback contract: an implementer fills the SwipeMenu passed to create.
 */
package com.zalritor.xiaogu.common.swipemenulistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
