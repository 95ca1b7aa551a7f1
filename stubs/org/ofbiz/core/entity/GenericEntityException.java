/* Part of the host stand-in (stubs/): failure of the host's generic entity store. Not the real host API. */
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception
{
    public GenericEntityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
