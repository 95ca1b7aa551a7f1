/* Part of the host stand-in (stubs/): starting point for building queries in code. Not the real host API. */
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;
import com.atlassian.query.order.OrderBy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Only newClauseBuilder(Query) is offered in this stub, while the real JqlQueryBuilder also has
 * newBuilder() factories and instance methods such as where(), orderBy() and buildQuery().
 */
public final class JqlQueryBuilder
{
    private JqlQueryBuilder()
    {
    }

    /** A clause builder that starts from the where clause of the given query (or from nothing when it is null). */
    public static JqlClauseBuilder newClauseBuilder(final Query query)
    {
        return new ClauseBuilder(query);
    }

    private static final class Frame
    {
        final List<Clause> clauses = new ArrayList<>();
        boolean negateNext;
    }

    private static final class ClauseBuilder implements JqlClauseBuilder
    {
        private final Deque<Frame> frames = new ArrayDeque<>();
        private final OrderBy orderBy;
        private boolean defaultAnd;

        ClauseBuilder(final Query query)
        {
            frames.push(new Frame());
            orderBy = query != null ? query.getOrderByClause() : null;
            if (query != null && query.getWhereClause() != null)
            {
                frames.peek().clauses.add(query.getWhereClause());
            }
        }

        @Override
        public JqlClauseBuilder defaultAnd()
        {
            // Once set, the AND default stays for the life of this stub builder, while the real
            // builder can also switch with defaultOr() and defaultNone().
            defaultAnd = true;
            return this;
        }

        @Override
        public JqlClauseBuilder not()
        {
            frames.peek().negateNext = !frames.peek().negateNext;
            return this;
        }

        @Override
        public JqlClauseBuilder sub()
        {
            frames.push(new Frame());
            return this;
        }

        @Override
        public JqlClauseBuilder endsub()
        {
            if (frames.size() == 1)
            {
                throw new IllegalStateException("endsub() called without an open sub()");
            }
            final Clause clause = combine(frames.pop());
            if (clause == null)
            {
                throw new IllegalStateException("The sub-clause is empty");
            }
            return add(clause);
        }

        @Override
        public JqlClauseBuilder addStringCondition(final String clauseName, final String value)
        {
            return addStringCondition(clauseName, Operator.EQUALS, value);
        }

        @Override
        public JqlClauseBuilder addStringCondition(final String clauseName, final Operator operator, final String value)
        {
            return add(new TerminalClauseImpl(clauseName, operator, new SingleValueOperand(value)));
        }

        @Override
        public JqlClauseBuilder addEmptyCondition(final String clauseName)
        {
            return add(new TerminalClauseImpl(clauseName, Operator.IS, EmptyOperand.EMPTY));
        }

        @Override
        public Query buildQuery()
        {
            if (frames.size() != 1)
            {
                throw new IllegalStateException("A sub() was not closed with endsub()");
            }
            return new QueryImpl(combine(frames.peek()), orderBy);
        }

        private JqlClauseBuilder add(final Clause clause)
        {
            final Frame frame = frames.peek();
            if (!frame.clauses.isEmpty() && !defaultAnd)
            {
                throw new IllegalStateException("No operator joins '" + clause + "' to the clauses before it; call defaultAnd() first");
            }
            frame.clauses.add(frame.negateNext ? new NotClause(clause) : clause);
            frame.negateNext = false;
            return this;
        }

        private static Clause combine(final Frame frame)
        {
            if (frame.clauses.isEmpty())
            {
                return null;
            }
            return frame.clauses.size() == 1 ? frame.clauses.get(0) : new AndClause(frame.clauses);
        }
    }
}
