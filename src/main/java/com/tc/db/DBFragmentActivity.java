package com.tc.db;

import com.tc.TCFragmentActivity;

/**
 * Base of the guide module's fragment screens.
 */
public class DBFragmentActivity extends TCFragmentActivity {
}
