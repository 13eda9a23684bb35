package com.ibm.openpages.components.rest.controller;

import org.springframework.stereotype.Controller;

/**
 * Base class for all REST controller classes.
 */
@Controller
public abstract class BaseRestController {

}
