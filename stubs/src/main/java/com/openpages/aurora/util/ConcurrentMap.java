// Stand-in for the platform's ConcurrentMap: a map safe to use from several threads.
package com.openpages.aurora.util;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentMap<K, V> extends ConcurrentHashMap<K, V> {
}
