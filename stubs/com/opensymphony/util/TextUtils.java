/* Part of the host stand-in (stubs/): text helpers. Not the real host API. */
package com.opensymphony.util;

public final class TextUtils
{
    private TextUtils()
    {
    }

    /** The text with &amp;, &lt;, &gt;, &quot; and ' replaced by HTML entities; "" for null. */
    public static String htmlEncode(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
