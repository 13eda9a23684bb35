// Stand-in for the platform's ArgumentList: the parameters of an error message, as a list.
package com.openpages.aurora.util;

import java.util.ArrayList;
import java.util.Arrays;

public class ArgumentList extends ArrayList<Object> {

    public ArgumentList(Object argument) {
        add(argument);
    }

    public ArgumentList(Object[] arguments) {
        super(Arrays.asList(arguments));
    }
}
