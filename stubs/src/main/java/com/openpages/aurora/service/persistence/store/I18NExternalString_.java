// Stand-in for the platform's I18NExternalString_ (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence.store;

public class I18NExternalString_ {
}
