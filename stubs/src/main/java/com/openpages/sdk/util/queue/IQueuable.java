// Stand-in for the platform's IQueuable (skeleton: members to be written from the callers).
package com.openpages.sdk.util.queue;

public interface IQueuable {
}
