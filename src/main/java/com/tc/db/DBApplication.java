package com.tc.db;

import com.tc.TCApplication;

/**
 * The guide module names its application statics through this class; they are TCApplication's,
 * and the running application is the app's own TCApplication subclass.
 */
public abstract class DBApplication extends TCApplication {
}
