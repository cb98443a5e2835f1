/*
 * Declares nothing, so it behaves exactly like FristPatternActivity under a separate class name.
 */
package com.quatetix.lock;

public class Fakes1Activity extends FristPatternActivity {
}
