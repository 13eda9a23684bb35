// Stand-in for the platform's LogOptions (repository): the options of an audit trail read.
package com.openpages.sdk.repository;

import java.io.Serializable;

public class LogOptions implements Serializable {
}
