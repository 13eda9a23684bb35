// Stand-in for the platform's LevelOptions: the options of one level of an association tree read.
package com.openpages.sdk.repository;

import java.io.Serializable;

public class LevelOptions implements Serializable {
}
