/*
 * Drops clicks that come within a fixed interval of the last accepted one, and passes only
 * accepted clicks to onDebouncedClick.
 */
package com.solsalix.unify.fragment.click;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener
{
    long lastClickTime;
    int throttleInterval;

    
    public DebouncedClickListener()
    {
        this.throttleInterval = 500;
    }
    public DebouncedClickListener(byte paramByte)
    {
        this.throttleInterval = 1200;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v)
    {
        long now = System.currentTimeMillis();
        // The comparison is strict, so a click exactly 500 ms after the last accepted one is
        // dropped.
        if (now - lastClickTime > throttleInterval)
        {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }
}
