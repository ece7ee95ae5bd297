/*
 * Callback a welcome-screen view uses to report the position it changed to.
 */
package com.welbevio.activity.welcome;

public interface OnViewChangeListener {
    public void OnViewChange(int position);
}
