/*
 * A FristPatternActivity whose setup-complete callback does nothing.
 */
package com.quatetix.lock;

public class TogglesActivity extends FristPatternActivity {
    @Override
    public void onSetupComplete() {
    }
}
