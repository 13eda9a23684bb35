// Stand-in for the platform's MenuItemBean (skeleton: members to be written from the callers).
package com.openpages.apps.common.menu;

public class MenuItemBean {
}
