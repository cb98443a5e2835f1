package com.quatetix.lib.myview;

import android.app.Fragment;
import android.os.Bundle;

public abstract class MyBaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes precedence over the arguments, so recreation restores the last state
        // rather than reapplying the initial arguments.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            if (getArguments() != null) {
                initFromArguments(getArguments());
            }
        }
    }

    protected abstract void initFromArguments(Bundle arguments);

    protected abstract void restoreState(Bundle savedInstanceState);
}
