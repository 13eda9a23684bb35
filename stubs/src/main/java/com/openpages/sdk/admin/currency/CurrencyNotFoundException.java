// Stand-in for the platform's CurrencyNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.currency;

public class CurrencyNotFoundException extends Exception {
}
