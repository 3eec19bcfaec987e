/*
 * Base for a toolbar entry: it holds the context and leaves the id and view creation to
 * subclasses. sendIntent fires the PendingIntent from getIntent unless shouldSkipIntent returns
 * true, and by default there is no intent to fire.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ToolBarItem {
    private Context context;

    public ToolBarItem(Context mcontext) {
        context = mcontext;
    }

    protected Context getContext() {
        return context;
    }

    public abstract int getItemId();

    /**
     * 创建view
     */
    public abstract View createView(ViewGroup parent);

    public PendingIntent getIntent() {
        return null;
    }

    protected boolean shouldSkipIntent() {
        return false;
    }

    public void sendIntent() {
        if (!shouldSkipIntent()) {
            PendingIntent pi = getIntent();
            if (pi != null) {
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException ce) {
                    // A cancelled intent is rethrown as an unchecked exception, so callers need no
                    // throws clause.
                    throw new RuntimeException(ce);
                }
            }
        }

    }
}
