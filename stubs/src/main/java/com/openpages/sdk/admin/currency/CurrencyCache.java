// Stand-in for the platform's CurrencyCache (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.currency;

public class CurrencyCache {
}
