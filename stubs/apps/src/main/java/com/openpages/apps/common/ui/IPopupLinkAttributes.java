// Stand-in for the platform web layer's popup link attributes of a launcher field.
package com.openpages.apps.common.ui;


public interface IPopupLinkAttributes {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getForwardUrl();

    void setForwardUrl(String forwardUrl);

    String getPopupAttributes();

    void setPopupAttributes(String popupAttributes);

    String getTitleText();

    void setTitleText(String titleText);
}
