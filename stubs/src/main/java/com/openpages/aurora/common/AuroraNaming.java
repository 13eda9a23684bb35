// Stand-in for the platform's naming (directory) settings: the class whose name keys the naming properties handed to caches.
package com.openpages.aurora.common;

public class AuroraNaming {
}
