/* Part of the host stand-in (stubs/): a web action and its standard result names. Not the real host API. */
package webwork.action;

public interface Action
{
    String SUCCESS = "success";
    String INPUT = "input";
    /** The action wrote its own answer (or none): no view is rendered. */
    String NONE = "none";

    /** Runs the action and returns the name of its result. */
    String execute() throws Exception;
}
