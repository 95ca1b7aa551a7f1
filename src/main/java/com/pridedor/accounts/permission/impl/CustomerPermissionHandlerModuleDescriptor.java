/*
 * Plugin module descriptor for a customer permission: init reads the name, description and weight
 * attributes from the module's XML element, and the getters expose them later. Name and
 * description are stored as i18n keys and translated on each call. The weight also serves as the
 * order, so compareTo sorts descriptors by ascending weight.
 */
package com.pridedor.accounts.permission.impl;

import com.atlassian.jira.plugin.OrderableModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.pridedor.accounts.permission.rest.CustomerPermissionBean;
import com.pridedor.platform.api.i18n.I18nResources;

import javax.annotation.Nonnull;

import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Element;

public class CustomerPermissionHandlerModuleDescriptor extends AbstractModuleDescriptor<CustomerPermissionBean> implements OrderableModuleDescriptor,
        Comparable {

    private final I18nResources i18nResources;

    private String permissionName;
    private String permissionDescription;
    private String permissionWeightString;

    public CustomerPermissionHandlerModuleDescriptor(ModuleFactory moduleFactory, I18nResources i18nResources) {
        super(moduleFactory);
        this.i18nResources = i18nResources;
    }

    @Override
    public CustomerPermissionBean getModule() {
        // Each call asks the module factory for a new module built from the class named in the
        // descriptor.
        return moduleFactory.createModule(moduleClassName, this);
    }

    @Override
    public void init(@Nonnull Plugin plugin, @Nonnull Element element) throws PluginParseException {
        // The base init must run first so the inherited descriptor state is set before the custom
        // attributes are read.
        super.init(plugin, element);
        permissionName = element.attributeValue("name");
        permissionDescription = element.attributeValue("description");
        permissionWeightString = element.attributeValue("weight");
    }

    public String getName() {
        // Returns translated text only after init has stored the key; called before init, it
        // passes a null key.
        return i18nResources.getText(permissionName, new Object[0]);
    }

    public String getDescription() {
        return i18nResources.getText(permissionDescription, new Object[0]);
    }

    public int getWeight() {
        // A missing or non-numeric weight becomes 0; for example "20" gives 20 and "abc" gives 0.
        return NumberUtils.toInt(permissionWeightString, 0);
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast, so comparing with an object that is not an
        // OrderableModuleDescriptor throws ClassCastException.
        OrderableModuleDescriptor other = (OrderableModuleDescriptor) o;
        return Integer.compare(getOrder(), other.getOrder());
    }

    @Override
    public int getOrder() {
        return getWeight();
    }
}
