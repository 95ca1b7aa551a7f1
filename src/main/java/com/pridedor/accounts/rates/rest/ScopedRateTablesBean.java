/*
 * Builds a REST response with the default rate table's id and name and, for each scope, the id and
 * name of the parent table it points to. The static from method maps each domain ScopedRateTable
 * to a ScopedRateTableBean, keeps the input order, and pairs the list with the default table.
 */
package com.pridedor.accounts.rates.rest;

import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.accounts.rates.api.ScopedRateTable;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "scopedNames")
public class ScopedRateTablesBean {
    
    @XmlAttribute
    private int defaultId;
    
    @XmlAttribute
    private String defaultName;
    
    @XmlAttribute
    private Collection<ScopedRateTableBean> scoped;
    
    public ScopedRateTablesBean(int defaultId, String defaultName, Collection<ScopedRateTableBean> scoped) {
        this.defaultId = defaultId;
        this.defaultName = defaultName;
        this.scoped = scoped;
    }

    public int getDefaultId() {
        return defaultId;
    }
    
    public String getDefaultName() {
        return defaultName;
    }
    
    public Collection<ScopedRateTableBean> getScoped() {
        return scoped;
    }

    /**
     * Holds the scope id and the id and name of the scope's parent table, with no setters; the
     * values are exposed as XML attributes through the annotated getters rather than the fields.
     */
    public static class ScopedRateTableBean {

        private int scopeId;
        private int parentId;
        private String parentName;

        public ScopedRateTableBean(int scopeId, int parentId, String parentName) {
            this.scopeId = scopeId;
            this.parentId = parentId;
            this.parentName = parentName;
        }

        @XmlAttribute
        public int getScopeId() {
            return scopeId;
        }

        @XmlAttribute
        public int getParentId() {
            return parentId;
        }

        @XmlAttribute
        public String getParentName() {
            return parentName;
        }

    }
    
    /**
     * Neither argument may be null, because the collection is streamed and the default table is
     * read directly; an empty collection gives an empty scoped list.
     */
    public static ScopedRateTablesBean from(RateTable defaultRateTable, Collection<ScopedRateTable> scopedRateTables) {
        List<ScopedRateTableBean> scopedRateTableBeans = scopedRateTables.stream().map(scoped -> from(scoped)).collect(Collectors.toList());
        return new ScopedRateTablesBean(defaultRateTable.getId(), defaultRateTable.getName(), scopedRateTableBeans);
    }

    private static ScopedRateTableBean from(ScopedRateTable scoped) {
        return new ScopedRateTableBean(scoped.getScopeId(), scoped.getParentId(), scoped.getParentName());
    }

}
