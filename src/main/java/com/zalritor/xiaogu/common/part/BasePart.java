/*
 * Screen piece contract: expose a view, then bind one T.
 */
package com.zalritor.xiaogu.common.part;

import android.view.View;

public abstract class BasePart<T> {
	
	public abstract View getView();
	
	public abstract void setData(T s);
}
