// Stand-in for the platform's RSEnv (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository;

public class RSEnv {
}
