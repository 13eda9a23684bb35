// Stand-in for the platform's UrlField (skeleton: members to be written from the callers).
package com.openpages.apps.common.propertyForm.url;

public class UrlField {
}
