/*
 * Holds one page of friends; the constructor stores the list it is given, so the caller and this
 * object share the same ArrayList.
 */
package com.tc.weibo;

import java.util.ArrayList;

/**
 * One page of a friends list: arg0 is the cursor the page was asked with, arg1 the cursor of the
 * next page (0 after the last page).
 */
public class TCWeiboFriends {

    public int arg0;
    public int arg1;
    public ArrayList<TCUser> users;

    public TCWeiboFriends(int cursor, int nextCursor, ArrayList<TCUser> users) {
        this.arg0 = cursor;
        this.arg1 = nextCursor;
        this.users = users;
    }
}
