/* Part of the host stand-in (stubs/): a parenthesised list of operands, as used with IN / NOT IN. Not the real host API. */
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class MultiValueOperand implements Operand
{
    private final List<Operand> values;

    public MultiValueOperand(final Operand... values)
    {
        this.values = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
    }

    public MultiValueOperand(final List<Long> values)
    {
        final List<Operand> operands = new ArrayList<>();
        for (final Long value : values)
        {
            operands.add(new SingleValueOperand(value));
        }
        this.values = Collections.unmodifiableList(operands);
    }

    public List<Operand> getValues()
    {
        return values;
    }

    @Override
    public String getDisplayString()
    {
        return values.stream().map(Operand::getDisplayString).collect(Collectors.joining(", ", "(", ")"));
    }
}
