// Stand-in for the platform's InvalidArgumentException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository;

public class InvalidArgumentException extends Exception {
}
