package com.sysavex.canalplay.prod.activities;

/**
 * Base of the activities that show no cast button.
 */
public class BaseNoCastActivity extends BaseMultiWindowActivity {
}
