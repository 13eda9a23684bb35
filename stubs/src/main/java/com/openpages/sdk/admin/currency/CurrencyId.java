// Stand-in for the platform's CurrencyId (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.currency;

public class CurrencyId {
}
