// Stand-in for the platform's ActorSelector (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.displaytype;

public class ActorSelector {
}
