/* Part of the host stand-in (stubs/): hand-written recursive-descent parser of the query language. Not the real host API. */
package com.atlassian.jira.jql.parser;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;
import com.atlassian.query.order.OrderBy;
import com.atlassian.query.order.SearchSort;
import com.atlassian.query.order.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Grammar (keywords case-insensitive):
 * <pre>
 * query    := [or] [ORDER BY sort {"," sort}] EOF
 * or       := and {OR and}
 * and      := not {AND not}
 * not      := NOT not | "(" or ")" | terminal
 * terminal := field operator operand
 * operator := = | != | ~ | !~ | &lt; | &lt;= | &gt; | &gt;= | IN | NOT IN | IS | IS NOT
 * operand  := EMPTY | NULL | value | name "(" [value {"," value}] ")" | "(" operand {"," operand} ")"
 * sort     := field [ASC | DESC]
 * </pre>
 * Values are "double" or 'single' quoted strings (backslash escapes) or bare words; bare whole numbers are numbers.
 */
public class DefaultJqlQueryParser implements JqlQueryParser
{
    /**
     * This list is far shorter than the real parser's, which reserves many more words, so a bare
     * word accepted here as a field or value can be rejected there and need quoting.
     */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
            "and", "or", "not", "in", "is", "empty", "null", "order", "by", "asc", "desc"));
    private static final String SPECIAL = "()=!<>~,\"'";

    @Override
    public Query parseQuery(final String jqlQuery) throws JqlParseException
    {
        final String text = jqlQuery == null ? "" : jqlQuery;
        return new Parser(tokenize(text)).query();
    }

    private enum Type
    {
        LPAREN, RPAREN, COMMA, OPERATOR, STRING, WORD, END
    }

    private static final class Token
    {
        final Type type;
        final String text;
        final int position;

        Token(final Type type, final String text, final int position)
        {
            this.type = type;
            this.text = text;
            this.position = position;
        }

        boolean isKeyword(final String keyword)
        {
            return type == Type.WORD && text.equalsIgnoreCase(keyword);
        }

        String describe()
        {
            switch (type)
            {
                case END:
                    return "the end of the query";
                case STRING:
                    return "the string \"" + text + "\"";
                default:
                    return "'" + text + "'";
            }
        }
    }

    private static List<Token> tokenize(final String text) throws JqlParseException
    {
        final List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length())
        {
            final char c = text.charAt(i);
            final int position = i + 1;
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '(' || c == ')' || c == ',')
            {
                tokens.add(new Token(c == '(' ? Type.LPAREN : c == ')' ? Type.RPAREN : Type.COMMA, String.valueOf(c), position));
                i++;
            }
            else if (c == '=' || c == '~')
            {
                tokens.add(new Token(Type.OPERATOR, String.valueOf(c), position));
                i++;
            }
            else if (c == '!' || c == '<' || c == '>')
            {
                final char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
                if (next == '=' || (c == '!' && next == '~'))
                {
                    tokens.add(new Token(Type.OPERATOR, "" + c + next, position));
                    i += 2;
                }
                else if (c == '!')
                {
                    throw new JqlParseException("Error in the query: unexpected character '!' at position " + position + ".");
                }
                else
                {
                    tokens.add(new Token(Type.OPERATOR, String.valueOf(c), position));
                    i++;
                }
            }
            else if (c == '"' || c == '\'')
            {
                final StringBuilder value = new StringBuilder();
                i++;
                while (true)
                {
                    if (i >= text.length())
                    {
                        throw new JqlParseException("Error in the query: the quoted string starting at position " + position + " is not closed.");
                    }
                    char d = text.charAt(i++);
                    if (d == c)
                    {
                        break;
                    }
                    if (d == '\\')
                    {
                        if (i >= text.length())
                        {
                            throw new JqlParseException("Error in the query: the quoted string starting at position " + position + " is not closed.");
                        }
                        d = text.charAt(i++);
                        // Any other escaped character stands for itself in this stub, while the
                        // real parser also reads backslash-u hex escapes and reports unknown
                        // escapes as errors.
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d;
                    }
                    value.append(d);
                }
                tokens.add(new Token(Type.STRING, value.toString(), position));
            }
            else
            {
                final int start = i;
                while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && SPECIAL.indexOf(text.charAt(i)) < 0)
                {
                    i++;
                }
                tokens.add(new Token(Type.WORD, text.substring(start, i), position));
            }
        }
        tokens.add(new Token(Type.END, "", text.length() + 1));
        return tokens;
    }

    private static final class Parser
    {
        private final List<Token> tokens;
        private int index;

        Parser(final List<Token> tokens)
        {
            this.tokens = tokens;
        }

        private Token peek()
        {
            return tokens.get(index);
        }

        private Token peek(final int ahead)
        {
            return tokens.get(Math.min(index + ahead, tokens.size() - 1));
        }

        private Token next()
        {
            final Token token = tokens.get(index);
            if (token.type != Type.END)
            {
                index++;
            }
            return token;
        }

        private boolean acceptKeyword(final String keyword)
        {
            if (peek().isKeyword(keyword))
            {
                index++;
                return true;
            }
            return false;
        }

        /**
         * Errors in this stub are a plain message with a 1-based character position, while the
         * real JqlParseException carries a structured parse error message with line and column
         * numbers.
         */
        private JqlParseException error(final String expected)
        {
            final Token token = peek();
            return new JqlParseException("Error in the query: expected " + expected + " but found " + token.describe()
                    + " at position " + token.position + ".");
        }

        private Token expect(final Type type, final String expected) throws JqlParseException
        {
            if (peek().type != type)
            {
                throw error(expected);
            }
            return next();
        }

        Query query() throws JqlParseException
        {
            Clause where = null;
            if (peek().type != Type.END && !peek().isKeyword("order"))
            {
                where = or();
            }
            OrderBy orderBy = null;
            if (acceptKeyword("order"))
            {
                if (!acceptKeyword("by"))
                {
                    throw error("'by' after 'order'");
                }
                final List<SearchSort> sorts = new ArrayList<>();
                sorts.add(sort());
                while (peek().type == Type.COMMA)
                {
                    next();
                    sorts.add(sort());
                }
                orderBy = new OrderBy(sorts);
            }
            if (peek().type != Type.END)
            {
                throw error(where == null && orderBy == null ? "a field name" : orderBy == null ? "'AND', 'OR' or 'ORDER BY'" : "',' or the end of the query");
            }
            return new QueryImpl(where, orderBy);
        }

        private SearchSort sort() throws JqlParseException
        {
            final String field = field("a field name to order by");
            if (acceptKeyword("asc"))
            {
                return new SearchSort(field, SortOrder.ASC);
            }
            return new SearchSort(field, acceptKeyword("desc") ? SortOrder.DESC : null);
        }

        private Clause or() throws JqlParseException
        {
            final List<Clause> clauses = new ArrayList<>();
            clauses.add(and());
            while (acceptKeyword("or"))
            {
                clauses.add(and());
            }
            return clauses.size() == 1 ? clauses.get(0) : new OrClause(clauses);
        }

        private Clause and() throws JqlParseException
        {
            final List<Clause> clauses = new ArrayList<>();
            clauses.add(not());
            while (acceptKeyword("and"))
            {
                clauses.add(not());
            }
            return clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses);
        }

        private Clause not() throws JqlParseException
        {
            if (acceptKeyword("not"))
            {
                return new NotClause(not());
            }
            if (peek().type == Type.LPAREN)
            {
                next();
                final Clause clause = or();
                expect(Type.RPAREN, "')'");
                return clause;
            }
            return terminal();
        }

        private String field(final String expected) throws JqlParseException
        {
            final Token token = peek();
            if (token.type == Type.STRING || (token.type == Type.WORD && !RESERVED.contains(token.text.toLowerCase(Locale.ROOT))))
            {
                return next().text;
            }
            throw error(expected);
        }

        private Clause terminal() throws JqlParseException
        {
            final String field = field("a field name");
            final Operator operator = operator(field);
            final Operand operand;
            if (operator == Operator.IS || operator == Operator.IS_NOT)
            {
                if (!acceptKeyword("empty") && !acceptKeyword("null"))
                {
                    throw error("'EMPTY' or 'NULL' after '" + operator.getDisplayString() + "'");
                }
                operand = EmptyOperand.EMPTY;
            }
            else if ((operator == Operator.IN || operator == Operator.NOT_IN) && peek().type != Type.LPAREN && !isFunctionCall())
            {
                throw error("a list in parentheses or a function after '" + operator.getDisplayString() + "'");
            }
            else
            {
                operand = operand();
            }
            return new TerminalClauseImpl(field, operator, operand);
        }

        /**
         * Only the operators listed in the grammar are recognized here, while the real parser also
         * reads history operators such as WAS, WAS NOT, WAS IN, WAS NOT IN and CHANGED, which fall
         * through to the operator error in this stub.
         */
        private Operator operator(final String field) throws JqlParseException
        {
            final Token token = peek();
            if (token.type == Type.OPERATOR)
            {
                next();
                switch (token.text)
                {
                    case "=":
                        return Operator.EQUALS;
                    case "!=":
                        return Operator.NOT_EQUALS;
                    case "~":
                        return Operator.LIKE;
                    case "!~":
                        return Operator.NOT_LIKE;
                    case "<":
                        return Operator.LESS_THAN;
                    case "<=":
                        return Operator.LESS_THAN_EQUALS;
                    case ">":
                        return Operator.GREATER_THAN;
                    default:
                        return Operator.GREATER_THAN_EQUALS;
                }
            }
            if (acceptKeyword("in"))
            {
                return Operator.IN;
            }
            if (acceptKeyword("is"))
            {
                return acceptKeyword("not") ? Operator.IS_NOT : Operator.IS;
            }
            if (peek().isKeyword("not") && peek(1).isKeyword("in"))
            {
                index += 2;
                return Operator.NOT_IN;
            }
            throw error("an operator after the field '" + field + "'");
        }

        private boolean isFunctionCall()
        {
            return peek().type == Type.WORD && peek(1).type == Type.LPAREN && !RESERVED.contains(peek().text.toLowerCase(Locale.ROOT));
        }

        private Operand operand() throws JqlParseException
        {
            if (acceptKeyword("empty") || acceptKeyword("null"))
            {
                return EmptyOperand.EMPTY;
            }
            if (peek().type == Type.LPAREN)
            {
                next();
                final List<Operand> values = new ArrayList<>();
                values.add(operand());
                while (peek().type == Type.COMMA)
                {
                    next();
                    values.add(operand());
                }
                expect(Type.RPAREN, "',' or ')' in the list");
                return new MultiValueOperand(values.toArray(new Operand[0]));
            }
            if (isFunctionCall())
            {
                final String name = next().text;
                next();
                final List<String> args = new ArrayList<>();
                if (peek().type != Type.RPAREN)
                {
                    args.add(argument());
                    while (peek().type == Type.COMMA)
                    {
                        next();
                        args.add(argument());
                    }
                }
                expect(Type.RPAREN, "',' or ')' after the arguments of the function '" + name + "'");
                return new FunctionOperand(name, args);
            }
            final Token token = peek();
            if (token.type == Type.STRING)
            {
                return new SingleValueOperand(next().text);
            }
            if (token.type == Type.WORD && !RESERVED.contains(token.text.toLowerCase(Locale.ROOT)))
            {
                next();
                if (token.text.matches("-?\\d{1,18}"))
                {
                    return new SingleValueOperand(Long.valueOf(token.text));
                }
                return new SingleValueOperand(token.text);
            }
            throw error(token.type == Type.WORD ? "a value (the reserved word '" + token.text + "' must be quoted)" : "a value");
        }

        private String argument() throws JqlParseException
        {
            final Token token = peek();
            if (token.type == Type.STRING || token.type == Type.WORD)
            {
                return next().text;
            }
            throw error("a function argument");
        }
    }
}
