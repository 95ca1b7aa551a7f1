package com.pridedor.accounts.budget.rest;

import com.pridedor.accounts.target.api.Target;
import com.pridedor.accounts.target.api.Target.ScopeType;
import com.pridedor.accounts.target.api.Target.ValueType;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * REST representation of Target
 */
@Deprecated
public class BudgetBean {

    /**
     * Fields are read and written directly by the XML binding, so only getters are exposed.
     */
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
     * No-argument constructor used by the binding when reading a request body.
     */
    private BudgetBean() {
    }

    public BudgetBean(Target target) {
        this.id = target.getId();
        this.value = target.getValue();
        this.valueType = target.getValueType();
        this.scopeType = target.getScopeType();
        this.scopeId = target.getScopeId();
    }

    /**
     * Constructs the budget bean with the given id, taking all other properties
     * from the instance supplied by the consumer
     *
     * @param budgetBean - instance supplied by the consumer
     * @param id    - ID that has to be set for the new budget bean
     */
    public BudgetBean(BudgetBean budgetBean, int id) {
        this.id = id;
        this.value = budgetBean.getValue();
        this.valueType = budgetBean.getValueType();
        this.scopeType = budgetBean.getScopeType();
        this.scopeId = budgetBean.getScopeId();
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
}
