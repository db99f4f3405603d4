/*
 * Describes one column of the ibank2 text format, built from a no-argument getter or is-method
 * marked with Column. The constructor derives the property name and the column name. resolveSetter
 * can then pair the getter with a matching setter. compareTo orders descriptors by the
 * annotation's order value, so a sorted list follows column order.
 */
package ua.com.galvofen.autoclient.format.ibank2;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class FieldDescriptor implements Comparable{
    private final String propertyName;
    private final String columnName;
    private final Method readMethod;
    private Method writeMethod;

    public FieldDescriptor(Method readMethod) {
        this.readMethod = readMethod;
        String methodName = readMethod.getName();
        if(readMethod.getParameterCount() != 0){
            // Only getters that take no arguments can be invoked to read a value, so anything else
            // is rejected at once.
            throw new IllegalArgumentException(String.format("Метод %s не повинен мати жодного аргументу", methodName));
        }
        if(methodName.startsWith("get")){
            propertyName = methodName.substring(3);
        } else if(methodName.startsWith("is")){
            propertyName = methodName.substring(2);
        } else {
            throw new IllegalArgumentException(String.format("Некоректна назва методу із аннотацією IBank2Field: %s", methodName));
        }

        Column columnAnnotation = readMethod.getAnnotation(Column.class);
        // With an empty name, the column name comes from the property name. An underscore goes
        // only between a lowercase and an uppercase letter, so "AccountNumber" becomes
        // "ACCOUNT_NUMBER", while "IBANCode" becomes "IBANCODE".
        if(columnAnnotation.name().isEmpty()){
            // CamelCase -> UPPER_SNAKE_CASE
            columnName = propertyName.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
        } else {
            columnName = columnAnnotation.name();
        }
    }

    public final String getColumnName(){
        return columnName;
    }

    private int getOrder(){
        return readMethod.getAnnotation(Column.class).order();
    }

    public final void resolveSetter(Map<String, List<Method>> methods){
        String setterName = "set" + propertyName;
        List<Method> setters= methods.getOrDefault(setterName, Collections.emptyList());
        List<Method> setterCandidates;
        // The parameter type is checked only when the setter is overloaded. A lone setter is
        // accepted whatever it takes.
        if(setters.size() > 1) {
            setterCandidates = setters.stream().filter(o -> o.getParameterTypes()[0].equals(readMethod.getReturnType())).collect(Collectors.toList());
        } else {
            setterCandidates = setters;
        }

        // If there is no setter, or several still match, writeMethod is left null rather than
        // guessed.
        if(setterCandidates.size() == 1) {
            writeMethod = setterCandidates.get(0);
        } else {
            writeMethod = null;
        }

    }

    public final Method getReadMethod() {
        return readMethod;
    }
    public final Method getWriteMethod(){
        return  writeMethod;
    }

    @Override
    public final int compareTo(Object other) {
        FieldDescriptor o = (FieldDescriptor)other;
        FieldDescriptor self = this;
        int thisOrder = this.getOrder();
        int thatOrder = o.getOrder();
        // Two descriptors with the same order are treated as an error, so sorting a type with a
        // duplicate order throws.
        if(thisOrder == thatOrder) {
            throw new IllegalArgumentException(String.format("Значення order для методів %s і %s співпадає: %s", self.readMethod, o.readMethod, Integer.valueOf(thisOrder)));
        } else {
            return thisOrder - thatOrder;
        }
    }
}
