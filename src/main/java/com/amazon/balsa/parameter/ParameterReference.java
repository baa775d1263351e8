/*
 * Mutable value holder for one parameter reference: its name, its default values and the value
 * type derived for it, which starts as STRING. Equality and hashing cover all three fields, so
 * ParameterReferences.getAllReferences collapses references with equal contents into one set
 * entry.
 */
package com.amazon.balsa.parameter;

import java.util.List;

public class ParameterReference {
    private String parameterName;
    private List<String> defaultValues;
    private ValueType derivedType = ValueType.STRING;

    public ParameterReference() {

    }

    /**
     * @return the parameterName
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * @param parameterName the parameterName to set
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * @return the defaultValues
     */
    public List<String> getDefaultValues() {
        return defaultValues;
    }

    /**
     * @param defaultValues the defaultValues to set
     */
    public void setDefaultValues(List<String> defaultValues) {
        // The list is stored as given, not copied; changing it afterwards changes equals and
        // hashCode, which breaks lookups in any hash set that already holds this object.
        this.defaultValues = defaultValues;
    }

    /**
     * @return the derivedType
     */
    public ValueType getDerivedType() {
        return derivedType;
    }

    /**
     * @param derivedType the derivedType to set
     */
    public void setDerivedType(ValueType derivedType) {
        this.derivedType = derivedType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Null fields contribute 0, so with all three fields null the result is
        // 31*(31*(31*1+0)+0)+0 = 29791.
        int result = 1;
        result = prime * result + ((defaultValues == null) ? 0 : defaultValues.hashCode());
        result = prime * result + ((derivedType == null) ? 0 : derivedType.hashCode());
        result = prime * result + ((parameterName == null) ? 0 : parameterName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals a
        // ParameterReference.
        if (ParameterReference.class != obj.getClass())
            return false;
        ParameterReference other = (ParameterReference) obj;
        if (defaultValues == null) {
            if (other.defaultValues != null)
                return false;
        } else if (!defaultValues.equals(other.defaultValues))
            return false;
        // Enum constants are singletons, so comparing identity is enough, and it also treats two
        // nulls as equal.
        if (derivedType != other.derivedType)
            return false;
        if (parameterName == null) {
            if (other.parameterName != null)
                return false;
        } else if (!parameterName.equals(other.parameterName))
            return false;
        return true;
    }

}
