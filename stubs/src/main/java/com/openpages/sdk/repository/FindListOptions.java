// Stand-in for the platform's FindListOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class FindListOptions {
}
