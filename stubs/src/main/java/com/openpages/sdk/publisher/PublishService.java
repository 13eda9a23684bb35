// Stand-in for the platform's PublishService (skeleton: members to be written from the callers).
package com.openpages.sdk.publisher;

public class PublishService {
}
