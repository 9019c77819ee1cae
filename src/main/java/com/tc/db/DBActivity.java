package com.tc.db;

import com.tc.TCActivity;

/**
 * Base of the guide module's screens.
 */
public class DBActivity extends TCActivity {
}
