/*
 * The callback is protected, so only subclasses and classes in com.tc.view can call it.
 */
package com.tc.view;

/**
 * Told by TCFallView which adapter position was tapped.
 */
public abstract class OnTCFallItemClickListener {

	protected abstract void onTCFallItemClick(int position);
}
