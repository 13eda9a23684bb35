// Stand-in for the platform's ExchangeRateException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.currency;

public class ExchangeRateException extends Exception {
}
