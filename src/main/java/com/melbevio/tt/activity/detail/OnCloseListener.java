/*
 * Callback fired when a CountdownDialog is dismissed by the back key.
 */
package com.melbevio.tt.activity.detail;

public interface OnCloseListener {

	public abstract void onClose();
}
