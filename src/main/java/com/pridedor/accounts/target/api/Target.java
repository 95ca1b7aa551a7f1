/*
 * Represents a target: a numeric value of a given value type, attached to a scope named by scope
 * type and scope id, plus its stored id. It binds to XML as a target element, with each field as
 * an attribute. Instances are made through the Builder, either from the four required values or by
 * copying an existing Target, and the id is set separately.
 */
package com.pridedor.accounts.target.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "target")
public class Target {
    @XmlAttribute
    private int id;
    @XmlAttribute
    private double value;
    @XmlAttribute
    private ValueType valueType;
    @XmlAttribute
    private ScopeType scopeType;
    @XmlAttribute
    private int scopeId;

    /**
     * No-arg constructor for the XML binder, which fills the fields directly.
     */
    private Target() {
    }

    /**
     * Copies every field from the builder; the id stays 0 unless Builder.id was called.
     */
    protected Target(Builder builder) {
        this.id = builder.id;
        this.value = builder.value;
        this.valueType = builder.valueType;
        this.scopeType = builder.scopeType;
        this.scopeId = builder.scopeId;
    }

    public enum ValueType {
        MONEY
    }

    public enum ScopeType {
        ACCOUNT
    }

    public int getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    public int getScopeId() {
        return scopeId;
    }

    public static class Builder {

        private int id;
        private double value;
        private ValueType valueType;
        private ScopeType scopeType;
        private int scopeId;

        /**
         * Leaves the id at 0, its int default. TargetAOServiceImpl sets the real id when it maps a
         * stored row.
         */
        public Builder(double value, ValueType valueType, ScopeType scopeType, int scopeId) {
            this.value = value;
            this.valueType = valueType;
            this.scopeType = scopeType;
            this.scopeId = scopeId;
        }

        /**
         * Copy constructor that starts from every field of an existing target, including its id.
         */
        public Builder(Target target) {
            this.id = target.getId();
            this.value = target.getValue();
            this.valueType = target.getValueType();
            this.scopeType = target.getScopeType();
            this.scopeId = target.getScopeId();
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        /**
         * Each call makes a new Target, so one builder can produce several instances.
         */
        public Target build() {
            return new Target(this);
        }
    }

}
