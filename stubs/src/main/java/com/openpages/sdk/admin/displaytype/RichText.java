// Stand-in for the platform's RichText (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class RichText {
}
