// Stand-in for the platform's CurrencyOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.currency;

public class CurrencyOptions {
}
