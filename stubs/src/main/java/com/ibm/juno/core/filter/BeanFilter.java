// Stand-in for the outside serializer library's bean filter: names the subtype of a bean class by the value of one of its properties.
package com.ibm.juno.core.filter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * A subclass fixes T, the bean class whose JSON is read as one of the subtypes; the value of the
 * subtype property picks the subtype.
 */
public class BeanFilter<T> {

    private String subTypeProperty;
    private LinkedHashMap<Class<?>, String> subTypes = new LinkedHashMap<Class<?>, String>();

    public void setSubTypeProperty(String subTypeProperty) {
        this.subTypeProperty = subTypeProperty;
    }

    public String getSubTypeProperty() {
        return subTypeProperty;
    }

    /** Each subtype class mapped to the property value that names it. */
    public void setSubTypes(LinkedHashMap<Class<?>, String> subTypes) {
        this.subTypes = subTypes;
    }

    public LinkedHashMap<Class<?>, String> getSubTypes() {
        return subTypes;
    }

    /** The bean class T named by the subclass. */
    public Class<?> getBeanClass() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != BeanFilter.class) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        Type bean = ((ParameterizedType) type).getActualTypeArguments()[0];
        return (Class<?>) (bean instanceof ParameterizedType ? ((ParameterizedType) bean).getRawType() : bean);
    }
}
