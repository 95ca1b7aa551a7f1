/*
 * Part of the host stand-in (stubs/): a customfield-searcher module of the plug-in, rendering its velocity
 * resources ("search", "view") with the field, its form value and the renderer's parameters. Not the real host API.
 */
package standin;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

import webwork.action.Action;

public class HostSearcherModule implements CustomFieldSearcherModuleDescriptor
{
    private final String completeKey;
    private final Element module;

    /** The module with the complete key "pluginKey:moduleKey". */
    public HostSearcherModule(String completeKey)
    {
        this.completeKey = completeKey;
        module = PluginXml.get().module("customfield-searcher", completeKey);
        if (module == null)
        {
            throw new IllegalArgumentException("No searcher module " + completeKey);
        }
    }

    @Override
    public String getCompleteKey()
    {
        return completeKey;
    }

    @Override
    public String getSearchHtml(CustomField customField, CustomFieldValueProvider provider, FieldValuesHolder fieldValuesHolder,
            Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams)
    {
        return render("search", customField, provider, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    @Override
    public String getViewHtml(CustomField customField, CustomFieldValueProvider provider, FieldValuesHolder fieldValuesHolder,
            Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams)
    {
        return render("view", customField, provider, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    private String render(String name, CustomField customField, CustomFieldValueProvider provider, FieldValuesHolder fieldValuesHolder,
            Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams)
    {
        String location = null;
        for (Object resource : module.elements("resource"))
        {
            Element element = (Element) resource;
            if ("velocity".equals(element.attributeValue("type")) && name.equals(element.attributeValue("name")))
            {
                location = element.attributeValue("location");
            }
        }
        if (location == null)
        {
            throw new IllegalStateException("The searcher module " + module.attributeValue("key") + " has no " + name + " template");
        }
        Map<String, Object> context = new HashMap<>(velocityParams);
        context.put("customField", customField);
        context.put("value", provider.getStringValue(customField, fieldValuesHolder));
        context.put("fieldValuesHolder", fieldValuesHolder);
        context.put("displayParameters", displayParameters);
        context.put("action", action);
        StringWriter out = new StringWriter();
        Templates.render(location, context, out);
        return out.toString();
    }
}
