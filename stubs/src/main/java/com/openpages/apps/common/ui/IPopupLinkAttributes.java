// Stand-in for the platform's IPopupLinkAttributes (skeleton: members to be written from the callers).
package com.openpages.apps.common.ui;

public interface IPopupLinkAttributes {
}
