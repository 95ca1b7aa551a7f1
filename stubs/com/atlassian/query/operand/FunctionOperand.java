/* Part of the host stand-in (stubs/): a query-language function call, name(arg, ...), as an operand. Not the real host API. */
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class FunctionOperand implements Operand
{
    private final String name;
    private final List<String> args;

    public FunctionOperand(final String name, final List<String> args)
    {
        this.name = Objects.requireNonNull(name);
        this.args = Collections.unmodifiableList(new ArrayList<>(args));
    }

    public String getName()
    {
        return name;
    }

    public List<String> getArgs()
    {
        return args;
    }

    @Override
    public String getDisplayString()
    {
        return name + args.stream().map(SingleValueOperand::quote).collect(Collectors.joining(", ", "(", ")"));
    }
}
