/*
 * Maps rule class names to their reflected JSONObject constructors so that ComparisonEngine looks
 * each class up only once; the backing ConcurrentHashMap rejects null keys or values with a
 * NullPointerException.
 */
package com.ibm.openpages.env.comparison.engine;

import com.ibm.openpages.env.comparison.rules.AbstractElementRule;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RuleConstructorsCache {

	private Map<String,Constructor<AbstractElementRule>> _rulesConstructors = new ConcurrentHashMap<String,Constructor<AbstractElementRule>> ();

	public Constructor<AbstractElementRule> getRuleConstructor(String className) {
		return _rulesConstructors.get(className);
	}

	public void putRuleConstructor(String className,
			Constructor<AbstractElementRule> constructor) {
		_rulesConstructors.put(className, constructor);
	}
}
