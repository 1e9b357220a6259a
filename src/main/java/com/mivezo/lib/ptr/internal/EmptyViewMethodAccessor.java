/*
 * Declares two ways to set an empty view, one internal and one public.
 */
package com.mivezo.lib.ptr.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
